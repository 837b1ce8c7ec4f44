/*
 * Handles /rewrite for holders of bansystem.command.rewrite. It takes the same two- and
 * four-argument forms as /ban, but the player must already be banned. rewriteBan replaces the
 * existing row with the new reason, duration and banner, plus a new ID. Notify holders then get
 * the rewrite notice and the sender gets a confirmation. A name that does not resolve, a player
 * who is not banned, a bad argument count or a missing permission each send their own error
 * message.
 */
package net.q4m.ban.command;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.q4m.ban.api.BanAPI;
import net.q4m.ban.api.NotifyAPI;
import net.q4m.ban.data.Data;
import net.q4m.ban.util.Text;
import net.q4m.ban.util.UUIDFetcher;

public class RewriteCommand extends Command
{

	public RewriteCommand()
	{
		super("rewrite");
	}

	public void execute(CommandSender sender, String[] args)
	{
		String executer = "Console";
		if(sender instanceof ProxiedPlayer)
			executer = sender.getName();
		if(sender.hasPermission("bansystem.command.rewrite"))
		{
			if(args.length == 2)
			{
				String banned = args[0];
				String reason = args[1];
				// -1 marks the new ban as permanent, the same way /ban does.
				int minutes = -1;
				if(UUIDFetcher.getUUID(banned) != null)
				{
					BanAPI api = new BanAPI(banned);
					if(api.isPlayerBanned())
					{
						api.setBanner(executer);
						api.rewriteBan(reason, minutes, Data.banned_permanent);
						// getID runs after rewriteBan, so the notice shows the newly generated ID
						// rather than the old one.
						NotifyAPI.notifyRewrite(executer, banned, api.getID(), Data.banned_permanent, reason);
						sender.sendMessage(new Text(Data.rewrite_success).build());
					} else
					{
						sender.sendMessage(new Text(Data.prefix + Data.error_notbanned).build());
					}
				} else
				{
					sender.sendMessage(new Text(Data.prefix + Data.not_exist).build());
				}
			} else if(args.length == 4)
			{
				try
				{
					String banned = args[0];
					String reason = args[1];
					int amount = Integer.parseInt(args[2]);
					// The conversion is the same as in BanCommand, e.g. "3 h" gives 180 minutes
					// with display text "3" plus Data.hours.
					int minutes = calculateTime(amount, args[3]);
					if(UUIDFetcher.getUUID(banned) != null)
					{
						BanAPI api = new BanAPI(banned);
						if(api.isPlayerBanned())
						{
							api.setBanner(executer);
							api.rewriteBan(reason, minutes, amount + getTimestamp(args[3]));
							NotifyAPI.notifyRewrite(executer, banned, api.getID(), amount + getTimestamp(args[3]), reason);
							sender.sendMessage(new Text(Data.rewrite_success).build());
						} else
						{
							sender.sendMessage(new Text(Data.prefix + Data.error_notbanned).build());
						}
					} else
					{
						sender.sendMessage(new Text(Data.prefix + Data.not_exist).build());
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					sender.sendMessage(new Text(Data.prefix + Data.error).build());
				}
			} else
			{
				sender.sendMessage(new Text(Data.prefix + Data.rewrite_syntax).build());
			}
		} else
		{
			sender.sendMessage(new Text(Data.prefix + Data.no_permission).build());
		}
	}

	public String getTimestamp(String stamp)
	{
		if(stamp.equalsIgnoreCase("d"))
			return Data.days;
		else if(stamp.equalsIgnoreCase("y"))
			return Data.years;
		else if(stamp.equalsIgnoreCase("h"))
			return Data.hours;
		else if(stamp.equalsIgnoreCase("m"))
			return Data.minutes;
		else if(stamp.equalsIgnoreCase("s"))
			return Data.seconds;
		return "";
	}

	/**
	 * An unknown unit yields 0 minutes while getTimestamp yields "". Seconds below 60 also become
	 * 0 minutes.
	 */
	public int calculateTime(int value, String unit)
	{
		if(unit.equalsIgnoreCase("d"))
			return value * 1440;
		else if(unit.equalsIgnoreCase("y"))
			return value * 525600;
		else if(unit.equalsIgnoreCase("h"))
			return value * 60;
		else if(unit.equalsIgnoreCase("m"))
			return value;
		else if(unit.equalsIgnoreCase("s"))
			return value / 60;
		return 0;
	}
}
