/*
 * Each check compares the given driver class name with fixed class names, exactly and
 * case-sensitively. Calling equals on the literal makes a null name simply return false.
 */
package oracle.odi.jdbc;

/**
 * Tells which database a JDBC driver class name is for.
 */
public final class DriverUtils {

    private DriverUtils() {
    }

    public static boolean isInformixDriver(String pDriverName) {
        return "com.informix.jdbc.IfxDriver".equals(pDriverName);
    }

    /**
     * Either of the two MySQL driver class names counts as MySQL.
     */
    public static boolean isMySqlDriver(String pDriverName) {
        return "com.mysql.jdbc.Driver".equals(pDriverName) || "com.mysql.cj.jdbc.Driver".equals(pDriverName);
    }

    /**
     * The three SQL Server checks use different class names, so a name matches at most one of
     * them.
     */
    public static boolean isMsSqlDataDirectDriver(String pDriverName) {
        return "weblogic.jdbc.sqlserver.SQLServerDriver".equals(pDriverName);
    }

    public static boolean isMsSqlServer2000Driver(String pDriverName) {
        return "com.microsoft.jdbc.sqlserver.SQLServerDriver".equals(pDriverName);
    }

    public static boolean isMsSqlServer2005Driver(String pDriverName) {
        return "com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(pDriverName);
    }

    /**
     * Both Oracle driver class names count as Oracle.
     */
    public static boolean isOracleDriver(String pDriverName) {
        return "oracle.jdbc.OracleDriver".equals(pDriverName) || "oracle.jdbc.driver.OracleDriver".equals(pDriverName);
    }

    public static boolean isPostgresqlDriver(String pDriverName) {
        return "org.postgresql.Driver".equals(pDriverName);
    }
}
