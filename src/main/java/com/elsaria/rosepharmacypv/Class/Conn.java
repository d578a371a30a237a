/*
 * Opens a SQL Server connection through the jTDS JDBC driver and returns null instead of throwing
 * when the driver or the connect fails. The first call installs a permit-all StrictMode thread
 * policy. The policy is kept in a static field so it is built only once, and it lets the blocking
 * connect run on the calling thread.
 */
package com.elsaria.rosepharmacypv.Class;

import android.os.StrictMode;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;

public final class Conn
{
    private static StrictMode.ThreadPolicy policy;

    public static Connection instance(String username, String password, String ipAdd, String dbName,String port,String instance)
    {
        Connection conn = null;
        try
        {
            String connectionURL = "jdbc:jtds:sqlserver://"+ipAdd+":"+port+"/"+dbName+";instance="+instance+";user=" + username + ";password=" + password;
            if (policy == null) {
                policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // credentials are left out of the log
            Log.d("TAG","instance: "+"jdbc:jtds:sqlserver://"+ipAdd+":"+port+"/"+dbName+";instance="+instance);
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            conn = DriverManager.getConnection(connectionURL, username, password);
        } catch (Exception ex)
        {
            Log.d("TAG","ERROR "+ex.getMessage());
            // The message replaces the old value rather than adding to it, so Globals.error holds
            // only the latest failure.
            Globals.error = ex.getMessage()+"\n";
        }
        return conn;
    }
}
