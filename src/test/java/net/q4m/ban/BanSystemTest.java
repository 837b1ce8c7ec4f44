package net.q4m.ban;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the built plug-in jar on the stand-in proxy from stubs/, against the MariaDB of
 * scripts/mariadb.sh, and reads what the console and the players are sent and the activeBans rows.
 */
class BanSystemTest
{

	private static final String STEVE = "8667ba71-b85a-4004-af54-457a9734eed7";
	private static final String ALEX = "6ab43178-89fd-4905-97f6-0f67d9d76fd9";
	private static final String MAX = "3b2f5ad4-1c7e-4a1b-9d2e-5f0c8e7a6b41";
	private static final String LENA = "c9e1d2f3-4a5b-4c6d-8e7f-9a0b1c2d3e4f";

	/**
	 * JUnit gives each test a new empty folder, so the first run of every test writes config.yml
	 * afresh.
	 */
	@TempDir
	Path dir;

	@BeforeEach
	void setUp() throws Exception
	{
		Files.createDirectories(dir.resolve("plugins"));
		// The proxy loads plug-ins from ./plugins relative to its working directory, which run
		// sets to dir; the jar must have been built before the tests run.
		Files.copy(Paths.get("target/BanSystem.jar"), dir.resolve("plugins/BanSystem.jar"));
		try(Connection connection = connect())
		{
			// Without this drop, a ban left by an earlier test would make the next ban of the same
			// player fail as already banned; the plug-in creates the table again on start.
			connection.createStatement().execute("DROP TABLE IF EXISTS activeBans");
		}
	}

