/*
 * Wraps one player name and reads or changes that player's row in the activeBans table. Each call
 * resolves the name to a UUID through UUIDFetcher again and uses that UUID as the row key.
 * banPlayer inserts a row with a fresh random ID and kicks the player if they are online.
 * rewriteBan deletes the row and then inserts a new one, so the stored ID changes. setBanner must
 * be called before banPlayer.
 */
package net.q4m.ban.api;

import java.security.SecureRandom;

import net.md_5.bungee.api.ProxyServer;
import net.q4m.ban.util.MySQL;
import net.q4m.ban.util.Text;
import net.q4m.ban.util.UUIDFetcher;

public class BanAPI
{

	private String player;
	private String banner;

	public BanAPI(String player)
	{
		this.player = player;
	}

	public void setBanner(String banner)
	{
		this.banner = banner;
	}

	public String getBanner()
	{
		return banner;
	}

	public String getPlayer()
	{
		return player;
	}


	public String getID()
	{
		return MySQL.getString("ID", "activeBans", "UUID", UUIDFetcher.getUUID(getPlayer()).toString());
	}

	public int getMinutes()
	{
		return MySQL.getInteger("MINUTES", "activeBans", "UUID", UUIDFetcher.getUUID(getPlayer()).toString());
	}

	public boolean isPlayerBanned()
	{
		return MySQL.isInMySQL("activeBans", "UUID", UUIDFetcher.getUUID(getPlayer()).toString());
	}

	public String getReason()
	{
		return MySQL.getString("REASON", "activeBans", "UUID", UUIDFetcher.getUUID(getPlayer()).toString());
	}

	/**
	 * Splits the stored minutes into days, hours and minutes, e.g. 1500 gives 1 day, 60 remaining
	 * minutes as 1 hour and 0 minutes, shown as "1d 1h 0m".
	 */
	public String getRemainingTime()
	{
		int minutes = MySQL.getInteger("MINUTES", "activeBans", "UUID", UUIDFetcher.getUUID(getPlayer()).toString());
		int d = minutes / 1440;
		int h = (minutes % 1440) / 60;
		int m = minutes % 1440 % 60;
		return d + "d " + h + "h " + m + "m";
	}

	public String getHowlong()
	{
		return MySQL.getString("HOWLONG", "activeBans", "UUID", UUIDFetcher.getUUID(getPlayer()).toString());
	}

	public void banPlayer(String reason, int minutes, String howlong)
	{
		String banner = getBanner();
		// A banner of "Console" is stored as that literal text, and any other banner as its UUID.
		// A null banner throws a NullPointerException here.
		if(!getBanner().equalsIgnoreCase("Console"))
			banner = UUIDFetcher.getUUID(getBanner()).toString();

		// escape the user-supplied reason for use inside a quoted SQL literal
		String safeReason = reason == null ? null : reason.replace("\\", "\\\\").replace("'", "''");
		MySQL.update("INSERT INTO activeBans (UUID, ID, HOWLONG, MINUTES, REASON, BANNER) VALUES ('" + UUIDFetcher.getUUID(getPlayer()).toString() + "','" + generateID() + "','" + howlong + "','" + minutes + "','" + safeReason + "','" + banner + "')");
		// The disconnect text is read back from the row inserted just above, so the insert has to
		// come first.
		if(ProxyServer.getInstance().getPlayer(getPlayer()) != null)
			ProxyServer.getInstance().getPlayer(getPlayer()).disconnect(new Text(NotifyAPI.transformBanmessage(UUIDFetcher.getUUID(getPlayer()))).build());
	}

	public void unbanPlayer()
	{
		MySQL.update("DELETE FROM activeBans WHERE UUID='" + UUIDFetcher.getUUID(getPlayer()).toString() + "'");
	}

	public void rewriteBan(String reason, int minutes, String howlong)
	{
		// Deleting first leaves at most one row for this UUID before banPlayer inserts the
		// replacement with a new ID.
		unbanPlayer();
		banPlayer(reason, minutes, howlong);
	}

	/**
	 * Builds 10 characters, each picked from the 62 lower-case, upper-case and digit characters.
	 * This method does not check whether the ID already exists.
	 */
	public static String generateID()
	{
		SecureRandom random = new SecureRandom();
		String charLower = "abcdefghijklmnopqrstuvwxyz";
		String charUpper = charLower.toUpperCase();
		String charNumber = "0123456789";
		String charData = charLower + charUpper + charNumber;
		StringBuilder stringBuilder = new StringBuilder(10);
		for (int i = 0; i < 10; i++)
		{
			int randomValueAt = random.nextInt(charData.length());
			char randomChar = charData.charAt(randomValueAt);
			stringBuilder.append(randomChar);
		}
		return stringBuilder.toString();
	}
}
