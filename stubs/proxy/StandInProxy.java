/*
 * Stand-in for the BungeeCord proxy, which no registry serves: it only does the proxy's part for this
 * plug-in. It loads the plug-in jars of a folder with the API's own PluginManager, then reads lines:
 *   join NAME            a player connects
 *   quit NAME            the player leaves (a PlayerDisconnectEvent)
 *   NAME /command args   that player types a command
 *   /command args        typed at the console
 * and prints every message sent to a player or the console as "[NAME] text" or "[console] text".
 */
package proxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

@SuppressWarnings("deprecation")
public class StandInProxy extends ProxyServer {

    private final Map<String, ProxiedPlayer> players = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Logger logger = Logger.getLogger("StandInProxy");
    private final PrintStream out;
    private final CommandSender console;
    private final PluginManager pluginManager;
    private final ProxyConfig config = create(ProxyConfig.class, null, null, null);

    /**
     * Becomes ProxyServer's instance, which can be set once in a JVM.
     */
    public StandInProxy(PrintStream out) {
        this.out = out;
        console = create(CommandSender.class, "CONSOLE", "console", null);
        ProxyServer.setInstance(this);
        pluginManager = new PluginManager(this);
    }

    public static void main(String[] args) throws IOException {
        StandInProxy proxy = new StandInProxy(new PrintStream(System.out, true, "UTF-8"));
        proxy.start(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for(String line; (line = in.readLine()) != null; ) {
            if(!line.trim().isEmpty()) {
                proxy.handle(line.trim());
            }
        }
    }

    /**
     * Loads and enables the plug-in jars in the folder, as the proxy does with its plugins folder.
     */
    public void start(File folder) {
        pluginManager.detectPlugins(folder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    /**
     * Carries out one line of input.
     */
    public void handle(String line) {
        String[] words = line.split(" +", 2);
        if(line.startsWith("/")) {
            pluginManager.dispatchCommand(console, line.substring(1));
        } else if(words.length < 2) {
            logger.warning("Unknown input: " + line);
        } else if(words[0].equals("join")) {
            // The UUID an offline-mode proxy derives from the name.
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8));
            players.put(words[1], create(ProxiedPlayer.class, words[1], words[1], uuid));
        } else if(words[0].equals("quit") && players.containsKey(words[1])) {
            pluginManager.callEvent(new PlayerDisconnectEvent(players.get(words[1])));
            players.remove(words[1]);
        } else if(words[1].startsWith("/") && players.containsKey(words[0])) {
            pluginManager.dispatchCommand(players.get(words[0]), words[1].substring(1));
        } else {
            logger.warning("Unknown input or player not online: " + line);
        }
    }

    /**
     * A player, the console or the config: answers what the plug-in and PluginManager ask of it.
     */
    private <T> T create(Class<T> type, String name, String label, UUID uuid) {
        // Any method other than the five names in the switch throws UnsupportedOperationException.
        // sendMessage also throws unless its first argument is a String. A real BungeeCord player
        // or console also answers hasPermission, sendMessage with BaseComponents and the rest of
        // its interface.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            switch(method.getName()) {
                case "getName":
                case "toString":
                    return name;
                case "getUniqueId":
                    return uuid;
                case "isLogCommands":
                    return false;
                case "sendMessage":
                    if(args[0] instanceof String) {
                        out.println("[" + label + "] " + args[0]);
                        return null;
                    }
            }
            throw new UnsupportedOperationException(method.getName());
        }));
    }

    @Override
    public String getName() {
        return "StandInProxy";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.get(name);
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        for(ProxiedPlayer player : players.values()) {
            if(player.getUniqueId().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public Collection<String> getDisabledCommands() {
        // This is always empty here, whereas BungeeCord returns the disabled commands listed in
        // its configuration.
        return Collections.emptyList();
    }

    @Override
    public ProxyConfig getConfig() {
        return config;
    }

    // Nothing of the plug-in or PluginManager calls the rest.
    private static UnsupportedOperationException no() {
        return new UnsupportedOperationException();
    }
    /**
     * These throw where BungeeCord does real work: getOnlineCount throws instead of returning the
     * number of connected players, and broadcast throws instead of sending the message to every
     * player.
     */
    public String getTranslation(String name, Object... args) { throw no(); }
    public Map<String, ServerInfo> getServers() { throw no(); }
    public ServerInfo getServerInfo(String name) { throw no(); }
    public ConfigurationAdapter getConfigurationAdapter() { throw no(); }
    public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw no(); }
    public ReconnectHandler getReconnectHandler() { throw no(); }
    public void setReconnectHandler(ReconnectHandler handler) { throw no(); }
    public void stop() { throw no(); }
    public void stop(String reason) { throw no(); }
    public void registerChannel(String channel) { throw no(); }
    public void unregisterChannel(String channel) { throw no(); }
    public Collection<String> getChannels() { throw no(); }
    public String getGameVersion() { throw no(); }
    public int getProtocolVersion() { throw no(); }
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw no(); }
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw no(); }
    public File getPluginsFolder() { throw no(); }
    public TaskScheduler getScheduler() { throw no(); }
    public int getOnlineCount() { throw no(); }
    public void broadcast(String message) { throw no(); }
    public void broadcast(BaseComponent... message) { throw no(); }
    public void broadcast(BaseComponent message) { throw no(); }
    public Collection<ProxiedPlayer> matchPlayer(String name) { throw no(); }
    public Title createTitle() { throw no(); }
    public Unsafe unsafe() { throw no(); }
}
