/*
 * Pins the mapping from JDBC driver class names to the database type labels used by the template
 * generator, including names that do not carry the vendor's own package.
 */
package oracle.odi.wls.template.generator.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DataBaseNameUtilsTest {

    @Test
    void databaseTypeFollowsTheDriverRules() {
        assertEquals("IBM", DataBaseNameUtils.getDataBaseType("com.informix.jdbc.IfxDriver"));
        assertEquals("MySQL", DataBaseNameUtils.getDataBaseType("com.mysql.jdbc.Driver"));
        // Both the older and the cj MySQL driver packages are recognised.
        assertEquals("MySQL", DataBaseNameUtils.getDataBaseType("com.mysql.cj.jdbc.Driver"));
        // The WebLogic-packaged SQL Server driver is expected to yield MySQL, while the two
        // Microsoft packages yield Microsoft.
        assertEquals("MySQL", DataBaseNameUtils.getDataBaseType("weblogic.jdbc.sqlserver.SQLServerDriver"));
        assertEquals("Microsoft", DataBaseNameUtils.getDataBaseType("com.microsoft.jdbc.sqlserver.SQLServerDriver"));
        assertEquals("Microsoft", DataBaseNameUtils.getDataBaseType("com.microsoft.sqlserver.jdbc.SQLServerDriver"));
        assertEquals("Oracle", DataBaseNameUtils.getDataBaseType("oracle.jdbc.OracleDriver"));
        assertEquals("Oracle", DataBaseNameUtils.getDataBaseType("oracle.jdbc.driver.OracleDriver"));
        assertEquals("PostgreSQL", DataBaseNameUtils.getDataBaseType("org.postgresql.Driver"));
        // an unknown or missing driver falls back to Oracle
        assertEquals("Oracle", DataBaseNameUtils.getDataBaseType("org.h2.Driver"));
        assertEquals("Oracle", DataBaseNameUtils.getDataBaseType(null));
    }
}
