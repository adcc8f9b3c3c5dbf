/*
 * STAND-IN for the BungeeCord proxy, which no registry serves. It is no proxy and opens no port:
 * it loads the plug-in jars of a folder through the API's own PluginManager, holds stand-in
 * players and runs what they type on standard input, one line at a time:
 *   join <player> <server> [permission ...] | quit <player> | <player> /<command> [args ...] | tick
 * It prints "[player] message" for each message a player receives (with " (click: value)" after
 * one that has a click event), "player@server: text" for each chat line a player sends and
 * "player -> server" when a player is connected to another server.
 * Members that the plug-in does not call throw UnsupportedOperationException.
 */

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

@SuppressWarnings("deprecation")
public class StandInProxy extends ProxyServer
{
	private final File pluginsFolder;
	private final Logger logger = Logger.getLogger("StandInProxy");
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, ProxiedPlayer> players = new HashMap<>();
	private final Map<String, ServerInfo> servers = new HashMap<>();
	private final List<Runnable> tasks = new ArrayList<>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "scheduler");
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * Accepts only the five-argument schedule call. Unlike BungeeCord's scheduler, it returns null
	 * instead of a ScheduledTask, and it also keeps every task so tick can run them at once.
	 */
	private final TaskScheduler scheduler = stand(TaskScheduler.class, (self, method, args) -> {
		if(!method.getName().equals("schedule") || args.length != 5)
			throw new UnsupportedOperationException(method.toString());
		Runnable task = (Runnable) args[1];
		tasks.add(task);
		timer.scheduleAtFixedRate(() -> run(task), (Long) args[2], (Long) args[3], (TimeUnit) args[4]);
		return null;
	});

	public StandInProxy(File pluginsFolder)
	{
		this.pluginsFolder = pluginsFolder;
	}

	public static void main(String[] args) throws IOException
	{
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
		StandInProxy proxy = new StandInProxy(new File(args.length > 0 ? args[0] : "target"));
		ProxyServer.setInstance(proxy);
		proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line; (line = in.readLine()) != null;)
		{
			proxy.type(line.trim());
		}
	}

	private synchronized void run(Runnable task)
	{
		task.run();
	}

	private synchronized void type(String line)
	{
		String[] words = line.split(" +");
		if(words[0].equals("join") && words.length >= 3)
		{
			Player player = new Player(words[1], server(words[2]), new HashSet<>(Arrays.asList(words).subList(3, words.length)));
			players.put(player.name, player.self);
			pluginManager.callEvent(new PostLoginEvent(player.self, player.server, (event, error) -> {}));
		}else if(words[0].equals("quit") && players.containsKey(words[1]))
		{
			ProxiedPlayer player = players.remove(words[1]);
			((Player) Proxy.getInvocationHandler(player)).connected = false;
			pluginManager.callEvent(new PlayerDisconnectEvent(player));
		}else if(words[0].equals("tick"))
		{
			tasks.forEach(Runnable::run);
		}else if(words.length > 1 && words[1].startsWith("/") && players.containsKey(words[0]))
		{
			if(!pluginManager.dispatchCommand(players.get(words[0]), line.substring(line.indexOf('/') + 1)))
				System.out.println("Unknown command: " + words[1]);
		}else if(!line.isEmpty())
		{
			System.out.println("Cannot run: " + line);
		}
	}

	private ServerInfo server(String name)
	{
		return servers.computeIfAbsent(name, key -> stand(ServerInfo.class, (self, method, args) -> {
			if(method.getName().equals("getName") || method.getName().equals("toString"))
				return name;
			throw new UnsupportedOperationException(method.toString());
		}));
	}

	private static <T> T stand(Class<T> type, InvocationHandler handler)
	{
		return type.cast(Proxy.newProxyInstance(StandInProxy.class.getClassLoader(), new Class<?>[] {type}, handler));
	}

	/**
	 * A stand-in player: a name, the permissions given when joining, a current server and a
	 * connected state.
	 */
	private static class Player implements InvocationHandler
	{
		final String name;
		final Set<String> permissions;
		final ProxiedPlayer self = stand(ProxiedPlayer.class, this);
		ServerInfo server;
		boolean connected = true;

		Player(String name, ServerInfo server, Set<String> permissions)
		{
			this.name = name;
			this.server = server;
			this.permissions = permissions;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
		{
			switch(method.getName())
			{
				case "getName":
				case "toString":
					return name;
				case "hashCode":
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == args[0];
				// Only the permissions listed on join count. BungeeCord resolves them from its
				// configured groups and permissions.
				case "hasPermission":
					return permissions.contains(args[0]);
				case "isConnected":
					return connected;
				case "getServer":
					return stand(Server.class, (s, m, a) -> {
						if(m.getName().equals("getInfo"))
							return server;
						throw new UnsupportedOperationException(m.toString());
					});
				// Switches the server at once. In BungeeCord, connect starts an asynchronous
				// server switch, so getServer changes only after that switch completes.
				case "connect":
					if(server != args[0])
						System.out.println(name + " -> " + ((ServerInfo) args[0]).getName());
					server = (ServerInfo) args[0];
					return null;
				case "chat":
					System.out.println(name + "@" + server.getName() + ": " + args[0]);
					return null;
				case "sendMessage":
					Object message = args[args.length - 1];
					BaseComponent[] parts = message instanceof BaseComponent[] ? (BaseComponent[]) message
							: message instanceof BaseComponent ? new BaseComponent[] {(BaseComponent) message}
							: TextComponent.fromLegacyText((String) message);
					StringBuilder line = new StringBuilder("[" + name + "] " + ChatColor.stripColor(BaseComponent.toPlainText(parts)));
					for(BaseComponent part : parts)
					{
						if(part.getClickEvent() != null)
							line.append(" (click: ").append(part.getClickEvent().getValue()).append(")");
					}
					System.out.println(line);
					return null;
				default:
					throw new UnsupportedOperationException(method.toString());
			}
		}
	}

	private static <T> T no()
	{
		throw new UnsupportedOperationException();
	}

	@Override public String getName() { return no(); }
	@Override public String getVersion() { return no(); }
	@Override public Logger getLogger() { return logger; }
	@Override public Collection<ProxiedPlayer> getPlayers() { return no(); }
	/**
	 * Name lookup here is exact. BungeeCord matches player names regardless of case.
	 */
	@Override public ProxiedPlayer getPlayer(String name) { return players.get(name); }
	@Override public PluginManager getPluginManager() { return pluginManager; }
	@Override public File getPluginsFolder() { return pluginsFolder; }
	@Override public TaskScheduler getScheduler() { return scheduler; }
	/**
	 * Always empty here, while BungeeCord returns the disabled commands from its configuration.
	 */
	@Override public Collection<String> getDisabledCommands() { return new HashSet<>(); }
	@Override public String getTranslation(String name, Object... args) { return no(); }
	@Override public ProxiedPlayer getPlayer(UUID uuid) { return no(); }
	@Override public Map<String, ServerInfo> getServers() { return no(); }
	@Override public ServerInfo getServerInfo(String name) { return no(); }
	@Override public ConfigurationAdapter getConfigurationAdapter() { return no(); }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { no(); }
	@Override public ReconnectHandler getReconnectHandler() { return no(); }
	@Override public void setReconnectHandler(ReconnectHandler handler) { no(); }
	@Override public void stop() { no(); }
	@Override public void stop(String reason) { no(); }
	@Override public void registerChannel(String channel) { no(); }
	@Override public void unregisterChannel(String channel) { no(); }
	@Override public Collection<String> getChannels() { return no(); }
	@Override public String getGameVersion() { return no(); }
	@Override public int getProtocolVersion() { return no(); }
	@Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return no(); }
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return no(); }
	@Override public CommandSender getConsole() { return no(); }
	@Override public int getOnlineCount() { return no(); }
	@Override public void broadcast(String message) { no(); }
	@Override public void broadcast(BaseComponent... message) { no(); }
	@Override public void broadcast(BaseComponent message) { no(); }
	/**
	 * Only isLogCommands answers, and always with true. BungeeCord reads that value from its
	 * configuration.
	 */
	@Override public ProxyConfig getConfig() { return stand(ProxyConfig.class, (self, method, args) -> method.getName().equals("isLogCommands") ? true : no()); }
	@Override public Collection<ProxiedPlayer> matchPlayer(String match) { return no(); }
	@Override public Title createTitle() { return no(); }
	@Override public Unsafe unsafe() { return no(); }
}
