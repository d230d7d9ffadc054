/*
 * Maps a JDBC driver class name to a database vendor label by asking DriverUtils about each known
 * driver family in turn; the first check that matches wins.
 */
package oracle.odi.wls.template.generator.impl;

import oracle.odi.jdbc.DriverUtils;

public class DataBaseNameUtils {
    public static String getDataBaseType(String pDriverName) {
        if (DriverUtils.isInformixDriver(pDriverName))
            return "IBM";
        if (DriverUtils.isMySqlDriver(pDriverName) ||
            DriverUtils.isMsSqlDataDirectDriver(pDriverName))
            return "MySQL";
        if (DriverUtils.isMsSqlServer2000Driver(pDriverName) ||
            DriverUtils.isMsSqlServer2005Driver(pDriverName))
            return "Microsoft";
        if (DriverUtils.isOracleDriver(pDriverName))
            return "Oracle";
        if (DriverUtils.isPostgresqlDriver(pDriverName))
            return "PostgreSQL";
        // A driver name that no check recognises gets the same label as an Oracle driver.
        return "Oracle";
    }
}
