package de.dalrato.gmessage.configuration;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Wraps one YAML file. Construction makes sure the file exists, copying the default resource if
 * one is given, and then loads it.
 */
public class Config {

    private String prefix = "§9Configuration §7• §c";

    private Configuration configuration;
    private String defaultConfig;
    private Plugin plugin;
    private File config;

    /**
     * Creates a new configuration with the specified default values
     * @param plugin  BungeeCord plugin
     * @param config  The configuration file
     * @param defaultConfig  The plugin resource holding the default configuration
     */
    public Config(Plugin plugin, File config, String defaultConfig) {
        this.defaultConfig = defaultConfig;
        this.plugin = plugin;
        this.config = config;
        load();
    }

    /**
     * Creates a new configuration without default values
     * @param plugin  BungeeCord plugin
     * @param config  The configuration file
     */
    public Config(Plugin plugin, File config) {
        this(plugin, config, null);
    }

    /**
     * Loads the configuration
     */
    private void load() {
        // Create config dir if necessary
        if (!config.getParentFile().exists()){
            // mkdir creates only the last directory. If a higher directory is missing it fails
            // without an exception, and only the later steps report errors.
            config.getParentFile().mkdir();
        }
        // Create config without default values
        if (defaultConfig == null) {
            if (!config.exists()) {
                try {
                    config.createNewFile();
                } catch (IOException e) {
                    BungeeCord.getInstance().getConsole().sendMessage(new TextComponent(prefix + "Unable to create "
                            + config.getName() + ". Error: " + e.getMessage()));
                    e.printStackTrace();
                }
            }
        }
        // Create config with default values
        else if (!config.exists()) {
            try {
                // The file is created before the copy. If the copy fails, an empty file is left
                // behind, and later loads skip the copy because the file then exists.
                config.createNewFile();
                // Copy default config
                try (InputStream is = plugin.getResourceAsStream(defaultConfig);
                     OutputStream out = new FileOutputStream(config)) {
                    ByteStreams.copy(is, out);
                } catch (IOException e) {
                    BungeeCord.getInstance().getConsole().sendMessage(new TextComponent(prefix + "Unablew to load default config "
                            + defaultConfig + ". Error: " +e.getMessage()));
                }
            } catch (IOException e) {
                BungeeCord.getInstance().getConsole().sendMessage(new TextComponent(prefix + "Unable to create "
                        + config.getName() + ". Error: " + e.getMessage()));
                e.printStackTrace();
            }
        }
        // Load configuration
        try {
            // If this fails, configuration keeps its earlier value, which is null on the first
            // load.
            configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(config);
        } catch (IOException e) {
            BungeeCord.getInstance().getConsole().sendMessage(new TextComponent(prefix + "Unable to load " + config.getName()
                    + ". Error: " + e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Saves the configuration
     */
    public void save() {
        try {
            // Writes the in-memory state over the file. Edits made to the file since it was loaded
            // are lost.
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, config);
        } catch (IOException e) {
            BungeeCord.getInstance().getConsole().sendMessage(new TextComponent(prefix + "Error while saving config: "
                    + e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Saves and reloads the configuration
     */
    public void reload() {
        // Saving first keeps in-memory changes across the reload instead of rereading the file as
        // it is on disk.
        save();
        load();
    }

    /**
     * Returns the loaded configuration
     * @return  Configuration
     */
    public Configuration getConfig() {
        // Null if the first load failed.
        return configuration;
    }

}
