/*
 * Handles /message <player> <text>: it checks the sender and arguments, finds the online receiver
 * by name and sends each side a formatted copy with a click-to-answer suggestion. Both names are
 * recorded in GMessage.reply so either can use /reply. The text is then copied to every online
 * player whose global social-spy toggle is on and who spies the sender's or the receiver's server.
 */
package de.dalrato.gmessage.commands;

import com.google.common.base.Joiner;

import de.dalrato.gmessage.GMessage;
import de.dalrato.gmessage.Messages;

import java.util.Arrays;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class MessageCommand extends Command {

    public MessageCommand(String... aliases) {
        // A null permission lets every sender run the command; extra names come from the aliases
        // config.
        super("message", null, aliases);
    }

    @SuppressWarnings("all")
    @Override
    public void execute(CommandSender cs, String[] args) {
        // Console is rejected because the sender is later cast to ProxiedPlayer and asked for its
        // server.
        if (!(cs instanceof ProxiedPlayer)) {
            cs.sendMessage(new TextComponent(GMessage.prefix + "§cYou must be a player."));
            return;
        }

        // Needs a target name plus at least one word.
        if (args.length < 2) {
            cs.sendMessage(new TextComponent(GMessage.prefix + Messages.MESSAGE_USAGE));
            return;
        }

        // Name comparison ignores case, so "/message steve" from Steve is refused before any
        // lookup.
        if (args[0].equalsIgnoreCase(cs.getName())) {
            cs.sendMessage(new TextComponent(GMessage.prefix + Messages.WRITE_YOURSELF));
            return;
        }

        // getPlayer returns null for names not currently connected, which leads to the offline
        // message at the end.
        ProxiedPlayer
                receiver = BungeeCord.getInstance().getPlayer(args[0]),
                sender = (ProxiedPlayer) cs;

        if (receiver != null) {
            // Joins everything after the target with single spaces, e.g. ["Bob","hi","there"]
            // gives "hi there"; the trailing space ReplyCommand adds is removed by trim() below.
            String message = Joiner.on(' ').join(Arrays.copyOfRange(args, 1, args.length));
            if (!message.isEmpty()) {
                // Send message to receiver
                receiver.sendMessage(new ComponentBuilder(Messages.MESSAGE_RECEIVER_FORMAT
                        .replace("%server%", sender.getServer().getInfo().getName())
                        .replace("%player%", sender.getName())
                        .replace("%message%", message.trim()))
                        .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/message " + sender.getName() + " "))
                        .create());

                // Send message to sender
                sender.sendMessage(new ComponentBuilder(Messages.MESSAGE_SENDER_FORMAT
                        .replace("%player%", receiver.getName())
                        .replace("%message%", message.trim()))
                        .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/message " + receiver.getName() + " "))
                        .create());

                // Register sender and receiver to the reply-map
                GMessage.reply.put(sender.getName(), receiver.getName());
                // Stored both ways, and overwriting any earlier partner, so each side's /reply now
                // targets the other.
                GMessage.reply.put(receiver.getName(), sender.getName());

                // Send message to each socialspyer which has the server of the sender/receiver in its spylist
                for (ProxiedPlayer online : BungeeCord.getInstance().getPlayers())
                    if (GMessage.getInstance().getSocialspyHandler().getActiveSpyers().contains(online.getUniqueId()))
                        if (GMessage.getInstance().getSocialspyHandler().getSpiedServers(online.getUniqueId()).contains(sender.getServer().getInfo().getName().toLowerCase()) ||
                                GMessage.getInstance().getSocialspyHandler().getSpiedServers(online.getUniqueId()).contains(receiver.getServer().getInfo().getName().toLowerCase()))
                            online.sendMessage(new ComponentBuilder(Messages.SOCIALSPY_FORMAT
                                    .replace("%sender%", sender.getName())
                                    .replace("%receiver%", receiver.getName())
                                    .replace("%message%", message.trim()))
                                    .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[]{new TextComponent("§7§o" + sender.getServer().getInfo().getName() + " » " + receiver.getServer().getInfo().getName())}))
                                    .create());
            } else cs.sendMessage(new TextComponent(GMessage.prefix + Messages.MESSAGE_USAGE));
        } else sender.sendMessage(new TextComponent(GMessage.prefix + Messages.OFFLINE_PLAYER.replace("%player%", args[0])));
    }
}
