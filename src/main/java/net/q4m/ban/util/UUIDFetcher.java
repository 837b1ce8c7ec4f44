package net.q4m.ban.util;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Asks Mojang's profile API for accounts; the system property mojang.api names another base
 * address. Both lookups give null when there is no such account or the service cannot be asked.
 */
public class UUIDFetcher {

	private static JsonObject getProfile(String path) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("mojang.api", "https://api.mojang.com") + path).openConnection();
			if(connection.getResponseCode() != 200)
				return null;
			try(InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
				return JsonParser.parseReader(reader).getAsJsonObject();
			}
		}catch (Exception e) {
			return null;
		}
	}

	public static UUID getUUID(String name) {
		JsonObject profile = getProfile("/users/profiles/minecraft/" + name);
		if(profile == null)
			return null;
		// The API gives the UUID as 32 hex digits without dashes.
		return UUID.fromString(profile.get("id").getAsString().replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5"));
	}

	public static String getName(UUID uuid) {
		JsonObject profile = getProfile("/user/profile/" + uuid.toString().replace("-", ""));
		return profile == null ? null : profile.get("name").getAsString();
	}
}
