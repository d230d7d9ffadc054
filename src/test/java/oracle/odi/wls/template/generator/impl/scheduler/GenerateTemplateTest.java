/*
 * Generates the ODI scheduler template for a given name into a folder and checks that the name
 * reaches the domain config, server groups, template info, the ear's descriptors and the EJB jar
 * nested in it, and that the start script points at the ODI home. A second test removes the ODI
 * home property and expects an exact error message.
 */
package oracle.odi.wls.template.generator.impl.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import oracle.odi.wls.template.generator.ZipEntries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenerateTemplateTest {

    /**
     * The first test compares the start script with this property's canonical path, so the
     * property must name an existing ODI home when tests run.
     */
    private static final String ODI_HOME = "oracle.odi.home";
    private static final String EAR_LOCATION = "oracle.odi.wls.template.generator.schedulerEarLocation";

    @TempDir
    File mTemp;

    @Test
    void writesTheSchedulerTemplate() throws Exception {
        // The jar is named after the scheduler: mysched gives mysched.jar in the target folder.
        GenerateTemplate.generateTemplate(mTemp.getAbsolutePath(), "mysched");

        ZipEntries template = new ZipEntries(new File(mTemp, "mysched.jar"));
        String config = template.text("config/config.xml");
        assertTrue(config.contains("<name>mysched</name>")
                   && config.contains("<source-path>applications/mysched.ear</source-path>"), config);
        String groups = template.text("config-groups.xml");
        // Group names join a fixed prefix and the scheduler name, e.g. ODI-SCHEDULER_mysched.
        assertTrue(groups.contains("<group name=\"ODI-SCHEDULER_mysched\">")
                   && groups.contains("ODI-MGD-SVRS_mysched") && groups.contains("ODI-ADMIN-SVR_mysched"), groups);
        assertTrue(template.text("template-info.xml").contains("Oracle Data Integrator - Scheduler - mysched"));
        // Using the canonical path keeps relative parts or links in the property from breaking the
        // comparison.
        assertTrue(template.text("startscript.xml").contains(new File(System.getProperty(ODI_HOME)).getCanonicalPath()));
        ZipEntries ear = template.zip("applications/mysched.ear");
        assertTrue(ear.text("adf/META-INF/adf-config.xml").contains("mysched"));
        assertTrue(ear.text("META-INF/application.xml").contains("<display-name>mysched</display-name>"));
        assertTrue(ear.text("META-INF/jazn-data.xml").contains("<name>mysched</name>"));
        assertTrue(ear.zip("odi-ess.jar").text("META-INF/weblogic-ejb-jar.xml").contains("mysched/ESSAppEndpoint"));
    }

    @Test
    void failsWithoutTheOdiHome() {
        String odiHome = System.getProperty(ODI_HOME);
        System.clearProperty(ODI_HOME);
        // With the ear location given directly from the old home, the ODI home is the only input
        // removed.
        System.setProperty(EAR_LOCATION, odiHome + "/odi/jee/oracledi-scheduler/oracledischeduler.ear");
        try {
            RuntimeException error = assertThrows(RuntimeException.class,
                                                  () -> GenerateTemplate.generateTemplate(mTemp.getAbsolutePath(), "mysched"));
            assertEquals("The ODI home is not set: the system property oracle.odi.home must name the ODI home folder.",
                         error.getMessage());
        } finally {
            // Restoring the home and clearing the ear override lets later tests in the same JVM
            // see the original setup even when this one fails.
            System.setProperty(ODI_HOME, odiHome);
            System.clearProperty(EAR_LOCATION);
        }
    }
}
