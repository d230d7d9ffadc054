/*
 * Generates the WebSphere parts of an agent template inside a destination directory. When there
 * are data sources, insertModule first writes config-was/config-jdbc.xml from a template.
 * WasDataSourceCreationHelper then adds a JDBC entry and a config group for each data source. Next
 * it copies any extra jars into lib, and finally it builds and registers the agent ear for
 * WebSphere. The JDBC file has to exist before the per-source loop, because each data source entry
 * is anchored on that file's closing was-jdbc line.
 */
package oracle.odi.wls.template.generator.impl.agent.was;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.core.ApplicationServer;
import oracle.odi.wls.template.generator.GeneratorHelper;
import oracle.odi.wls.template.generator.IOdiModule;
import oracle.odi.wls.template.generator.impl.DataSourceJDBCSettings;
import oracle.odi.wls.template.generator.impl.FileTweakerHelper;
import oracle.odi.wls.template.generator.impl.agent.AgentProperties;
import oracle.odi.wls.template.generator.impl.agent.common.AgentEarCreationHelper;

import org.apache.commons.vfs2.AllFileSelector;
import org.apache.commons.vfs2.FileObject;

public class OdiModuleWasAgent implements IOdiModule {

    /**
     * Source of the data sources, the master repository JNDI name and the extra library paths; it
     * is also passed whole to both ear helper calls.
     */
    private AgentProperties mAgentProperties;
    /**
     * Context name passed unchanged to both ear helper calls.
     */
    private String mAgentContextName;

    public OdiModuleWasAgent(AgentProperties pAgentProperties, 
                             String pAgentContextName) {

        mAgentProperties = pAgentProperties;
        mAgentContextName = pAgentContextName;
    }

    @Override
    public void insertModule(FileObject pDestDir, 
                             GeneratorHelper pHelper) throws FileNotFoundException,
                                                             IOException {

        // The base config-jdbc.xml is created only when at least one data source exists; with
        // none, no JDBC file is written here.
        if (mAgentProperties.getDataSources() != null && 
            mAgentProperties.getDataSources().length > 0) {

            FileObject wasConfigDirectory = 
                pDestDir.getChild("config-was");

            // The map stays empty, so the template is appended without any placeholder
            // substitution.
            Map<String, String> replaceMap = new LinkedHashMap<String, String>();

            List<String> linesForConfigJdbc = new ArrayList<String>();

            //The WAS template has configuration of the files,
            //insert them

            FileTweakerHelper.appendTemplate(pHelper.getWLSTemplateResourceAsFile("templates/was/config-jdbc.xmltemplate"), linesForConfigJdbc, 
                                             replaceMap);

            // This skeleton is what addDataSource later extends, inserting each entry at its
            // closing was-jdbc line.
            FileTweakerHelper.writeFile(wasConfigDirectory.resolveFile("config-jdbc.xml"), 
                                        linesForConfigJdbc);
        }

        // Each data source gets its JDBC entry first and then its config group; the master JNDI
        // URL is passed so the helper can pick the repository test query.
        for (DataSourceJDBCSettings dataSource : 
             mAgentProperties.getDataSources()) {

            createDataSource(pDestDir, dataSource, 
                             mAgentProperties.getMasterDataSourceJndiUrl(), 
                             pHelper);
        }
        String[] extraLibs = mAgentProperties.getExtraLibs();
        if (extraLibs != null) {
            // copy the jar files to the lib folder
            for (int i = 0; i < extraLibs.length; i++) {

                FileObject libFile = 
                    pHelper.getLocalPathAsFile("file://" + extraLibs[i]);
                // The jar keeps only its base name under lib, so two paths with the same base name
                // end up as one file, the later copy replacing the earlier because copyFrom
                // deletes an existing target first.
                pDestDir.getChild("lib").resolveFile(libFile.getName().getBaseName()).copyFrom(libFile, 
                                                                                                  new AllFileSelector());
            }
        }

        // The ear is built last, after the data sources and libraries are in place.
        createEar(pDestDir, pHelper, mAgentContextName, mAgentProperties);
    }


    /**
     * Adds one data source's JDBC entry to config-jdbc.xml and then its config group, both keyed
     * by the data source name.
     */
    private static void createDataSource(FileObject pOutDomainDirectory, 
                                         DataSourceJDBCSettings pDataSourceJDBCSettings, 
                                         String pMasterDataSourceJndiUrl, 
                                         GeneratorHelper pHelper) throws FileNotFoundException, 
                                                                         IOException {

        WasDataSourceCreationHelper.addDataSource(pOutDomainDirectory, 
                                                  pDataSourceJDBCSettings, 
                                                  pMasterDataSourceJndiUrl, 
                                                  pHelper);
        WasDataSourceCreationHelper.createConfigGroups(pOutDomainDirectory, 
                                                       pHelper, 
                                                       pDataSourceJDBCSettings.getDataSourceName());
    }

    /**
     * Creates the agent ear and then adds the agent application, both with the WebSphere server
     * type and in that order.
     */
    private static void createEar(FileObject pOutDirectory, 
                                  GeneratorHelper pHelper, 
                                  String pAgentContextName, 
                                  AgentProperties pAgentProperties) throws FileNotFoundException, 
                                                                           IOException {

        AgentEarCreationHelper.createAgentEar(pOutDirectory, pHelper, 
                                              pAgentContextName, 
                                              pAgentProperties, 
                                              ApplicationServer.WEBSPHERE);
        AgentEarCreationHelper.addAgentApp(pOutDirectory, pHelper, 
                                           pAgentContextName, 
                                           pAgentProperties, 
                                           ApplicationServer.WEBSPHERE);
    }
}
