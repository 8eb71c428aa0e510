/*
 * Handles the /r reply command. It looks up the player's last partner in the shared cache, which
 * /msg fills and disconnect clears. It sends all arguments as the text to that partner if they are
 * still online. It never writes to the cache, so replying keeps the existing pairing.
 */
package commands;

import java.util.UUID;

import main.PrivateMessage;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class resend extends Command {

    public resend() {
        super("r");
        ProxyServer.getInstance().getPluginManager().registerCommand(PrivateMessage.getInstance(), this);
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        if(commandSender instanceof ProxiedPlayer) {

            ProxiedPlayer proxiedPlayer = (ProxiedPlayer) commandSender;
            // All arguments form the text, so one word is enough; the partner comes from the cache
            // rather than from an argument.
            if(args.length >= 1) {
                // The key check runs first, so getSender is only asked for a key that is already
                // present.
                if(PrivateMessage.getCacheManager().getCachedSenders().asMap().containsKey(proxiedPlayer.getUniqueId().toString())) {
                    String uuid = PrivateMessage.getCacheManager().getSender(proxiedPlayer.getUniqueId().toString());
                    // The stored value is a UUID string written by /msg. The partner may have left
                    // since then, because disconnect only clears the leaving player's own entry.
                    if(ProxyServer.getInstance().getPlayer(UUID.fromString(uuid)) != null) {

                        ProxiedPlayer target = ProxyServer.getInstance().getPlayer(UUID.fromString(uuid));

                        StringBuilder msg = new StringBuilder();
                        for(int i = 0; i < args.length; i++) {
                            msg.append(args[i]).append(" §7");
                        }

                        target.sendMessage(PrivateMessage.getPrefix() + "§e§l" + proxiedPlayer.getName() + " §7zu §e§lDir §8● §7" + msg);
                        proxiedPlayer.sendMessage(PrivateMessage.getPrefix() + "§e§lDu §7zu §e§l" + target.getName() + " §8● §7" + msg);

                    } else {
                        proxiedPlayer.sendMessage(PrivateMessage.getPrefix() + "§cDer Spieler, denen du antworten willst ist nichtmehr Online!");
                    }
                } else {
                    proxiedPlayer.sendMessage(PrivateMessage.getPrefix() + "§cDu hast keinen den du antworten kannst!");
                }


            } else {
                proxiedPlayer.sendMessage(PrivateMessage.getPrefix() + "§7/r <Nachricht>");
            }
        } else {
            commandSender.sendMessage("§cDieser Befehl ist nur für Spieler gedacht!");
        }
    }
}
