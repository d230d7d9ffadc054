/*
 * Adds the agent module to a generated domain. For every data source in the agent properties, it
 * registers the data source against the master repository JNDI URL and creates its config groups.
 * It then copies any configured extra libraries into the domain's lib folder. Last, it builds the
 * agent EAR and wires the agent application into the domain for WebLogic. The properties and
 * context name given to the constructor drive all three steps.
 */
package oracle.odi.wls.template.generator.impl.agent;

import java.io.FileNotFoundException;
import java.io.IOException;

import oracle.odi.core.ApplicationServer;
import oracle.odi.wls.template.generator.GeneratorHelper;
import oracle.odi.wls.template.generator.IOdiModule;
import oracle.odi.wls.template.generator.impl.DataSourceCreationHelper;
import oracle.odi.wls.template.generator.impl.DataSourceJDBCSettings;
import oracle.odi.wls.template.generator.impl.agent.common.AgentEarCreationHelper;

import org.apache.commons.vfs2.AllFileSelector;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileType;

public class OdiModuleAgent implements IOdiModule {
	private AgentProperties mAgentProperties;

	/**
	 * Context name used to name the generated EAR, WAR and GAR files and to replace agent-name
	 * tokens in domain files.
	 */
	private String mAgentContextName;

	public OdiModuleAgent(AgentProperties pAgentProperties, String pAgentContextName) {
		this.mAgentProperties = pAgentProperties;
		this.mAgentContextName = pAgentContextName;
	}

	@Override
	public void insertModule(FileObject pDestDir, GeneratorHelper pHelper) throws FileNotFoundException, IOException {
		for (DataSourceJDBCSettings dataSource : this.mAgentProperties.getDataSources()) {
			createDataSource(pDestDir, dataSource, this.mAgentProperties.getMasterDataSourceJndiUrl(), pHelper);
		}
		//Now add the extra libs specified in the agent properties.
		String[] extraLibs = this.mAgentProperties.getExtraLibs();
		if (extraLibs != null) {
			for (int i = 0; i < extraLibs.length; i++) {
				FileObject libFile = pHelper.getLocalPathAsFile("file://" + extraLibs[i]);
				if (FileType.FILE == libFile.getType()) {
					pDestDir.getChild("lib").resolveFile(libFile.getName().getBaseName()).copyFrom(libFile, new AllFileSelector());
				} else {
					//If the configured value for extra lib is a folder , add all files from it except for zip, jar and additional_path.txt
					FileObject[] children = libFile.getChildren();
					// Only the folder's direct children that are plain files are considered;
					// subfolders and their contents are skipped.
					for (FileObject fileObj : children) {
						String fileBaseName = fileObj.getName().getBaseName();
						if (FileType.FILE == fileObj.getType() && !fileBaseName.endsWith(".zip") && !fileBaseName.endsWith(".jar") && !fileBaseName.endsWith("additional_path.txt")) {
							FileObject destFolder = pDestDir.getChild("lib");
							destFolder.resolveFile(fileBaseName).copyFrom(fileObj, new AllFileSelector());
						}

					}
				}

			}
		}

		createEar(pDestDir, pHelper, this.mAgentContextName, this.mAgentProperties);
	}

	/**
	 * Registers one data source first, then builds the config groups keyed by that data source's
	 * name; both steps write into the output domain directory.
	 */
	static private void createDataSource(FileObject pOutDomainDirectory, DataSourceJDBCSettings pDataSourceJDBCSettings, String pMasterDataSourceJndiUrl, GeneratorHelper pHelper)
			throws FileNotFoundException, IOException {
		DataSourceCreationHelper.addDataSource(pOutDomainDirectory, pDataSourceJDBCSettings, pMasterDataSourceJndiUrl, pHelper);
		DataSourceCreationHelper.createConfigGroups(pOutDomainDirectory, pHelper, pDataSourceJDBCSettings.getDataSourceName());
	}

	static private void createEar(FileObject pOutDirectory, GeneratorHelper pHelper, String pAgentContextName, AgentProperties pAgentProperties)
			throws FileNotFoundException, IOException {
		AgentEarCreationHelper.createAgentEar(pOutDirectory, pHelper, pAgentContextName, pAgentProperties, ApplicationServer.WEBLOGIC);
		AgentEarCreationHelper.addAgentApp(pOutDirectory, pHelper, pAgentContextName, pAgentProperties, ApplicationServer.WEBLOGIC);
	}

}
