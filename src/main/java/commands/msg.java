/*
 * Handles the /msg command on the proxy. The sending player names an online target, and the
 * remaining arguments become the text. Both players receive a formatted copy. After delivery, each
 * player is recorded as the other's latest partner in the shared cache, which the reply command
 * reads.
 */
package commands;

import main.PrivateMessage;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class msg extends Command {

    /**
     * Registers itself under the plugin instance, so it must be created after the plugin has set
     * that instance.
     */
    public msg() {
        super("msg");
        ProxyServer.getInstance().getPluginManager().registerCommand(PrivateMessage.getInstance(), this);
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        if(commandSender instanceof ProxiedPlayer) {
            ProxiedPlayer proxiedPlayer = (ProxiedPlayer) commandSender;
            // The first argument is the target name, and at least one word of text must follow it;
            // otherwise the usage line is sent.
            if(args.length >= 2) {
                StringBuilder message = new StringBuilder();
                // Each word gets a trailing space and the gray code, so args {Steve, hi, there}
                // give the text "hi §7there §7".
                for(int i = 1; i < args.length; i++) {
                    message.append(args[i]).append(" §7");
                }
                String name = args[0];
                if(ProxyServer.getInstance().getPlayer(name) != null) {
                    ProxiedPlayer target = ProxyServer.getInstance().getPlayer(name);
                    target.sendMessage(PrivateMessage.getPrefix() + "§e§l" + proxiedPlayer.getName() + " §7zu §e§lDir §8● §7" + message);
                    proxiedPlayer.sendMessage(PrivateMessage.getPrefix() + "§e§lDu §7zu §e§l" + target.getName() + " §8● §7" + message);

                    // Both directions are stored. After A messages B, A's entry points to B and
                    // B's entry points to A, so either player can answer with /r.
                    if(PrivateMessage.getCacheManager().cachedSenders.asMap().containsKey(proxiedPlayer.getUniqueId().toString())) {
                        PrivateMessage.getCacheManager().updateSender(proxiedPlayer.getUniqueId().toString(), target.getUniqueId().toString());
                    } else {
                        PrivateMessage.getCacheManager().addSender(proxiedPlayer.getUniqueId().toString(), target.getUniqueId().toString());
                    }

                    if(PrivateMessage.getCacheManager().cachedSenders.asMap().containsKey(target.getUniqueId().toString())) {
                        PrivateMessage.getCacheManager().updateSender(target.getUniqueId().toString(), proxiedPlayer.getUniqueId().toString());
                    } else {
                        PrivateMessage.getCacheManager().addSender(target.getUniqueId().toString(), proxiedPlayer.getUniqueId().toString());
                    }

                } else {
                    proxiedPlayer.sendMessage(PrivateMessage.getPrefix() + "§cDieser Spieler ist nicht auf den Server!");
                }
            } else {
                proxiedPlayer.sendMessage(PrivateMessage.getPrefix() + "§7/msg <Spieler> <Nachricht>");
            }
        } else {
            commandSender.sendMessage("§cDieser Befehl ist nur für Spieler gedacht!");
        }
    }
}
