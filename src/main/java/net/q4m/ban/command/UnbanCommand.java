/*
 * Handles /unban for holders of bansystem.command.unban and takes exactly one argument, the player
 * name. The name must resolve to a UUID and the player must currently be banned. Their activeBans
 * row is then deleted, notify holders are told and the sender gets a confirmation.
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

public class UnbanCommand extends Command
{

	public UnbanCommand()
	{
		super("unban");
	}

	public void execute(CommandSender sender, String[] args)
	{
		String executer = "Console";
		if(sender instanceof ProxiedPlayer)
			executer = sender.getName();
		if(sender.hasPermission("bansystem.command.unban"))
		{
			if(args.length == 1)
			{
				String banned = args[0];
				if(UUIDFetcher.getUUID(banned) != null)
				{
					BanAPI api = new BanAPI(banned);
					// Checking first sends error_notbanned rather than a success message when no
					// row exists.
					if(api.isPlayerBanned())
					{
						api.setBanner(executer);
						api.unbanPlayer();
						NotifyAPI.notifyUnban(executer, banned);
						sender.sendMessage(new Text(Data.unban_success).build());
					} else
					{
						sender.sendMessage(new Text(Data.prefix + Data.error_notbanned).build());
					}
				} else
				{
					sender.sendMessage(new Text(Data.prefix + Data.not_exist).build());
				}
			} else
			{
				sender.sendMessage(new Text(Data.prefix + Data.unban_syntax).build());
			}
		} else
		{
			sender.sendMessage(new Text(Data.prefix + Data.no_permission).build());
		}
	}

	/**
	 * Maps d, y, h, m or s, in any case, to the configured unit word, or to "" for anything else.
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
	 * Converts to minutes: days times 1440, years times 525600, hours times 60, seconds divided by
	 * 60 with truncation. Any other unit gives 0.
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
