/*
 * Handles /ban for holders of bansystem.command.ban. Two arguments give a permanent ban, stored as
 * -1 minutes. Four arguments give a temporary ban of an amount and a unit letter. The reason is a
 * single argument, so it cannot contain spaces. The name must resolve to a UUID and must not
 * already be banned. The sender is then recorded as banner (or "Console"), the ban is stored,
 * notify holders are told and the sender gets a confirmation.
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

public class BanCommand extends Command
{

	public BanCommand()
	{
		super("ban");
	}

	public void execute(CommandSender sender, String[] args)
	{
		String executer = "Console";
		if(sender instanceof ProxiedPlayer)
			executer = sender.getName();
		if(sender.hasPermission("bansystem.command.ban"))
		{
			if(args.length == 2)
			{
				String banned = args[0];
				String reason = args[1];
				// -1 marks a permanent ban, which makes transformBanmessage choose the permanent
				// message.
				int minutes = -1;
				if(UUIDFetcher.getUUID(banned) != null)
				{
					BanAPI api = new BanAPI(banned);
					if(!api.isPlayerBanned())
					{
						api.setBanner(executer);
						api.banPlayer(reason, minutes, Data.banned_permanent);
						// The ID is read back from the row just inserted, because banPlayer does
						// not return it.
						NotifyAPI.notifyBan(executer, banned, api.getID(), Data.banned_permanent, reason);
						sender.sendMessage(new Text(Data.ban_success).build());
					} else
					{
						sender.sendMessage(new Text(Data.prefix + Data.error_banned).build());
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
					// For example "2 d" gives 2880 minutes, and the stored duration text is "2"
					// followed by Data.days.
					int minutes = calculateTime(amount, args[3]);
					if(UUIDFetcher.getUUID(banned) != null)
					{
						BanAPI api = new BanAPI(banned);
						if(!api.isPlayerBanned())
						{
							api.setBanner(executer);
							api.banPlayer(reason, minutes, amount + getTimestamp(args[3]));
							NotifyAPI.notifyBan(executer, banned, api.getID(), amount + getTimestamp(args[3]), reason);
							sender.sendMessage(new Text(Data.ban_success).build());
						} else
						{
							sender.sendMessage(new Text(Data.prefix + Data.error_banned).build());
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
				sender.sendMessage(new Text(Data.prefix + Data.ban_syntax).build());
			}
		} else
		{
			sender.sendMessage(new Text(Data.prefix + Data.no_permission).build());
		}
	}

	/**
	 * Maps the unit letter, in any case, to its configured display word. Any other letter gives
	 * "", leaving only the number.
	 */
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
	 * A year counts as 365 days (525600 minutes). Seconds are divided by 60 with truncation, so 90
	 * s gives 1 and 30 s gives 0. An unknown unit gives 0 minutes. int multiplication wraps
	 * around, e.g. 4086 y exceeds the int range.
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
