/*
 * Stand-in for the BungeeCord proxy (net.md-5:bungeecord-proxy), which no reachable registry serves.
 * It is not the proxy: there is no network. It knows the servers named on its command line and the
 * players that its console lines bring in, prints every message they receive as "[name] text", and
 * hands all plug-in work to the API's own PluginManager. Members that nothing calls throw
 * UnsupportedOperationException.
 *
 * Console lines: "join <player> <server>", "perm <player> <permission>", "<player> /<command line>",
 * "/<command line>" (the console types it) and "end".
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Text;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ServerDisconnectEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, ServerInfo> servers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, ProxiedPlayer> players = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    // Permissions granted by player name, online or not, as config.yml's groups do in the proxy
    private final Map<String, Set<String>> permissions = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    // The console holds every permission
    private final CommandSender console = fake(CommandSender.class, new Connection("CONSOLE", null, null));

    public BungeeCord(String... serverNames) {
        ProxyServer.setInstance(this);
        for (String name : serverNames)
            servers.put(name, fake(ServerInfo.class, new Connection(name, null, null)));
    }

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    public static void main(String[] args) throws IOException {
        BungeeCord proxy = new BungeeCord(args);
        File plugins = new File("plugins");
        plugins.mkdir();
        proxy.pluginManager.detectPlugins(plugins);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null && !line.equals("end"))
            proxy.type(line);
        proxy.stop();
    }

    private void type(String line) {
        String[] words = line.split(" ", 3);
        if (words[0].equals("join")) {
            join(words[1], servers.get(words[2]));
        } else if (words[0].equals("perm")) {
            permissionsOf(words[1]).add(words[2]);
        } else {
            CommandSender sender = line.startsWith("/") ? console : getPlayer(words[0]);
            pluginManager.dispatchCommand(sender, line.substring(line.indexOf('/') + 1));
        }
    }

    /**
     * Connects a player to a server; a player who moves there leaves the old one, which fires ServerDisconnectEvent
     */
    private void join(String name, ServerInfo target) {
        ProxiedPlayer player = players.computeIfAbsent(name, key -> fake(ProxiedPlayer.class, new Connection(key, permissionsOf(key), null)));
        Server left = (Server) connection(player).link;
        connection(player).link = fake(Server.class, new Connection(target.getName(), null, target));
        // Only ServerDisconnectEvent is fired here. The real proxy also fires PostLoginEvent when
        // a player logs in, and ServerConnectEvent, ServerConnectedEvent and ServerSwitchEvent
        // when a player moves.
        if (left != null)
            pluginManager.callEvent(new ServerDisconnectEvent(player, left.getInfo()));
    }

    private Set<String> permissionsOf(String player) {
        return permissions.computeIfAbsent(player, key -> new HashSet<>());
    }

    private static Connection connection(Object fake) {
        return (Connection) Proxy.getInvocationHandler(fake);
    }

    private static <T> T fake(Class<T> type, Connection connection) {
        return type.cast(Proxy.newProxyInstance(BungeeCord.class.getClassLoader(), new Class<?>[]{type}, connection));
    }

    /**
     * Answers for a console, player, player's server connection or server: its name, its offline-mode
     * UUID, its permissions (null: all), what it links to (a player's Server, a Server's ServerInfo),
     * and prints what it receives.
     */
    private static class Connection implements InvocationHandler {

        private final String name;
        private final Set<String> permissions;
        private Object link;

        private Connection(String name, Set<String> permissions, Object link) {
            this.name = name;
            this.permissions = permissions;
            this.link = link;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "getName":
                case "toString":
                    return name;
                case "getUniqueId":
                    return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
                case "getServer":
                case "getInfo":
                    return link;
                case "hasPermission":
                    return permissions == null || permissions.contains(args[0]);
                case "isLogCommands": // config.yml's default
                    return false;
                case "sendMessage":
                    Object message = args[args.length - 1];
                    System.out.println("[" + name + "] " + (message instanceof String ? message
                            : render(message instanceof BaseComponent ? new BaseComponent[]{(BaseComponent) message} : (BaseComponent[]) message)));
                    return null;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        }

        /**
         * Legacy text, followed by what a click suggests and what hovering shows
         */
        private static String render(BaseComponent[] components) {
            StringBuilder text = new StringBuilder(BaseComponent.toLegacyText(components));
            for (BaseComponent component : components) {
                if (component.getClickEvent() != null)
                    text.append(" <click: ").append(component.getClickEvent().getValue()).append('>');
                if (component.getHoverEvent() != null)
                    text.append(" <hover: ").append(BaseComponent.toLegacyText((BaseComponent[]) ((Text) component.getHoverEvent().getContents().get(0)).getValue())).append('>');
            }
            return text.toString();
        }
    }

    /**
     * Calls onDisable of each loaded plug-in, as the proxy does when it stops
     */
    @Override
    public void stop() {
        for (Plugin plugin : pluginManager.getPlugins())
            plugin.onDisable();
    }

    @Override
    public String getTranslation(String name, Object... args) {
        // The stand-in has no translation files: the key stands for the text
        return name;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return players.values();
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.get(name);
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return servers.get(name);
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
        // Always empty here, whereas the real proxy returns the disabled_commands list from
        // config.yml.
        return Collections.emptySet();
    }

    @Override
    public ProxyConfig getConfig() {
        // A new object on each call that answers only isLogCommands (and the name methods). The
        // real proxy returns its one loaded configuration with every setting.
        return fake(ProxyConfig.class, new Connection("config.yml", null, null));
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop(String reason) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerChannel(String channel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterChannel(String channel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<String> getChannels() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getGameVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getProtocolVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    @Override
    public File getPluginsFolder() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TaskScheduler getScheduler() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getOnlineCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void broadcast(String message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void broadcast(BaseComponent... message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void broadcast(BaseComponent message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String match) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Title createTitle() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Unsafe unsafe() {
        throw new UnsupportedOperationException();
    }
}
