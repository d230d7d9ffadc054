/*
 * Drives the agent template generator's command line end to end for WebLogic and WebSphere, then
 * opens the template jar, its ear and the war or gar inside that to check that agent name, user,
 * retry count, data sources, libraries and paths reach the right descriptors. Both the -key value
 * syntax and the positional syntax are covered, as are the usage text and the message of each
 * argument error. Every jar goes into a per-test temporary folder.
 */
package oracle.odi.wls.template.generator.impl.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oracle.odi.core.ApplicationServer;
import oracle.odi.wls.template.generator.ZipEntries;
import oracle.odi.wls.template.generator.impl.agent.common.AgentEarCreationHelper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenerateTemplateTest {

    /**
     * A data source argument has four comma-separated fields: JNDI name, driver class, URL and
     * user.
     */
    private static final String MASTER =
        "jdbc/odiMasterRepository,oracle.jdbc.OracleDriver,jdbc:oracle:thin:@localhost:1521:orcl,ODI_REPO";
    /**
     * The second source uses a PostgreSQL driver, so output can be checked for a non-Oracle
     * database type.
     */
    private static final String OTHER = "jdbc/work,org.postgresql.Driver,jdbc:postgresql://localhost/work,WORK";

    @TempDir
    File mTemp;

    private String jar(String pName) {
        return new File(mTemp, pName).getAbsolutePath();
    }

    /**
     * Any Exception thrown by main passes, so the checks on the message text are what tell the
     * errors apart.
     */
    private static String message(String... pArgs) {
        return assertThrows(Exception.class, () -> GenerateTemplate.main(pArgs)).getMessage();
    }

    @Test
    void weblogicTemplateFromKeyValueSyntax() throws Throwable {
        // A one-word file is passed as a domain library so its copy can be found at lib/file.jar
        // with the same content.
        File domainLib = new File(mTemp, "file.jar");
        Files.write(domainLib.toPath(), "lib".getBytes(StandardCharsets.UTF_8));

        // Boolean options are read without regard to case here: TRUE and True.
        GenerateTemplate.main(new String[] { "WLS", "-agentName", "OracleDIAgent1", "-agentContextName", "oraclediagent",
                                             "-odiUser", "SUPERVISOR", "-destinationJar", jar("agent.jar"),
                                             "-retryCount", "3", "-createDatasourceForMasterRepository", "TRUE",
                                             "-masterDataSource", MASTER, "-otherDataSource", OTHER,
                                             "-sharedLibraries", "libA,libB", "-domainLibraries", domainLib.getAbsolutePath(),
                                             "-addToPath", "/opt/extra", "-isESSDependency", "True" });

        ZipEntries template = new ZipEntries(new File(jar("agent.jar")));
        String config = template.text("config/config.xml");
        // The ear path follows the context name oraclediagent, not the agent name.
        assertTrue(config.contains("<source-path>agentapp/oraclediagent.ear</source-path>"), config);
        // A JNDI name becomes a resource name with its slash turned into an underscore: jdbc/work
        // gives jdbc_work.
        assertTrue(config.contains("<name>jdbc_odiMasterRepository</name>") && config.contains("<name>jdbc_work</name>"), config);
        // Each resource's descriptor file name has a suffix after the resource name, so it is
        // found by prefix.
        String master = template.textStartingWith("config/jdbc/jdbc_odiMasterRepository_");
        // Only the master repository source gets the test table SNP_LOC_REP; the other source's
        // descriptor has no test table at all.
        assertTrue(master.contains("<test-table-name>SNP_LOC_REP</test-table-name>"), master);
        assertTrue(master.contains("<url>jdbc:oracle:thin:@localhost:1521:orcl</url>"), master);
        assertFalse(template.textStartingWith("config/jdbc/jdbc_work_").contains("test-table-name"));
        String groups = template.text("config-groups.xml");
        assertTrue(groups.contains("<jdbc-system-resource-ref>jdbc_work</jdbc-system-resource-ref>"), groups);
        // With ESS dependency on, the COMMENTED_CODE blocks are gone from config-groups.xml and
        // weblogic-application.xml; the positional test, with ESS off, still finds the ESS marker.
        assertFalse(groups.contains("COMMENTED_CODE"), groups);
        String database = template.text("database.xml");
        assertTrue(database.contains("<component-schema name=\"jdbc_odiMasterRepository\">"), database);
        assertTrue(database.contains("<supported-database-drivers component-schema=\"jdbc_work\">"), database);
        // Credentials are keyed by the ODI user under the map oracle.odi.credmap, as no map name
        // is passed.
        assertTrue(template.text("security/authorization/jazn-data.xml")
                   .contains("mapName=oracle.odi.credmap,keyName=SUPERVISOR"));
        assertTrue(template.text("security/credential/credentials.xml").contains("key=\"SUPERVISOR\""));
        assertTrue(template.text("startscript.xml").contains("/opt/extra"));
        assertEquals("lib", template.text("lib/file.jar"));

        ZipEntries ear = template.zip("agentapp/oraclediagent.ear");
        String webXml = ear.zip("oraclediagent.war").text("WEB-INF/web.xml");
        assertTrue(webXml.contains("<env-entry-value>OracleDIAgent1</env-entry-value>"), webXml);
        assertTrue(webXml.contains("<env-entry-value>jdbc/odiMasterRepository</env-entry-value>"), webXml);
        assertTrue(webXml.contains("<env-entry-value>SUPERVISOR</env-entry-value>"), webXml);
        // retryCount 3 reaches web.xml as an env-entry value.
        assertTrue(webXml.contains("<env-entry-value>3</env-entry-value>"), webXml);
        // The gar's cache scheme name is the agent name followed by DistributedCache.
        assertTrue(ear.zip("oraclediagent.gar").text("odi-agent-cache-config.xml")
                   .contains("<scheme-name>OracleDIAgent1DistributedCache</scheme-name>"));
        String application = ear.text("META-INF/weblogic-application.xml");
        assertTrue(application.contains("<library-name>libA</library-name>")
                   && application.contains("<library-name>libB</library-name>"), application);
        // ESS dependency adds oracle.ess.client to the shared libraries beside libA and libB.
        assertTrue(application.contains("<library-name>oracle.ess.client</library-name>"), application);
        assertFalse(application.contains("COMMENTED_CODE"), application);
        assertTrue(application.contains("<path>oraclediagent.gar</path>"), application);
    }

    @Test
    void weblogicTemplateFromPositionalSyntax() throws Throwable {
        // Positional order: server type, agent name, context name, ODI user, destination jar,
        // retry count, create-master-datasource flag, four master fields, four fields of one other
        // source, ESS flag, extra path; so 5 is the retry count and false the ESS flag.
        GenerateTemplate.main(new String[] { "WLS", "OracleDIAgent1", "oraclediagent", "SUPERVISOR", jar("agent2.jar"), "5",
                                             "true", "jdbc/odiMasterRepository", "oracle.jdbc.OracleDriver", "URL", "USER",
                                             "jdbc/work", "org.postgresql.Driver", "URL2", "WORK", "false", "/opt/p" });

        ZipEntries template = new ZipEntries(new File(jar("agent2.jar")));
        String config = template.text("config/config.xml");
        assertTrue(config.contains("<name>jdbc_odiMasterRepository</name>") && config.contains("<name>jdbc_work</name>"), config);
        assertTrue(template.text("database.xml").contains("<component-schema name=\"jdbc_work\">"));
        assertTrue(template.text("startscript.xml").contains("/opt/p"));
        // ESS off leaves the ESS library reference commented out.
        assertTrue(template.text("config-groups.xml").contains("<!--COMMENTED_CODE_FOR_ESS_LIB_REF"));
        String webXml = template.zip("agentapp/oraclediagent.ear").zip("oraclediagent.war").text("WEB-INF/web.xml");
        assertTrue(webXml.contains("<env-entry-value>5</env-entry-value>"), webXml);
    }

    @Test
    void websphereTemplate() throws Throwable {
        GenerateTemplate.main(new String[] { "WAS", "-agentName", "OracleDIAgent1", "-agentContextName", "oraclediagent",
                                             "-odiUser", "SUPERVISOR", "-destinationJar", jar("was.jar"),
                                             "-createDatasourceForMasterRepository", "true", "-masterDataSource", MASTER,
                                             "-otherDataSource", OTHER, "-isESSDependency", "true", "-isSMCEnabled", "True" });

        ZipEntries template = new ZipEntries(new File(jar("was.jar")));
        String jdbc = template.text("config-was/config-jdbc.xml");
        // The Oracle driver gives database type Oracle and marks the source as an Oracle instance;
        // the PostgreSQL source gets its own type and an empty oracle-instance.
        assertTrue(jdbc.contains("jndi-name=\"jdbc/odiMasterRepository\" database-type=\"Oracle\" oracle-instance=\"true\""), jdbc);
        assertTrue(jdbc.contains("<test-connection-query>select * from SNP_LOC_REP</test-connection-query>"), jdbc);
        assertTrue(jdbc.contains("jndi-name=\"jdbc/work\" database-type=\"PostgreSQL\" oracle-instance=\"\""), jdbc);
        // The master source is tested with a query on SNP_LOC_REP, the other source with select 1
        // from DUAL.
        assertTrue(jdbc.contains("<test-connection-query>select 1 from DUAL</test-connection-query>"), jdbc);
        // For WebSphere the ear is stored under _apps_/ instead of agentapp/.
        assertTrue(template.text("config-was/config.xml").contains("<ear-file>_apps_/oraclediagent.ear</ear-file>"));
        assertTrue(template.text("template-info.xml").contains("Agent oraclediagent"));
        assertTrue(template.text("database.xml").contains("<component-schema name=\"jdbc_work\">"));
        String groups = template.text("config-groups.xml");
        assertTrue(groups.contains("<data-source-ref>jdbc_odiMasterRepository</data-source-ref>"), groups);
        // an SMC agent keeps both the non-SMC block and the ESS library reference commented out
        assertTrue(groups.contains("<!--COMMENTED_CODE_FOR_NON_FA_SMC_TEMPLATE")
                   && groups.contains("<!--COMMENTED_CODE_FOR_ESS_LIB_REF"), groups);
        assertTrue(template.zip("_apps_/oraclediagent.ear").zip("oraclediagent.war").text("WEB-INF/web.xml")
                   .contains("<env-entry-value>OracleDIAgent1</env-entry-value>"));
    }

    @Test
    void agentEarIsAvailableFromTheOdiHome() {
        // Passes only where the agent ear can be located both by default and for WebSphere.
        assertTrue(AgentEarCreationHelper.isAgentEarAvailable());
        assertTrue(AgentEarCreationHelper.isAgentEarAvailable(ApplicationServer.WEBSPHERE));
    }

    @Test
    void argumentRulesAndErrors() throws Throwable {
        PrintStream err = System.err;
        ByteArrayOutputStream syntax = new ByteArrayOutputStream();
        // System.err is swapped for a buffer so the syntax printed on -help or with no arguments
        // can be read; finally restores it even when an assertion fails.
        System.setErr(new PrintStream(syntax, true));
        try {
            GenerateTemplate.main(new String[] { "WLS", "-help" });
            assertTrue(syntax.toString().contains("-masterDataSource <masterJndiName,masterDriver,masterUrl,masterUser>"));
            // Clearing the buffer makes the next check see only what the no-argument call prints.
            syntax.reset();
            GenerateTemplate.main(new String[0]);
            assertTrue(syntax.toString().contains("-masterDataSource <masterJndiName,masterDriver,masterUrl,masterUser>"));
            String jar = jar("never.jar");

            // All missing mandatory options go in one comma-joined message, with plural wording
            // here and singular wording when only one is missing.
            assertEquals("Mandatory parameters: -odiUser,-destinationJar are missing. Please check the above syntax.",
                         message("WLS", "-agentName", "A", "-agentContextName", "c", "-masterDataSource", MASTER));
            assertEquals("Mandatory parameter: -masterDataSource is missing. Please check the above syntax.",
                         message("WLS", "-agentName", "A", "-agentContextName", "c", "-odiUser", "U", "-destinationJar", jar));
            // An option right after -agentName counts as a missing value; -odiUser is not taken as
            // the agent name.
            assertTrue(message("WLS", "-agentName", "-odiUser", "U").startsWith("-agentName's value is missing."));
            assertTrue(message("WLS", "-agentName", "A", "-retryCount", "x").startsWith("Invalid value x for -retryCount."));
            assertTrue(message("WLS", "-agentName", "A", "-isESSDependency", "yes")
                       .startsWith("Invalid value for -isESSDependency. Valid values: true/false."));
            assertTrue(message("WLS", "-agentName", "A", "-masterDataSource", "jdbc/m,driver,url").contains("is incomplete"));
            // A fifth field makes a data source as incomplete as a missing fourth one.
            assertTrue(message("WLS", "-agentName", "A", "-otherDataSource", OTHER + ",extra").contains("is incomplete"));
            // A repeated shared library name is rejected, naming the repeated library.
            assertTrue(message("WLS", "-agentName", "A", "-sharedLibraries", "libA,libB,libA")
                       .startsWith("Invalid duplicate usage of Shared Library name. Duplicate library name: libA."));
            assertEquals("Server Type must be WLS/WAS", message("JBOSS", "-agentName", "A"));
            // The positional WAS call puts maybe in the create-datasource slot; the error names
            // that option by its internal key, not the command-line flag.
            assertEquals("Invalid value [maybe] passed for option: 'create_datasource_for_master_repository'. Valid values: true/false.",
                         message("WAS", "A", "c", "U", jar, "maybe", "jdbc/m", "driver", "url", "user"));
            // None of the failed calls wrote the destination jar.
            assertFalse(new File(jar).exists());
        } finally {
            System.setErr(err);
        }
    }
}
