/*
 * Drops a leaving player's own entry from the shared reply cache when they disconnect, so /r no
 * longer reaches their last partner; entries that name them stay.
 */
package events;

import main.PrivateMessage;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class Disconnect implements Listener {

    public Disconnect() {
        ProxyServer.getInstance().getPluginManager().registerListener(PrivateMessage.getInstance(), this);
    }

    @EventHandler
    public void onDisconnect(PlayerDisconnectEvent e) {
        PrivateMessage.getCacheManager().removeSender(e.getPlayer().getUniqueId().toString());
    }
}
