/*
 * Removes a player's entry, keyed by player name, from the shared GMessage.reply map when that
 * player disconnects from a server.
 */
package de.dalrato.gmessage.listener;

import de.dalrato.gmessage.GMessage;

import net.md_5.bungee.api.event.ServerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ServerDisconnectListener implements Listener {

    @EventHandler
    public void onServerDisconnect(ServerDisconnectEvent e) {
        if (GMessage.reply.containsKey(e.getPlayer().getName()))
            GMessage.reply.remove(e.getPlayer().getName());
    }

}
