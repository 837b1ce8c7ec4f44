/*
 * Proxy plugin entry point: enabling stores the singleton, has the shared DataHandler create its
 * file, opens the database connection and starts the MySQL countdown, then registers the ban,
 * unban and rewrite commands and the login listener. Disabling closes the database connection.
 */
package net.q4m.ban;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.q4m.ban.command.BanCommand;
import net.q4m.ban.command.RewriteCommand;
import net.q4m.ban.command.UnbanCommand;
import net.q4m.ban.data.DataHandler;
import net.q4m.ban.listener.LoginListener;
import net.q4m.ban.util.MySQL;
import net.q4m.ban.util.Text;

public class Main extends Plugin
{

	private static Main instance;

	/**
	 * Created when the class loads, so getDatahandler returns the same object before and after
	 * onEnable runs.
	 */
	private static DataHandler handler = new DataHandler();

	public void onEnable()
	{
		// Assigned before anything is registered, so getInstance is already set when commands or
		// the listener first run.
		instance = this;
		getDatahandler().createFile();
		MySQL.connectMySQL();
		MySQL.startCountdown();
		getProxy().getPluginManager().registerCommand(this, new BanCommand());
		getProxy().getPluginManager().registerCommand(this, new UnbanCommand());
		getProxy().getPluginManager().registerCommand(this, new RewriteCommand());
		getProxy().getPluginManager().registerListener(this, new LoginListener());
	}

	public void onDisable()
	{
		MySQL.disconnectMySQL();
	}

	public static Main getInstance()
	{
		return instance;
	}

	public static void log(String message)
	{
		ProxyServer.getInstance().getConsole().sendMessage(new Text(message).build());
	}

	public static DataHandler getDatahandler()
	{
		return handler;
	}
}
