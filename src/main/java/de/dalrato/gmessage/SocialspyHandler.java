/*
 * Holds social-spy state: a map from lowercase server name to the UUIDs spying it, and a separate
 * list of players whose spying is switched on at all. Commands change these collections in place
 * through the getters, and nothing is written until terminate() serializes the whole object as
 * JSON to plugins/GMessage/socialspy.json. The private helpers open, write and close that file and
 * print IOExceptions instead of throwing them.
 */
package de.dalrato.gmessage;

import com.google.common.io.Files;
import com.google.gson.annotations.Expose;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class SocialspyHandler {

    /**
     * Keys are stored lowercase by SocialspyCommand; a key may remain mapped to an empty list
     * after its last spyer is removed.
     */
    @Expose
    private Map<String, List<UUID>> servers;
    @Expose
    private List<UUID> activeSpyers;

    private transient File file = new File("plugins/GMessage", "socialspy.json");

    public SocialspyHandler(Map<String, List<UUID>> servers, List<UUID> activeSpyers) {
        this.activeSpyers = activeSpyers;
        this.servers = servers;

        // Creates the directory and an empty file up front so a later save finds the path in
        // place; failures are only printed.
        if (!file.exists()) {
            try {
                Files.createParentDirs(file);
                Files.touch(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first call empties the file, and the second overwrites it with the JSON produced by the
     * shared Gson (which uses the registered SocialspyHandler adapter).
     */
    public void terminate() {
        writeStringToFile(file, "", StandardCharsets.UTF_8, false);
        writeStringToFile(file, GMessage.getInstance().getGson().toJson(this), StandardCharsets.UTF_8, false);
    }

    /**
     * An existing list is modified in place; otherwise a new mutable one-element list is made.
     * Example: no "lobby" key, so put("lobby", [uuid]). The put is what stores the new-list case.
     */
    public void addSocialspy(ProxiedPlayer player, String server) {
        List<UUID> spyers;

        // No duplicate check here; SocialspyCommand calls this only after isSocialspying returned
        // false.
        if ((spyers = getSocialSpyers(server)) != null)
            spyers.add(player.getUniqueId());
        else
            spyers = new ArrayList<>(Collections.singletonList(player.getUniqueId()));

        servers.put(server, spyers);

    }

    /**
     * Removes by object (one occurrence of the UUID); the list stays in the map even when it
     * becomes empty.
     */
    public void removeSocialspy(ProxiedPlayer player, String server) {
        List<UUID> spyers;
        if ((spyers = getSocialSpyers(server)) != null && spyers.contains(player.getUniqueId())) {
            spyers.remove(player.getUniqueId());
            servers.put(server, spyers);
        }
    }

    public boolean isSocialspying(ProxiedPlayer player, String server) {
        return servers.containsKey(server) && servers.get(server).contains(player.getUniqueId());
    }

    /**
     * Returns the live stored list, so callers' changes alter the handler's state; null means no
     * entry for that server.
     */
    public List<UUID> getSocialSpyers(String server) {
        return servers.containsKey(server) ? servers.get(server) : null;
    }

    /**
     * Keeps only UUIDs the proxy currently resolves to a connected player.
     */
    public List<ProxiedPlayer> getOnlineSocialSpyers(String server) {
        List<ProxiedPlayer> onlineSpyers = new ArrayList<>();

        for (UUID uuid : getSocialSpyers(server))
            if (BungeeCord.getInstance().getPlayer(uuid) != null)
                onlineSpyers.add(BungeeCord.getInstance().getPlayer(uuid));

        return onlineSpyers;
    }

    /**
     * Scans every key, skipping empty lists, and returns names lowercased so callers can compare
     * with a lowercased server name.
     */
    public List<String> getSpiedServers(UUID uuid) {
        List<String> servers = new ArrayList<>();
        for (String server : this.servers.keySet())
            if (!getSocialSpyers(server).isEmpty() && getSocialSpyers(server).contains(uuid))
                servers.add(server.toLowerCase());
        return servers;
    }

    public Map<String, List<UUID>> getServers() {
        return servers;
    }

    public List<UUID> getActiveSpyers() {
        return activeSpyers;
    }

    /**
     * The stream is closed once explicitly and again in finally, so it is also released when the
     * write throws.
     */
    private void writeStringToFile(File file, String data, Charset encoding, boolean append) {
        OutputStream out = null;
        try {
            out = openOutputStream(file, append);
            write(data, out, encoding);
            out.close();
        } catch (IOException e) {

            e.printStackTrace();

        } finally {
            closeQuietly(out);
        }
    }

    /**
     * mkdirs() returns false when the directory already exists, so the isDirectory() check
     * separates "already there" from "could not create". Any failure is printed and null is
     * returned.
     */
    private FileOutputStream openOutputStream(File file, boolean append) {
        try {
            if (file.exists()) {
                if (file.isDirectory()) {
                    throw new IOException("File '" + file + "' exists but is a directory.");
                }
                if (!file.canWrite()) {
                    throw new IOException("File '" + file + "' cannot be written to.");
                }
            } else {
                File parent = file.getParentFile();
                if (parent != null) {
                    if (!parent.mkdirs() && !parent.isDirectory()) {
                        throw new IOException("Directory '" + file + "' could not be created.");
                    }
                }
            }
            return new FileOutputStream(file, append);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private FileOutputStream openOutputStream(File file) {
        return openOutputStream(file, false);
    }

    /**
     * A null string writes nothing.
     */
    private void write(String data, OutputStream output, Charset encoding) {
        try {
            if (data != null) {
                output.write(data.getBytes(encoding));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
