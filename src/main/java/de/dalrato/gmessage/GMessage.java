/*
 * Main plugin class for a private-messaging system on a BungeeCord proxy, with reply tracking and
 * "social spy" mirroring of messages. At load it keeps itself as the static instance. At enable it
 * builds the shared Gson, reads the command aliases and registers the three commands and a
 * disconnect listener. It then restores the social-spy state from plugins/GMessage/socialspy.json,
 * and on disable it writes that state back. Commands reach the shared state through getInstance()
 * and the public static reply map.
 */
package de.dalrato.gmessage;

import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.dalrato.gmessage.commands.MessageCommand;
import de.dalrato.gmessage.commands.ReplyCommand;
import de.dalrato.gmessage.commands.SocialspyCommand;
import de.dalrato.gmessage.configuration.AliasesConfig;
import de.dalrato.gmessage.configuration.MessageConfig;
import de.dalrato.gmessage.gson.SocialspyHandlerTypeAdapter;
import de.dalrato.gmessage.gson.UUIDTypeAdapter;
import de.dalrato.gmessage.listener.ServerDisconnectListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.plugin.Plugin;

public class GMessage extends Plugin {

    /**
     * Conversation partners keyed by player name, filled in both directions by MessageCommand and
     * read by ReplyCommand; it lives only in memory and is never saved.
     */
    public static Map<String, String> reply = new HashMap<>();
    public static String prefix = "§6GMessage §7• §f";

    private static GMessage instance;
    private Gson gson;
    private SocialspyHandler socialspyHandler;
    private AliasesConfig aliasesConfig;

    /**
     * Runs before onEnable, so getInstance() already returns this object while commands and
     * configs are built during enable.
     */
    public void onLoad() {
        instance = this;
    }

    public void onEnable() {
        // Only @Expose fields are (de)serialized by reflection, and a dedicated adapter is
        // registered for SocialspyHandler; this Gson is used both to load and to save
        // socialspy.json.
        gson = new GsonBuilder()
                .setPrettyPrinting()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(UUID.class, new UUIDTypeAdapter())
                .registerTypeAdapter(SocialspyHandler.class, new SocialspyHandlerTypeAdapter())
                .create();

        // Must come before command registration, because each command's aliases are read from this
        // config's "message", "reply" and "socialspy" string lists.
        aliasesConfig = new AliasesConfig(this);
        // Constructed only for its side effects; no reference is kept.
        new MessageConfig(this);

        BungeeCord.getInstance().getPluginManager().registerCommand(this, new MessageCommand(aliasesConfig.getConfig().getStringList("message").toArray(new String[aliasesConfig.getConfig().getStringList("message").size()])));
        BungeeCord.getInstance().getPluginManager().registerCommand(this, new ReplyCommand(aliasesConfig.getConfig().getStringList("reply").toArray(new String[aliasesConfig.getConfig().getStringList("reply").size()])));
        BungeeCord.getInstance().getPluginManager().registerCommand(this, new SocialspyCommand(aliasesConfig.getConfig().getStringList("socialspy").toArray(new String[aliasesConfig.getConfig().getStringList("socialspy").size()])));
        BungeeCord.getInstance().getPluginManager().registerListener(this, new ServerDisconnectListener());

        try {
            // Falls back to an empty handler when the file is missing or when Gson yields null, as
            // it does for an empty file (the handler's constructor creates that empty file). If
            // reading throws IOException, the trace is printed and the field stays unset.
            if (!(new File("plugins/GMessage", "socialspy.json")).exists() || (socialspyHandler = gson.fromJson(Files.toString(new File("plugins/GMessage", "socialspy.json"), StandardCharsets.UTF_8), SocialspyHandler.class)) == null)
                socialspyHandler = new SocialspyHandler(new HashMap<>(), new ArrayList<>());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the in-memory social-spy state; toggles made by commands are written to disk only
     * here.
     */
    public void onDisable() {
        socialspyHandler.terminate();
    }

    public static GMessage getInstance() {
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    public SocialspyHandler getSocialspyHandler() {
        return socialspyHandler;
    }
}
