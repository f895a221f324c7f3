/*
 * Binds the YAML config loader to plugins/GMessage/aliases.yml, copying in the bundled aliases.yml
 * resource when that file is missing.
 */
package de.dalrato.gmessage.configuration;

import java.io.File;

import net.md_5.bungee.api.plugin.Plugin;

public class AliasesConfig extends Config {

    private String prefix = "§9Configuration §7• §c";

    public AliasesConfig(Plugin plugin) {
        super(plugin, new File("plugins/GMessage", "aliases.yml"), "aliases.yml");
    }

}
