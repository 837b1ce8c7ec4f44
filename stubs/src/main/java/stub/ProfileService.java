/*
 * Stand-in for Mojang's profile API (not the real service, which cannot be reached here): a small
 * HTTP server on 127.0.0.1 that answers its two lookups from an account list, one "<name> <uuid>"
 * a line.
 */
package stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ProfileService
{

	private final Map<String, UUID> accounts = new LinkedHashMap<>();

	public ProfileService(Path file) throws IOException
	{
		for(String line : Files.readAllLines(file))
		{
			String[] parts = line.trim().split("\\s+");
			if(parts.length == 2)
				accounts.put(parts[0], UUID.fromString(parts[1]));
		}
	}

	/** The account's UUID, names matching in any case; null when there is none. */
	public UUID getUUID(String name)
	{
		String found = find(name, false);
		return found == null ? null : accounts.get(found);
	}

	/** The account's name as listed, for a name in any case or a UUID without dashes. */
	private String find(String key, boolean byId)
	{
		for(Map.Entry<String, UUID> account : accounts.entrySet())
			if(byId ? account.getValue().toString().replace("-", "").equalsIgnoreCase(key) : account.getKey().equalsIgnoreCase(key))
				return account.getKey();
		return null;
	}

	/** Starts the server on a free loopback port and gives its base address. */
	public String start() throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/users/profiles/minecraft/", exchange -> answer(exchange, false));
		server.createContext("/user/profile/", exchange -> answer(exchange, true));
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void answer(HttpExchange exchange, boolean byId) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String name = find(path.substring(path.lastIndexOf('/') + 1), byId);
		if(name == null)
		{
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
			return;
		}
		JsonObject profile = new JsonObject();
		profile.addProperty("id", accounts.get(name).toString().replace("-", ""));
		profile.addProperty("name", name);
		byte[] body = profile.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try(OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