	/** Starts the stand-in proxy in dir, types the lines and "end", and gives all it printed. */
	private String run(String... lines) throws Exception
	{
		File out = dir.resolve("out.txt").toFile();
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-jar",
				Paths.get("stubs/target/standin-proxy.jar").toAbsolutePath().toString(), Paths.get("stubs/accounts.txt").toAbsolutePath().toString())
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out).start();
		try(Writer in = new OutputStreamWriter(process.getOutputStream(), UTF_8))
		{
			// Closing the writer right after this ends the proxy's input, and "end" makes it
			// disable the plug-in, whose closing message the first test checks.
			in.write(String.join("\n", lines) + "\nend\n");
		}
		// A hung proxy is killed after 60 seconds; the output so far is still returned, so the
		// failing assertion shows it.
		if(!process.waitFor(60, TimeUnit.SECONDS))
			process.destroyForcibly();
		return Files.readString(out.toPath(), UTF_8);
	}

	private static Connection connect() throws Exception
	{
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/bansystem", "root", "changeme");
	}

	/** The player's activeBans row by column name, or null when there is none. */
	private static Map<String, String> row(String uuid) throws Exception
	{
		try(Connection connection = connect(); PreparedStatement statement = connection.prepareStatement("SELECT * FROM activeBans WHERE UUID=?"))
		{
			statement.setString(1, uuid);
			ResultSet result = statement.executeQuery();
			if(!result.next())
				return null;
			Map<String, String> row = new HashMap<>();
			// Values are read as strings, so numbers are compared as text such as "-1"; keys are
			// the column names as the driver reports them.
			for(int i = 1; i <= result.getMetaData().getColumnCount(); i++)
				row.put(result.getMetaData().getColumnName(i), result.getString(i));
			return row;
		}
	}

	private static void assertPrinted(String out, String... expected)
	{
		for(String text : expected)
			assertTrue(out.contains(text), () -> "missing: " + text + "\nin:\n" + out);
	}

	@Test
	void startWritesConfigConnectsCreatesTableAndUsesEditedMessages() throws Exception
	{
		// With no lines only "end" is sent, so the plug-in is just enabled and then disabled.
		String out = run();
		assertPrinted(out, "[CONSOLE] Verbindung zur Datenbank wurde erfolgreich hergestellt", "[CONSOLE] Verbindung zur Datenbank wurde erfolgreich geschlossen");
		Path config = dir.resolve("plugins/BanSystem/config.yml");
		String yaml = Files.readString(config, UTF_8);
		assertPrinted(yaml, "host: 127.0.0.1", "database: bansystem", "password: changeme", "Bann wurde erstellt.", "Dieser Spieler ist nicht gebannt.");
		try(Connection connection = connect())
		{
			// MySQL reports databases as catalogs, so this checks that the plug-in created the
			// table in bansystem.
			assertTrue(connection.getMetaData().getTables("bansystem", null, "activeBans", null).next());
		}
		// Editing the written config and starting again shows that messages are read from
		// config.yml on start and that the edited file is not overwritten.
		Files.writeString(config, yaml.replace("Bann wurde erstellt.", "Erledigt."), UTF_8);
		assertPrinted(run("ban Steve Hacking"), "[CONSOLE] Erledigt.");
	}

	@Test
	void permanentBanIsStoredNotifiedAndKicks() throws Exception
	{
		String out = run("join Max bansystem.notify", "join Steve", "ban Steve Hacking");
		Map<String, String> row = row(STEVE);
		// A ban without a time is permanent, stored as -1 minutes; HOWLONG keeps the colour code
		// that the printed messages lose.
		assertEquals("-1", row.get("MINUTES"));
		assertEquals("§4PERMANENT", row.get("HOWLONG"));
		assertEquals("Hacking", row.get("REASON"));
		assertEquals("Console", row.get("BANNER"));
		String id = row.get("ID");
		assertTrue(id.matches("[A-Za-z0-9]{10}"), id);
		assertPrinted(out, "[CONSOLE] Bann wurde erstellt.", "[Max] [✦] Steve wurde von Console gebannt!", "[Max] [✦] Hacking [" + id + "] | Dauer: PERMANENT",
				"[Steve] disconnected: Du wurdest PERMANENT vom Netzwerk bebannt.\nGrund: Hacking [" + id + "]");
		// Steve joined without bansystem.notify, so only Max gets the notice.
		assertFalse(out.contains("[Steve] [✦]"), out);
	}

	@Test
	void timedBanTakesMinutesFromTheUnit() throws Exception
	{
		// 2 h must give 120 minutes and 90 s one minute, the remainder dropped; a count that is
		// not a number bans nobody and reports an error.
		String out = run("ban Steve Spam 2 h", "ban Alex Spam 90 s", "ban Max Spam zwei h");
		Map<String, String> steve = row(STEVE);
		assertEquals("120", steve.get("MINUTES"));
		assertEquals("2Stunden", steve.get("HOWLONG"));
		assertEquals("1", row(ALEX).get("MINUTES"));
		assertNull(row(MAX));
		assertPrinted(out, "[CONSOLE] [✦] Ein Fehler ist aufgetreten");
	}

	@Test
	void banRefusesBannedUnknownWrongSyntaxAndUnpermitted() throws Exception
	{
		// The second ban of Steve must be refused and leave the first reason; "ban Steve" lacks a
		// reason, and Lena joined without bansystem.command.ban.
		String out = run("ban Steve Hacking", "ban Steve Spam", "ban Nobody Spam", "ban Steve", "join Lena", "chat Lena /ban Alex Spam",
				"join Max bansystem.command.ban bansystem.notify", "chat Max /ban Alex Griefing");
		assertEquals("Hacking", row(STEVE).get("REASON"));
		assertPrinted(out, "[CONSOLE] [✦] Dieser Spieler ist bereits gebannt.", "[CONSOLE] [✦] Dieser Spieler exisitert nicht.",
				"[CONSOLE] [✦] Bitte nutze /ban <Player> <Reason> (Integer) (Einheit)", "[Lena] [✦] Du hast keine Berechtigung dies zu tun.",
				"[Max] Bann wurde erstellt.", "[Max] [✦] Alex wurde von Max gebannt!");
		Map<String, String> alex = row(ALEX);
		assertEquals("Griefing", alex.get("REASON"));
		// A player who bans is stored by UUID, while the console is stored as the word Console.
		assertEquals(MAX, alex.get("BANNER"));
	}

	@Test
	void unbanDeletesTheBan() throws Exception
	{
		String out = run("ban Steve Hacking", "join Max bansystem.notify", "unban Steve", "unban Steve");
		assertNull(row(STEVE));
		assertPrinted(out, "[CONSOLE] Bann wurde aufgehoben.", "[Max] [✦] Steve wurde von Console entbannt!", "[CONSOLE] [✦] Dieser Spieler ist nicht gebannt.");
	}

	@Test
	void rewriteReplacesTheBan() throws Exception
	{
		// The first run only creates the ban; the second starts the proxy again against the same
		// table.
		run("ban Steve Hacking");
		String oldId = row(STEVE).get("ID");
		String out = run("join Max bansystem.notify", "rewrite Steve Spam 3 d", "rewrite Alex Spam");
		Map<String, String> row = row(STEVE);
		assertEquals("Spam", row.get("REASON"));
		// 3 d gives 3 × 24 × 60 = 4320 minutes, and the rewrite also draws a new ID.
		assertEquals("4320", row.get("MINUTES"));
		assertEquals("3Tage", row.get("HOWLONG"));
		assertNotEquals(oldId, row.get("ID"));
		assertPrinted(out, "[CONSOLE] Bann wurde überschrieben.", "[Max] [✦] Der Bann von Steve wurde von Console überschrieben!",
				"[Max] [✦] Spam [" + row.get("ID") + "] | Dauer: 3Tage", "[CONSOLE] [✦] Dieser Spieler ist nicht gebannt.");
		// Rewriting a player who is not banned must not create a ban.
		assertNull(row(ALEX));
	}

	@Test
	void loginRefusesBannedPlayersAndLiftsRunOutBans() throws Exception
	{
		// Steve and Alex stay banned and are refused at login; the 30 s ban of Max counts as 0
		// minutes, so his login lifts it and he gets in.
		String out = run("ban Steve Hacking", "ban Alex Spam 2 h", "ban Max Spam 30 s", "join Steve", "join Alex", "join Max", "join Lena");
		// For a 2 h ban the remaining time reads 0d 2h 0m.
		assertPrinted(out, "[Steve] disconnected: Du wurdest PERMANENT vom Netzwerk bebannt.\nGrund: Hacking [" + row(STEVE).get("ID") + "]",
				"[Alex] disconnected: Du wurdest 2Stunden vom Netzwerk bebannt.\nGrund: Spam [" + row(ALEX).get("ID") + "]\n\nVerbleibende Zeit: 0d 2h 0m",
				"[Max] is online", "[Lena] is online");
		assertNull(row(MAX));
	}

	@Test
	void countdownTakesAMinuteOffRunningBansOnly() throws Exception
	{
		run("ban Steve Spam 5 m", "ban Alex Hacking", "ban Lena Spam 30 s");
		// A restart runs the minute task at once.
		run();
		// The first run also ran the task at start, but before any ban existed, so the 5-minute
		// ban loses exactly one minute; a permanent ban stays at -1 and a ban already at 0 stays
		// at 0.
		assertEquals("4", row(STEVE).get("MINUTES"));
		assertEquals("-1", row(ALEX).get("MINUTES"));
		assertEquals("0", row(LENA).get("MINUTES"));
	}
}
