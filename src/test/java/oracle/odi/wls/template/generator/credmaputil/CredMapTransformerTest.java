/*
 * Checks that CredMapTransformer rewrites the credential map name of an agent ear made by the
 * template generator, both in the ear's jazn data and in the nested war's web.xml, without
 * touching the application display name. It then runs the transformer with only one of its two
 * required arguments and checks that usage is printed and the ear keeps the new name. The ear is
 * copied out of the generated template jar and transformed in place.
 */
package oracle.odi.wls.template.generator.credmaputil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.odi.wls.template.generator.ZipEntries;
import oracle.odi.wls.template.generator.impl.DataSourceJDBCSettings;
import oracle.odi.wls.template.generator.impl.DefaultOdiTemplateGenerator;
import oracle.odi.wls.template.generator.impl.agent.AgentProperties;
import oracle.odi.wls.template.generator.impl.agent.OdiModuleAgent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CredMapTransformerTest {

    /** Runs the transformer in its own JVM, as it exits on wrong parameters, and returns what it printed. */
    private static String run(File pOutput, String... pArgs) throws Exception {
        // Reusing java.home and java.class.path gives the child process the same JDK and classes
        // as the test.
        List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                                                   "-cp", System.getProperty("java.class.path"),
                                                                   CredMapTransformer.class.getName()));
        command.addAll(Arrays.asList(pArgs));
        // Merging stderr into stdout and writing both to pOutput captures all printed text; the
        // exit code must be 1, so a run that succeeds fails this assertion.
        assertEquals(1, new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(pOutput).start().waitFor());
        return new String(Files.readAllBytes(pOutput.toPath()), "UTF-8");
    }

    @Test
    void rewritesTheCredentialMapNameOfAGeneratedAgentEar(@TempDir File pTemp) throws Exception {
        DefaultOdiTemplateGenerator generator = new DefaultOdiTemplateGenerator("WLS");
        generator.addModule(new OdiModuleAgent(new AgentProperties("OracleDIAgent1", "SUPERVISOR", "jdbc/odiMasterRepository",
                                                                   new ArrayList<DataSourceJDBCSettings>()), "odiagent"));
        File template = new File(pTemp, "agent.jar");
        generator.generateTemplate(template.getAbsolutePath());
        File ear = new File(pTemp, "odiagent.ear");
        // The ear sits under agentapp/ with the name given as the second argument of
        // OdiModuleAgent.
        Files.write(ear.toPath(), new ZipEntries(template).bytes("agentapp/odiagent.ear"));

        // Arguments use the -KEY=value form; the ear file at that path is rewritten.
        CredMapTransformer.main(new String[] { "-MAPNAME=my.map", "-EARFILE=" + ear.getAbsolutePath() });

        ZipEntries transformed = new ZipEntries(ear);
        assertEquals("my.map", CredMapTransformer.loadCurrentCredentialMapNameFromJaznFile(
            new ByteArrayInputStream(transformed.bytes("META-INF/jazn-data.xml"))));
        String webXml = transformed.zip("odiagent.war").text("WEB-INF/web.xml");
        // The newline and four-space indent make the env-entry layout part of the check, not only
        // its value.
        assertTrue(webXml.contains("<env-entry-name>config/OdiCredentialMapName</env-entry-name>\n"
                                   + "    <env-entry-type>java.lang.String</env-entry-type>\n"
                                   + "    <env-entry-value>my.map</env-entry-value>"), webXml);
        assertTrue(transformed.text("META-INF/application.xml").contains("<display-name>oraclediagent</display-name>"));

        // the map name and the ear file are both needed: one alone prints the parameters and leaves the ear as it is
        File output = new File(pTemp, "output.txt");
        assertTrue(run(output, "-LOG", "-EARFILE=" + ear.getAbsolutePath()).contains("-MAPNAME=credentialmapname"));
        assertTrue(run(output, "-LOG", "-MAPNAME=other.map").contains("-MAPNAME=credentialmapname"));
        // Reading the ear again after both failed runs still gives my.map, not other.map, so
        // neither run wrote to it.
        assertEquals("my.map", CredMapTransformer.loadCurrentCredentialMapNameFromJaznFile(
            new ByteArrayInputStream(new ZipEntries(ear).bytes("META-INF/jazn-data.xml"))));
    }
}
