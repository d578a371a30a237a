/*
 * Stand-in for the store's SQL Server, which cannot run here: a JDBC driver, registered on the
 * test class path only, that takes the jdbc:jtds:sqlserver://HOST:PORT/DB;... URL that Conn builds
 * and opens the in-memory H2 database named DB in H2's SQL Server mode instead. H2 checks the user
 * and password: the first connection to a database sets them. jTDS stays the driver that Conn loads.
 */
package sqlserver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

public class StandInDriver implements Driver {
    private static final String PREFIX = "jdbc:jtds:sqlserver://";

    static {
        try {
            DriverManager.registerDriver(new StandInDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String rest = url.substring(PREFIX.length());
        int slash = rest.indexOf('/');
        int semicolon = rest.indexOf(';');
        if (slash < 0)
            throw new SQLException("No database name in " + url);
        String database = rest.substring(slash + 1, semicolon < 0 ? rest.length() : semicolon);
        return new org.h2.Driver().connect("jdbc:h2:mem:" + database + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", info);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() {
        return Logger.getLogger("sqlserver");
    }
}
