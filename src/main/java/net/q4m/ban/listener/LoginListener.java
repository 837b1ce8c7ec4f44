/*
 * Checks each login against the ban data. If the player's ban has no minutes left, the ban is
 * lifted and the login goes ahead. Otherwise the login is cancelled and the formatted ban screen
 * is shown.
 */
package net.q4m.ban.listener;

import java.util.UUID;

import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.q4m.ban.api.BanAPI;
import net.q4m.ban.api.NotifyAPI;
import net.q4m.ban.util.Text;
import net.q4m.ban.util.UUIDFetcher;

public class LoginListener implements Listener {

	@EventHandler
	public void onLogin(LoginEvent event) {
		UUID uuid = event.getConnection().getUniqueId();
		// A login with no unique id skips the check and is let through.
		if(uuid != null) {
			BanAPI api = new BanAPI(UUIDFetcher.getName(uuid));
			if(api.isPlayerBanned()) {
				// The countdown in MySQL.startCountdown stops decreasing at zero, so a ban that
				// has reached 0 is removed on the next login, not while the player is away.
				if(api.getMinutes() == 0) {
					api.unbanPlayer();
				}else {
					event.setCancelled(true);
					event.setCancelReason(new Text(NotifyAPI.transformBanmessage(uuid)).build());
				}
			}
		}
	}
	
}
