/*
 * Handles /socialspy, which needs the gmessage.command.socialspy permission. With no argument it
 * flips the player's global spy switch; with "list" it shows the spied servers; with a server name
 * it toggles spying on that server. Changes go straight into SocialspyHandler's collections in
 * memory and are saved only when the plugin is disabled.
 */
package de.dalrato.gmessage.commands;

import de.dalrato.gmessage.GMessage;
import de.dalrato.gmessage.Messages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class SocialspyCommand extends Command {

    public SocialspyCommand(String... aliases) {
        super("socialspy", "gmessage.command.socialspy", aliases);
    }

    @Override
    public void execute(CommandSender cs, String[] args) {
        if (!(cs instanceof ProxiedPlayer)) {
            cs.sendMessage(new TextComponent(GMessage.prefix + "§cYou must be a player."));
            return;
        }

        ProxiedPlayer player = (ProxiedPlayer) cs;

        // Toggles membership in activeSpyers; per-server choices stay as they were, so turning it
        // back on restores earlier spying.
        if (args.length == 0) {
            if (GMessage.getInstance().getSocialspyHandler().getActiveSpyers().contains(player.getUniqueId())) {
                GMessage.getInstance().getSocialspyHandler().getActiveSpyers().remove(player.getUniqueId());
                player.sendMessage(new TextComponent(GMessage.prefix + Messages.SOCIALSPY_TOGGLED_OFF));
            } else {
                GMessage.getInstance().getSocialspyHandler().getActiveSpyers().add(player.getUniqueId());
                player.sendMessage(new TextComponent(GMessage.prefix + Messages.SOCIALSPY_TOGGLED_ON));
            }
        } else if (args.length == 1) {
            // The fixed word "list" is checked first, so it is never treated as a server name.
            if (args[0].equalsIgnoreCase("list")) {
                StringBuilder builder = new StringBuilder();
                for (String server : GMessage.getInstance().getSocialspyHandler().getSpiedServers(player.getUniqueId()))
                    builder.append(server).append(", ");

                // Each entry ends in ", ", so the last two characters are cut, e.g. "lobby,
                // survival, " becomes "lobby, survival"; an empty builder shows None instead.
                if (!builder.toString().trim().isEmpty())
                    player.sendMessage(new TextComponent(GMessage.prefix + Messages.SPY_LIST.replaceAll("%servers%", builder.toString().substring(0, builder.toString().length() - 2))));
                else
                    player.sendMessage(new TextComponent(GMessage.prefix + Messages.SPY_LIST.replaceAll("%servers%", "§cNone")));
            } else {
                // Existence is checked with the name as typed, but state is stored and queried in
                // lowercase, so "Lobby" and "lobby" share one entry.
                if (BungeeCord.getInstance().getServerInfo(args[0]) != null)
                    if (GMessage.getInstance().getSocialspyHandler().isSocialspying(player, args[0].toLowerCase())) {
                        GMessage.getInstance().getSocialspyHandler().removeSocialspy(player, args[0].toLowerCase());
                        player.sendMessage(new TextComponent(GMessage.prefix + Messages.NO_LONGER_SPYING.replaceAll("%server%", args[0])));
                    } else {
                        GMessage.getInstance().getSocialspyHandler().addSocialspy(player, args[0].toLowerCase());
                        player.sendMessage(new TextComponent(GMessage.prefix + Messages.NOW_SPYING.replaceAll("%server%", args[0])));
                    }
                else
                    player.sendMessage(new TextComponent(GMessage.prefix + Messages.UNKNOWN_SERVER.replaceAll("%name%", args[0])));
            }
        } else
            player.sendMessage(new TextComponent(GMessage.prefix + Messages.USAGE_SOCIALSPY));
    }
}
