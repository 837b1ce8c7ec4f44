/*
 * Sends ban, unban and rewrite notices to every online player who has bansystem.notify. Each
 * notice is a title line and a content line, both prefixed with Data.prefix and filled in by
 * transform. transformBanmessage builds the text shown to a banned player from that player's
 * activeBans row.
 */
package net.q4m.ban.api;

import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.q4m.ban.data.Data;
import net.q4m.ban.util.Text;
import net.q4m.ban.util.UUIDFetcher;

public class NotifyAPI
{

	public static void notifyBan(String banner, String banned, String id, String time, String reason)
	{
		for(ProxiedPlayer all : ProxyServer.getInstance().getPlayers())
		{
			if(all.hasPermission("bansystem.notify"))
			{
				all.sendMessage(new Text(Data.prefix + transform(Data.bannotificationtitle, banner, banned, id, time, reason)).build());
				all.sendMessage(new Text(Data.prefix + transform(Data.bannotificationcontent, banner, banned, id, time, reason)).build());
			}
		}
	}

	public static void notifyUnban(String banner, String banned)
	{
		for(ProxiedPlayer all : ProxyServer.getInstance().getPlayers())
		{
			if(all.hasPermission("bansystem.notify"))
			{
				// Unban notices have no ID, time or reason, so empty strings fill those
				// placeholders.
				all.sendMessage(new Text(Data.prefix + transform(Data.unbannotificationtitle, banner, banned, "", "", "")).build());
				all.sendMessage(new Text(Data.prefix + transform(Data.unbannotificationcontent, banner, banned, "", "", "")).build());
			}
		}
	}

	public static void notifyRewrite(String banner, String banned, String id, String time, String reason)
	{
		for(ProxiedPlayer all : ProxyServer.getInstance().getPlayers())
		{
			if(all.hasPermission("bansystem.notify"))
			{
				all.sendMessage(new Text(Data.prefix + transform(Data.rewritenotificationtitle, banner, banned, id, time, reason)).build());
				all.sendMessage(new Text(Data.prefix + transform(Data.rewritenotificationcontent, banner, banned, id, time, reason)).build());
			}
		}
	}

	/**
	 * Placeholders are replaced in order with String.replace, which throws a NullPointerException
	 * if any replacement value is null.
	 */
	public static String transform(String string, String banner, String banned, String id, String time, String reason)
	{
		return string.replace("%PLAYER%", banned).replace("%BANNER%", banner).replace("%ID%", id).replace("%TIME%", time).replace("%REASON%", reason);
	}

	/**
	 * Turns the UUID into a name so BanAPI can resolve it back. A stored minute count of 0 or more
	 * selects banned_message_nonperm. A negative count, such as the -1 the commands store for
	 * permanent bans, selects banned_message. Each getter runs its own query.
	 */
	public static String transformBanmessage(UUID uuid)
	{
		BanAPI api = new BanAPI(UUIDFetcher.getName(uuid));
		if(api.getMinutes() >= 0)
			return Data.banned_message_nonperm.replace("%ID%", api.getID()).replace("%REASON%", api.getReason()).replace("%HOWLONG%", api.getHowlong()).replace("%TIME%", api.getRemainingTime());
		else
			return Data.banned_message.replace("%ID%", api.getID()).replace("%REASON%", api.getReason()).replace("%HOWLONG%", api.getHowlong()).replace("%TIME%", api.getRemainingTime());
	}
}
