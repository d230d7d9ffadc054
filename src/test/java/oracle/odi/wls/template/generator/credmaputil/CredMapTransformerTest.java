package oracle.odi.wls.template.generator.credmaputil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import oracle.odi.wls.template.generator.ZipEntries;
import oracle.odi.wls.template.generator.impl.DataSourceJDBCSettings;
import oracle.odi.wls.template.generator.impl.DefaultOdiTemplateGenerator;
import oracle.odi.wls.template.generator.impl.agent.AgentProperties;
import oracle.odi.wls.template.generator.impl.agent.OdiModuleAgent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CredMapTransformerTest {

    @Test
    void rewritesTheCredentialMapNameOfAGeneratedAgentEar(@TempDir File pTemp) throws Exception {
        DefaultOdiTemplateGenerator generator = new DefaultOdiTemplateGenerator("WLS");
        generator.addModule(new OdiModuleAgent(new AgentProperties("OracleDIAgent1", "SUPERVISOR", "jdbc/odiMasterRepository",
                                                                   new ArrayList<DataSourceJDBCSettings>()), "odiagent"));
        File template = new File(pTemp, "agent.jar");
        generator.generateTemplate(template.getAbsolutePath());
        File ear = new File(pTemp, "odiagent.ear");
        Files.write(ear.toPath(), new ZipEntries(template).bytes("agentapp/odiagent.ear"));

        CredMapTransformer.main(new String[] { "-MAPNAME=my.map", "-EARFILE=" + ear.getAbsolutePath() });

        ZipEntries transformed = new ZipEntries(ear);
        assertEquals("my.map", CredMapTransformer.loadCurrentCredentialMapNameFromJaznFile(
            new ByteArrayInputStream(transformed.bytes("META-INF/jazn-data.xml"))));
        String webXml = transformed.zip("odiagent.war").text("WEB-INF/web.xml");
        assertTrue(webXml.contains("<env-entry-name>config/OdiCredentialMapName</env-entry-name>\n"
                                   + "    <env-entry-type>java.lang.String</env-entry-type>\n"
                                   + "    <env-entry-value>my.map</env-entry-value>"), webXml);
        assertTrue(transformed.text("META-INF/application.xml").contains("<display-name>oraclediagent</display-name>"));
    }
}
