/*
 * Handles /reply <text> by looking up the sender's last partner in GMessage.reply and running
 * "/message <partner> <text>" as that sender, so all of MessageCommand's checks and spy copies
 * apply unchanged.
 */
package de.dalrato.gmessage.commands;

import de.dalrato.gmessage.GMessage;
import de.dalrato.gmessage.Messages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class ReplyCommand extends Command {

    public ReplyCommand(String... aliases) {
        super("reply", null, aliases);
    }

    @Override
    public void execute(CommandSender cs, String[] args) {
        // At least one word is needed; the partner's name is not typed.
        if (args.length < 1) {
            cs.sendMessage(new TextComponent(GMessage.prefix + Messages.REPLY_USAGE));
            return;
        }

        // The lookup is by sender name, matching how MessageCommand fills the map.
        if (!GMessage.reply.containsKey(cs.getName())) {
            cs.sendMessage(new TextComponent(GMessage.prefix + Messages.NOBODY_TO_ANSWER));
            return;
        }

        // Every word gets a trailing space, e.g. "ok sure "; MessageCommand trims the joined text
        // again.
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < args.length; i++)
            message.append(args[i]).append(' ');

        BungeeCord.getInstance().getPluginManager().dispatchCommand(cs, "message " + GMessage.reply.get(cs.getName()) + " " + message.toString());
    }
}
