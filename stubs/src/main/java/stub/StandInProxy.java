/*
 * Stand-in for the BungeeCord proxy (a host program, not rebuilt here): it loads the plug-ins in
 * ./plugins with the API's own PluginManager, runs their scheduled tasks and reads lines from
 * standard input in place of the proxy's console and its players:
 *   <command> [args]                    the console runs the command
 *   join <player> [permission ...]      the player logs in (a LoginEvent) holding those permissions
 *   chat <player> /<command> [args]     that online player types the command
 *   quit <player>                       the player leaves
 *   end                                 the plug-ins are disabled and the stand-in exits
 * Whatever a player or the console is sent is printed as "[name] text", colour codes left out.
 * Members that the plug-in never calls throw UnsupportedOperationException.
 */
package stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer
{

	private final Logger logger = Logger.getLogger("StandInProxy");
	/**
	 * A single thread runs every scheduled task, so tasks never overlap and run one after another,
	 * unlike BungeeCord, which hands each task to a thread of a pool.
	 */
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
	private final CommandSender console = (CommandSender) new Sender("CONSOLE", null, null).as(CommandSender.class);
	private PluginManager pluginManager;
	// Commands are not logged, as in a proxy's default config.
	private final ProxyConfig config = (ProxyConfig) java.lang.reflect.Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(), new Class<?>[] {ProxyConfig.class}, (self, method, args) -> {
		if(method.getName().equals("isLogCommands"))
			return false;
		throw new UnsupportedOperationException(method.getName());
	});

	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		ProfileService profiles = new ProfileService(Paths.get(args.length > 0 ? args[0] : "accounts.txt"));
		System.setProperty("mojang.api", profiles.start());
		StandInProxy proxy = new StandInProxy();
		ProxyServer.setInstance(proxy);
		proxy.pluginManager = new PluginManager(proxy);
		proxy.pluginManager.detectPlugins(new File("plugins"));
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		// Tasks that plug-ins scheduled to start at once run before the first line is read.
		proxy.executor.submit(() -> {}).get();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line; (line = in.readLine()) != null && !line.trim().equals("end");)
		{
			try
			{
				if(!line.isBlank())
					proxy.handle(line.trim(), profiles);
			} catch (RuntimeException e)
			{
				e.printStackTrace();
			}
		}
		for(Plugin plugin : proxy.pluginManager.getPlugins())
			plugin.onDisable();
		System.exit(0);
	}

	private void handle(String line, ProfileService profiles)
	{
		String[] words = line.split(" ");
		ProxiedPlayer player = words.length > 1 ? getPlayer(words[1]) : null;
		if(words[0].equals("join") && words.length > 1)
		{
			UUID uuid = profiles.getUUID(words[1]);
			if(uuid == null)
			{
				System.out.println("[" + words[1] + "] disconnected: no Minecraft account has this name");
				return;
			}
			Sender sender = new Sender(words[1], uuid, new HashSet<>(Arrays.asList(words).subList(2, words.length)));
			pluginManager.callEvent(new LoginEvent((PendingConnection) sender.as(PendingConnection.class), (event, error) -> {
				if(event.isCancelled())
					System.out.println("[" + words[1] + "] disconnected: " + text(event.getCancelReasonComponents()));
				else
				{
					players.put(words[1].toLowerCase(), (ProxiedPlayer) sender.as(ProxiedPlayer.class));
					System.out.println("[" + words[1] + "] is online, holding " + sender.permissions);
				}
			}));
		} else if(words[0].equals("chat") && player != null && words.length > 2 && words[2].startsWith("/"))
			pluginManager.dispatchCommand(player, line.substring(line.indexOf('/') + 1));
		else if(words[0].equals("quit") && player != null)
			players.remove(player.getName().toLowerCase());
		else if(!pluginManager.dispatchCommand(console, line))
			System.out.println("Unknown command: " + line);
	}

	private static String text(Object message)
	{
		String plain = message instanceof BaseComponent[] ? BaseComponent.toPlainText((BaseComponent[]) message)
				: message instanceof BaseComponent ? ((BaseComponent) message).toPlainText() : String.valueOf(message);
		return ChatColor.stripColor(plain);
	}

	/** The console, a pending connection or a player: name, UUID, permissions (null: all) and a screen. */
	private class Sender implements InvocationHandler
	{
		private final String name;
		private final UUID uuid;
		private final Set<String> permissions;

		Sender(String name, UUID uuid, Set<String> permissions)
		{
			this.name = name;
			this.uuid = uuid;
			this.permissions = permissions;
		}

		Object as(Class<?> type)
		{
			return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this);
		}

		@Override
		public Object invoke(Object self, Method method, Object[] args)
		{
			Object last = args == null ? null : args[args.length - 1];
			switch(method.getName())
			{
			case "getName":
			case "toString":
				return name;
			case "getUniqueId":
				return uuid;
			case "hasPermission":
				return permissions == null || permissions.contains(last);
			case "hashCode":
				return System.identityHashCode(self);
			case "equals":
				return self == last;
			case "sendMessage":
				System.out.println("[" + name + "] " + text(last));
				return null;
			case "disconnect":
				players.remove(name.toLowerCase());
				System.out.println("[" + name + "] disconnected: " + text(last));
				return null;
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		}
	}

	private final TaskScheduler scheduler = new TaskScheduler()
	{
		public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit)
		{
			ScheduledFuture<?> future = executor.scheduleAtFixedRate(task, delay, period, unit);
			return new ScheduledTask()
			{
				// Ids here are identity hash codes, not the running numbers the proxy's scheduler
				// hands out.
				public int getId() { return System.identityHashCode(this); }
				public Plugin getOwner() { return owner; }
				public Runnable getTask() { return task; }
				public void cancel() { future.cancel(false); }
			};
		}

		public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) { throw new UnsupportedOperationException(); }
		public ScheduledTask runAsync(Plugin owner, Runnable task) { throw new UnsupportedOperationException(); }
		public void cancel(int id) { throw new UnsupportedOperationException(); }
		public void cancel(ScheduledTask task) { throw new UnsupportedOperationException(); }
		public int cancel(Plugin plugin) { throw new UnsupportedOperationException(); }
		public Unsafe unsafe() { throw new UnsupportedOperationException(); }
	};

	public Logger getLogger() { return logger; }
	public PluginManager getPluginManager() { return pluginManager; }
	public TaskScheduler getScheduler() { return scheduler; }
	public CommandSender getConsole() { return console; }
	public Collection<ProxiedPlayer> getPlayers() { return players.values(); }
	public ProxiedPlayer getPlayer(String name) { return players.get(name.toLowerCase()); }
	public File getPluginsFolder() { return new File("plugins"); }
	public String getName() { throw new UnsupportedOperationException(); }
	public String getVersion() { throw new UnsupportedOperationException(); }
	public int getOnlineCount() { throw new UnsupportedOperationException(); }

	public String getTranslation(String name, Object... args) { throw new UnsupportedOperationException(); }
	public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
	public Map<String, ServerInfo> getServers() { throw new UnsupportedOperationException(); }
	public ServerInfo getServerInfo(String name) { throw new UnsupportedOperationException(); }
	public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
	public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
	public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
	public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
	public void stop() { throw new UnsupportedOperationException(); }
	public void stop(String reason) { throw new UnsupportedOperationException(); }
	public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
	public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
	public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
	public String getGameVersion() { throw new UnsupportedOperationException(); }
	public int getProtocolVersion() { throw new UnsupportedOperationException(); }
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
	public void broadcast(String message) { throw new UnsupportedOperationException(); }
	public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
	public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
	/**
	 * No command is ever disabled here, whereas the proxy returns the disabled commands from its
	 * config.
	 */
	public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
	public ProxyConfig getConfig() { return config; }
	public Collection<ProxiedPlayer> matchPlayer(String partName) { throw new UnsupportedOperationException(); }
	public Title createTitle() { throw new UnsupportedOperationException(); }
	public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
