/*
 * Keeps messages.yml in step with the static String fields of Messages by reflection. The base
 * constructor loads the file with no bundled defaults. addDefaults then writes each field's value
 * under messages.<fieldName> where the file has no entry, and saves. load then copies every entry
 * back into the field of that name, turning &-codes into colour codes. Defaults must come first so
 * that the messages section exists before load reads it.
 */
package de.dalrato.gmessage.configuration;

import de.dalrato.gmessage.Messages;

import java.io.File;
import java.lang.reflect.Field;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;

public class MessageConfig extends Config {

    private String prefix = "§9Configuration §7• §c";

    public MessageConfig(Plugin plugin) {
        super(plugin, new File("plugins/GMessage", "messages.yml"));
        addDefaults();
        load();
    }

    /**
     * Adds the default values to the configuration, if they are not existent
     */
    private void addDefaults() {
        Configuration config = super.getConfig();

        Field[] fields = Messages.class.getDeclaredFields();
        for (Field field : fields) {
            if (field.getType() == String.class) {
                String name = field.getName();
                String content = "";
                try {
                    content = (String) field.get(null);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Entries already in the file win, so edits made there survive a restart.
                if (config.get("messages." + name) == null) {
                    config.set("messages." + name, content);
                }
            }
        }

        save();
    }

    /**
     * Loads the values from the configuration into the fields of Messages
     */
    private void load() {
        Configuration config = super.getConfig();
        for (String key : config.getSection("messages").getKeys()) {
            String content = config.getString("messages." + key);
            try {
                // A key that has no matching field only prints a stack trace; the other keys still
                // load.
                Messages.class.getDeclaredField(key).set(null, ChatColor.translateAlternateColorCodes( '&', content));
            } catch (IllegalAccessException | NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }

}
