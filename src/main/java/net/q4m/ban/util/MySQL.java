/*
 * Keeps one shared JDBC connection in a static field and offers query helpers that read or update
 * tables through it. Host, port, database and credentials are static fields that must be set, as
 * DataHandler.createFile does, before connectMySQL runs. startCountdown schedules a task that runs
 * every minute, creates the activeBans table if needed and lowers each positive MINUTES value by
 * one. Most helpers catch every exception and return a fallback value or do nothing.
 */
package net.q4m.ban.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.q4m.ban.Main;

public class MySQL {

	public static String host;
	public static String port;
	public static String database;
	public static String username;
	public static String password;

    /**
     * Shared by every helper; they all fail into their fallback while this is null.
     */
    public static Connection connection;


    public static void connectMySQL() {
        if(!isConnected()) {

            try {
                long current = System.currentTimeMillis();

                connection = DriverManager.getConnection("jdbc:mysql://"+ host +":" + port + "/" + database, username, password);
                long took = System.currentTimeMillis() - current;

                Main.log("§3Verbindung zur Datenbank wurde erfolgreich hergestellt [§c"+took+"ms§3]");
            } catch (Exception e) {
                Main.log("§3Verbindung zur Datenbank konnte nicht aufgebaut werden.");
            }

        }
    }

    public static void disconnectMySQL() {
        if(isConnected()) {

            try {
                long current = System.currentTimeMillis();
                connection.close();
                long took = System.currentTimeMillis() - current;

                Main.log("§3Verbindung zur Datenbank wurde erfolgreich geschlossen [§c"+took+"ms§3]");
            } catch (Exception e) {
                Main.log("§3Verbindung zur Datenbank konnte nicht geschlossen werden.");
            }

        }
    }

    public static boolean isConnected() {
        // This only checks whether the field is set; closing in disconnectMySQL does not clear it,
        // so a closed connection still counts as connected.
        return (connection == null ? false : true);
    }


    /**
     * The statement is not closed here because the returned ResultSet depends on it; returns null
     * on any error.
     */
    public static ResultSet getResult(String qry) {

        try {
            PreparedStatement statement = connection.prepareStatement(qry);
            return statement.executeQuery();
        } catch (Exception e) {
            return null;
        }

    }
    /**
     * Errors, including a null connection, are swallowed silently.
     */
    public static void update(String qry) {

        try (PreparedStatement statement = connection.prepareStatement(qry)) {
            statement.executeUpdate();

        } catch (Exception e) {

        }

    }

    /**
     * Only value is bound as a parameter; what, table and where are pasted into the SQL text.
     * Returns the first column of the last matching row, or "N/A" when nothing matches or the
     * query fails.
     */
    public static String getString(String what, String table, String where, String value) {

        String result = "N/A";

        try (PreparedStatement statement = connection.prepareStatement("SELECT " + what + " FROM " + table + " WHERE "
                    + where + "=?")) {
            statement.setString(1, value);
            ResultSet resultSet = statement.executeQuery();

            while (resultSet.next()) {
                result = resultSet.getString(1);
            }

            return result;

        } catch (Exception e) {

        }

        return result;

    }

    /**
     * Works like getString but reads an int, falling back to 0, so a missing row and a stored 0
     * look the same.
     */
    public static int getInteger(String what, String table, String where, String value) {

        int result = 0;

        try (PreparedStatement statement = connection.prepareStatement("SELECT " + what + " FROM " + table + " WHERE "
                    + where + "=?")) {
            statement.setString(1, value);
            ResultSet resultSet = statement.executeQuery();

            while (resultSet.next()) {
                result = resultSet.getInt(1);
            }

            return result;

        } catch (Exception e) {

        }

        return result;

    }

    /**
     * True when COUNT(*) is at least 1; any error, such as a missing table, yields false.
     */
    public static boolean isInMySQL(String table, String where, String value) {
    	
        try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM "+ table +" WHERE "+ where +"=?")) {
            ps.setString(1, value);
            ResultSet result = ps.executeQuery();
            result.next();
            int returnresult = result.getInt(1);
            if (returnresult < 1) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        
    }
    public static void startCountdown() {
    	// Every minute: make sure the table exists and count down the remaining minutes of each active ban
    	ProxyServer.getInstance().getScheduler().schedule(Main.getInstance(), new Runnable() {
    		@Override
    		public void run() {
				// The table is created on each run, so the countdown also works on a fresh
				// database.
				update("CREATE TABLE IF NOT EXISTS activeBans (UUID VARCHAR(99) PRIMARY KEY, ID VARCHAR(99), HOWLONG VARCHAR(99), MINUTES INT(99), REASON VARCHAR(99), BANNER VARCHAR(99))");
				try (PreparedStatement sql = MySQL.connection.prepareStatement("SELECT * FROM activeBans")) {
					ResultSet result = sql.executeQuery();
					while(result.next()) {
						int minutes = result.getInt("MINUTES");
						// Values at 0 are skipped, so the counter stops there; a ban with MINUTES
						// 3 reads 2 after one minute and 0 after three.
						if(minutes > 0) {
							minutes--;
							update("UPDATE activeBans SET MINUTES='"+minutes+"' WHERE UUID='"+result.getString("UUID")+"'");
						}
					}
				}catch (Exception e) {}
    		}
		}, 0, 1, TimeUnit.MINUTES);
    }
    
}
