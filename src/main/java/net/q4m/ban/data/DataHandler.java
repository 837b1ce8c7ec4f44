/*
 * Creates config.yml with default MySQL settings and German message texts on first start, then
 * loads the file on every call and copies its values into the static fields of Data and MySQL.
 * createFile must run before anything reads those fields or opens the database, since
 * MySQL.connectMySQL builds its URL from the values set here. The file handle is kept in a field
 * so getFile can hand it out afterwards.
 */
package net.q4m.ban.data;

import java.io.File;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.q4m.ban.Main;
import net.q4m.ban.util.MySQL;

public class DataHandler {

	/**
	 * Set only by createFile, so getFile returns null before the first call.
	 */
	private File config;
	
	/**
	 * Each call reloads the file and overwrites every Data and MySQL field, so calling it again
	 * picks up edits made to config.yml.
	 */
	public void createFile() {
		this.config = new File(Main.getInstance().getDataFolder(), "config.yml");
		// The plugin folder may not exist on first start, and createNewFile below would fail
		// without it.
		if(!Main.getInstance().getDataFolder().exists()) {
			Main.getInstance().getDataFolder().mkdirs();
		}
		// Defaults are written only when the file is missing, so an existing file is never reset,
		// and keys missing from it are not added back.
		if(!this.config.exists()) {
			try {
				this.config.createNewFile();
				// Loads the empty file that was just created, giving a blank Configuration to
				// fill.
				Configuration configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(this.config);
				configuration.set("mysql.host", "127.0.0.1");
				configuration.set("mysql.port", "3306");
				configuration.set("mysql.database", "bansystem");
				configuration.set("mysql.username", "root");
				configuration.set("mysql.password", "changeme");
				// Texts use '&' colour codes, which are turned into '§' when loaded below;
				// %PLAYER%, %BANNER%, %REASON%, %ID%, %TIME% and %HOWLONG% are left in the text
				// for other code to fill in.
				configuration.set("messages.prefix", "&8[&c✦&8] &3");
				configuration.set("messages.timestamp.seconds", "Sekunden");
				configuration.set("messages.ban.syntax", "&cBitte nutze /ban <Player> <Reason> (Integer) (Einheit)");
				configuration.set("messages.unban.syntax", "&cBitte nutze /unban <Player>");
				configuration.set("messages.rewrite.syntax", "&cBitte nutze /rewrite <Player> <Reason> (Integer) (Einheit)");
				configuration.set("messages.error", "&cEin Fehler ist aufgetreten");
				configuration.set("messages.timestamp.minutes", "Minuten");
				configuration.set("messages.timestamp.days", "Tage");
				configuration.set("messages.timestamp.hours", "Stunden");
				configuration.set("messages.timestamp.years", "Jahre");
				configuration.set("messages.ban.command.no_permission", "&cDu hast keine Berechtigung dies zu tun.");
				configuration.set("messages.ban.command.not_exists", "&cDieser Spieler exisitert nicht.");
				configuration.set("messages.ban.notification.title", "&a%PLAYER% &3wurde von §c%BANNER% &3gebannt§c!");
				configuration.set("messages.ban.notification.content", "&3%REASON% [%ID%] &c| &3Dauer&8: &c%TIME%");
				configuration.set("messages.unban.notification.title", "&a%PLAYER% &3wurde von §c%BANNER% &3entbannt§c!");
				configuration.set("messages.unban.success", "&aBann wurde aufgehoben.");
				configuration.set("messages.ban.success", "&aBann wurde erstellt.");
				configuration.set("messages.rewrite.success", "&aBann wurde überschrieben.");
				configuration.set("messages.fehler.notbanned", "&cDieser Spieler ist nicht gebannt.");
				configuration.set("messages.fehler.banned", "&cDieser Spieler ist bereits gebannt.");
				configuration.set("messages.rewrite.notification.title", "Der Bann von &a%PLAYER% &3wurde von §c%BANNER% &3überschrieben§c!");
				configuration.set("messages.rewrite.notification.content", "&3%REASON% [%ID%] &c| &3Dauer&8: &c%TIME%");
				// The %n markers become real line breaks when loaded, so the ban screen spans
				// several lines.
				configuration.set("messages.ban.screen", "&cDu wurdest &e%HOWLONG% &cvom Netzwerk bebannt.%n" + "&3Grund&8: &c%REASON% [%ID%]%n%n" + "&aDu kannst auf &ewww.banappeal.example &aeinen Entbannungsantrag stellen.");
				configuration.set("messages.ban.screennonperm", "&cDu wurdest &e%HOWLONG% &cvom Netzwerk bebannt.%n" + "&3Grund&8: &c%REASON% [%ID%]%n%n" + "&3Verbleibende Zeit&8: &e%TIME%%n%n" + "&aDu kannst auf &ewww.banappeal.example &aeinen Entbannungsantrag stellen.");
				configuration.set("messages.ban.permanent", "&4PERMANENT");
				// If anything in this block throws, the trace is printed and the load below still
				// runs against whatever the file holds.
				saveConfig(configuration, this.config);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Loads the file on every call, whether or not the defaults were just written.
		try {
			Configuration configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(this.config);
			// Writes the loaded configuration straight back, so the file ends up in the YAML
			// provider's own formatting.
			saveConfig(configuration, this.config);
			// replace swaps every '&' for '§', so "&cBitte" becomes "§cBitte"; a literal ampersand
			// in a message is converted as well.
			Data.unban_syntax = (configuration.getString("messages.unban.syntax").replace("&", "§"));
			Data.rewrite_syntax = (configuration.getString("messages.rewrite.syntax").replace("&", "§"));
			// The two ban screens are the only texts whose %n markers are turned into line breaks.
			Data.banned_message_nonperm = (configuration.getString("messages.ban.screennonperm").replace("&", "§").replace("%n", "\n"));
			Data.ban_syntax = (configuration.getString("messages.ban.syntax").replace("&", "§"));
			Data.error = (configuration.getString("messages.error").replace("&", "§"));
			Data.seconds = (configuration.getString("messages.timestamp.seconds").replace("&", "§"));
			Data.hours = (configuration.getString("messages.timestamp.hours").replace("&", "§"));
			Data.days = (configuration.getString("messages.timestamp.days").replace("&", "§"));
			Data.years = (configuration.getString("messages.timestamp.years").replace("&", "§"));
			Data.minutes = (configuration.getString("messages.timestamp.minutes").replace("&", "§"));
			Data.error_banned = (configuration.getString("messages.fehler.banned").replace("&", "§"));
			Data.error_notbanned = (configuration.getString("messages.fehler.notbanned").replace("&", "§"));
			Data.rewrite_success = (configuration.getString("messages.rewrite.success").replace("&", "§"));
			Data.ban_success = (configuration.getString("messages.ban.success").replace("&", "§"));
			Data.unban_success = (configuration.getString("messages.unban.success").replace("&", "§"));
			Data.prefix = (configuration.getString("messages.prefix").replace("&", "§"));
			Data.no_permission = (configuration.getString("messages.ban.command.no_permission").replace("&", "§"));
			Data.not_exist = (configuration.getString("messages.ban.command.not_exists").replace("&", "§"));
			Data.bannotificationtitle = (configuration.getString("messages.ban.notification.title").replace("&", "§"));
			Data.bannotificationcontent = (configuration.getString("messages.ban.notification.content").replace("&", "§"));
			Data.rewritenotificationcontent = (configuration.getString("messages.rewrite.notification.content").replace("&", "§"));
			Data.rewritenotificationtitle = (configuration.getString("messages.rewrite.notification.title").replace("&", "§"));
			Data.unbannotificationcontent = (configuration.getString("messages.unban.notification.content").replace("&", "§"));
			Data.unbannotificationtitle = (configuration.getString("messages.unban.notification.title").replace("&", "§"));
			Data.banned_permanent = (configuration.getString("messages.ban.permanent").replace("&", "§"));
			Data.banned_message = (configuration.getString("messages.ban.screen").replace("&", "§").replace("%n", "\n"));
			// The MySQL values are read as plain strings, without colour replacement, and are only
			// used later when connectMySQL runs.
			MySQL.host = configuration.getString("mysql.host");
			MySQL.port = configuration.getString("mysql.port");
			MySQL.database = configuration.getString("mysql.database");
			MySQL.password = configuration.getString("mysql.password");
			MySQL.username = configuration.getString("mysql.username");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public File getFile() {
		return this.config;
	}

	/**
	 * Any exception during saving is swallowed, so a failed write gives no sign.
	 */
	public void saveConfig(Configuration config, File file) {
		try {
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);
		}catch (Exception e) {}
	}
	
}
