/*
 * Builds the agent EAR, wires the agent application into a generated domain, and answers whether a
 * stock agent EAR can be found. createAgentEar unpacks the stock EAR for the server type into a
 * scratch folder, then unpacks the GAR and WAR nested inside it. It rewrites their configuration
 * files from templates and agent properties, repacks the GAR and WAR under the context name, and
 * zips the result into the output directory. addAgentApp then fills the context name, credential
 * map, ODI user and optional-block markers into the domain's config, security and config-groups
 * files, and writes a start script when a path extension is set.
 */
package oracle.odi.wls.template.generator.impl.agent.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.core.ApplicationServer;
import oracle.odi.util.JRFPlatformUtil;
import oracle.odi.wls.template.generator.GeneratorHelper;
import oracle.odi.wls.template.generator.impl.FileTweakerHelper;
import oracle.odi.wls.template.generator.impl.MatchingLineHandlerOneLine;
import oracle.odi.wls.template.generator.impl.agent.AgentProperties;

import org.apache.commons.vfs2.AllFileSelector;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.NameScope;

public class AgentEarCreationHelper {

  /**
   * Entry names of the agent WAR and GAR inside the stock EAR; both are unpacked, edited and
   * repacked under the context name.
   */
  public static final String AGENT_WAR_RES_NAME = "oraclediagent.war";
  public static final String AGENT_GAR_RES_NAME = "oraclediagent.gar";
  /**
   * Stock EAR file names chosen by server type and looked up first under the ODI home, then as a
   * bundled resource.
   */
  public static final String AGENT_EAR_RES_NAME = "oraclediagent-wls.ear";
  public static final String AGENT_EAR_RES_NAME_FOR_WAS = "oraclediagent-was.ear";
  public static final String AGENT_EAR_LOCATION_PROP_NAME =
    "oracle.odi.wls.template.generator.agentEarLocation";

  /**
   * Markers that fence optional ESS library blocks inside XML comments: replacing a marker with an
   * empty string opens the comment and activates the block, while replacing it with itself keeps
   * the block commented out.
   */
  private static final String ESS_TAG = "COMMENTED_CODE_FOR_ESS_LIB_REF";
  private static final String BEGIN_ESS_COMMENT = "<!--" + ESS_TAG;
  private static final String END_ESS_COMMENT = ESS_TAG + "-->";

  /**
   * Same fencing scheme for blocks that are kept only when the target is not SMC.
   */
  private static final String NON_FA_SMC_TAG = "COMMENTED_CODE_FOR_NON_FA_SMC_TEMPLATE";
  private static final String BEGIN_NON_FA_SMC_COMMENT = "<!--" + NON_FA_SMC_TAG;
  private static final String END_NON_FA_SMC_COMMENT = NON_FA_SMC_TAG + "-->";

  /**
   * Token in the start script template that receives the configured path extension.
   */
  private static final String ODI_PATH_EXTENSION = "#ODI_PATH_EXTENSION#";
  // Globals - Filenames
  private static final String FILE_CONFIG_XML = "config.xml";
  private static final String FILE_TEMPLATEINFO_XML = "template-info.xml";
  // Keyword used in util code to replace in file
  private static final String ORACLEDIAGENTNAME = "ORACLEDIAGENTNAME";
  //Security file names
  private static final String FILE_CREDENTIALS_XML = "credentials.xml";
  private static final String FILE_JAZNDATA_XML = "jazn-data.xml";
  private static final String FILE_COMPONENTSECURITYINFO_XML = "component-security-info.xml";

  /**
   * Credential map name written into web.xml and the domain's security files; the key inside the
   * map is the ODI user.
   */
  private static final String CREDENTIALMAPNAME = "oracle.odi.credmap";
  private static final String FILE_CONFIGMAPPING_XML = "config-mapping.xml";

  //library settings
  private static final String LIBRARY_REF_OPEN = "<library-ref>";
  private static final String LIBRARY_REF_CLOSE = "</library-ref>";
  private static final String LIBRARY_NAME_OPEN = "<library-name>";
  private static final String LIBRARY_NAME_CLOSE = "</library-name>";

  public AgentEarCreationHelper() {
    super();
  }

  /**
   * Create a agent deployment ear file for WebLogic.
   */
  public static void createAgentEar(final FileObject pOutDirectory, final GeneratorHelper pHelper,
                                    String pAgentContextName,
                                    final AgentProperties pAgentProperties) throws IOException {
    createAgentEar(pOutDirectory, pHelper, pAgentContextName, pAgentProperties, ApplicationServer.WEBLOGIC);
  }

  /**
   * Create a agent deployment ear file.
   */
  public static void createAgentEar(final FileObject pOutDirectory, final GeneratorHelper pHelper,
                                    String pAgentContextName,
                                    final AgentProperties pAgentProperties, ApplicationServer serverType) throws IOException {
    // Unpack the stock EAR into a scratch folder so that its nested archives can be reached as
    // plain files.
    FileObject tempEar = pHelper.createTempDir("unzipear");
    FileObject agentEar = getAgentEarResource(pHelper, serverType);
    tempEar.copyFrom(pHelper.getZipFileAsFileSystem(agentEar), new AllFileSelector());

    FileObject tempGar = pHelper.createTempDir("unzipgar");
    // The GAR and WAR are archives inside the EAR, so each is unpacked into its own scratch folder
    // before editing.
    FileObject agentGar = tempEar.resolveFile(AGENT_GAR_RES_NAME);
    tempGar.copyFrom(pHelper.getZipFileAsFileSystem(agentGar), new AllFileSelector());
    updateWeblogicActiveCacheConfigFile(tempGar, pHelper, pAgentProperties);
    // weblogic-application.xml is edited in the unpacked EAR before the copy below, so the edit
    // ends up in the final archive.
    updateWeblogicApplicationFile(tempEar, pHelper, pAgentProperties, pAgentContextName);

    FileObject tempWar = pHelper.createTempDir("unzipwar");
    FileObject agentWar = tempEar.resolveFile(AGENT_WAR_RES_NAME);
    tempWar.copyFrom(pHelper.getZipFileAsFileSystem(agentWar), new AllFileSelector());
    updateWebXmlFile(tempWar, pHelper, CREDENTIALMAPNAME, pAgentProperties);

    // A fresh copy of the unpacked EAR drops the stock WAR and GAR and receives the edited ones,
    // renamed after the context; context 'odiagent1' yields odiagent1.gar and odiagent1.war.
    FileObject ear = pHelper.createTempDir("ear");
    ear.copyFrom(tempEar, new AllFileSelector());
    ear.resolveFile(AGENT_WAR_RES_NAME).delete();
    ear.resolveFile(AGENT_GAR_RES_NAME).delete();
    GeneratorHelper.createZippedFileAndClose(ear.resolveFile(agentGarName(pAgentContextName)), tempGar);
    GeneratorHelper.createZippedFileAndClose(ear.resolveFile(agentWarName(pAgentContextName)), tempWar);
    String agentAppDir = "";
    // WebLogic output goes under agentapp and WebSphere output under _apps_, so for WebLogic with
    // context 'odiagent1' the result is agentapp/odiagent1.ear in the output directory.
    switch (serverType) {
      case WEBLOGIC:
        agentAppDir = "agentapp";
        break;
      case WEBSPHERE:
        agentAppDir = "_apps_";
        break;
    }
    GeneratorHelper.createZippedFileAndClose(pOutDirectory.getChild(agentAppDir).resolveFile(agentEarName(pAgentContextName)),
                                             ear);
  }
  /**
   * Resolves the stock EAR file name from the server type, then returns an installed copy if one
   * qualifies, or the bundled resource of that name otherwise.
   */
  private static FileObject getAgentEarResource(final GeneratorHelper pHelper, final ApplicationServer serverType) throws IOException {
    String earFileName = "";
    switch (serverType) {
    case WEBLOGIC:
      earFileName = AgentEarCreationHelper.AGENT_EAR_RES_NAME;
      break;
    case WEBSPHERE:
      earFileName = AgentEarCreationHelper.AGENT_EAR_RES_NAME_FOR_WAS;
      break;
    }

    // The copy under jee/oracledi-agent in the ODI home wins only when it exists, is a regular
    // file and is readable; failing any check falls through to the bundled resource.
    File odiHome = GeneratorHelper.loadPropFileInfo("oracle.odi.home");
    if (odiHome != null) {
      File earFile = new File(odiHome, "jee/oracledi-agent/" + earFileName);
      if ((earFile.exists()) && (earFile.isFile()) && (earFile.canRead())) {
        // The canonical form resolves relative segments and links before the absolute path is
        // handed to the helper.
        return pHelper.getLocalPathAsFile(earFile.getCanonicalFile().getAbsolutePath());
      }
    }
    return pHelper.getResourceAsFile(earFileName);
  }

  /**
   * Fills the credential map and key placeholders in security/authorization/jazn-data.xml of the
   * output domain.
   */
  private static void updateJaznDataFile(FileObject pOutDirectory, GeneratorHelper pHelper,
                                         String credMapName, String credKeyName) throws IOException {
    FileObject jaznDataXmlFile =
      pOutDirectory.getChild("security").getChild("authorization").getChild(FILE_JAZNDATA_XML);

    FileTweakerHelper.replaceTemplate(jaznDataXmlFile, FileTweakerHelper.createReplaceMap(new String[] { "CREDENTIALMAPNAME",
                                                                                                         credMapName,
                                                                                                         "CREDENTIALKEYNAME",
                                                                                                         credKeyName }));
  }

  /**
   * Fills the same credential map and key placeholders in security/credential/credentials.xml, so
   * both security files name the same map and key.
   */
  private static void updateCredentialsXmlFile(FileObject pOutDirectory, GeneratorHelper pHelper,
                                               String credMapName, String credKeyName) throws IOException {
    FileObject credentialsXmlFile =
      pOutDirectory.getChild("security").getChild("credential").getChild(FILE_CREDENTIALS_XML);

    FileTweakerHelper.replaceTemplate(credentialsXmlFile, FileTweakerHelper.createReplaceMap(new String[] { "CREDENTIALMAPNAME",
                                                                                                            credMapName,
                                                                                                            "CREDENTIALKEYNAME",
                                                                                                            credKeyName }));
  }

  /**
   * Puts the agent context name into security/component-security-info.xml.
   */
  private static void updateComponentSecurityInfoXmlFile(FileObject pOutDirectory,
                                                         GeneratorHelper pHelper,
                                                         String pAgentContextName) throws IOException {
    FileObject componentSecurityInfoXmlFile =
      pOutDirectory.getChild("security").getChild(FILE_COMPONENTSECURITYINFO_XML);

    FileTweakerHelper.replaceTemplate(componentSecurityInfoXmlFile, FileTweakerHelper.createReplaceMap(new String[] { ORACLEDIAGENTNAME,
                                                                                                            pAgentContextName
      }));
  }

  /**
   * Puts the agent context name into config-mapping.xml at the root of the output domain.
   */
  private static void updateConfigMappingXmlFile(FileObject pOutDirectory, GeneratorHelper pHelper,
                                                 String pAgentContextName) throws FileNotFoundException,
                                                                                  IOException {
    FileObject configMappingXmlFile = pOutDirectory.getChild(FILE_CONFIGMAPPING_XML);

    FileTweakerHelper.replaceTemplate(configMappingXmlFile, FileTweakerHelper.createReplaceMap(new String[] { ORACLEDIAGENTNAME,
                                                                                                              pAgentContextName
      }));
  }

  /**
   * Overwrites the EAR's weblogic-application.xml with the agent template, then fills it in three
   * passes: the ESS markers, the context name, and the shared library references.
   */
  private static void updateWeblogicApplicationFile(FileObject tempEar,
                                                    GeneratorHelper pHelper,
                                                    AgentProperties pAgentProperties,
                                                    String pAgentContextName) throws IOException {
    FileObject weblogicApplicationXmlFile =
      tempEar.getChild("META-INF").getChild("weblogic-application.xml");
    weblogicApplicationXmlFile.copyFrom(pHelper.getWLSTemplateResourceAsFile("modules/agent/templates/weblogic-application.xmltemplate"),
                                        new AllFileSelector());

    HashMap<String, String> replaceOptions = new LinkedHashMap<String, String>();

    // Replace tokens without XML escaping
    replaceOptions.put(FileTweakerHelper.NO_ESCAPE_XML, Boolean.TRUE.toString());
    // With an ESS dependency, both ESS markers are erased, which uncomments the ESS library block;
    // without it, each marker is replaced by itself, so the block stays commented.
    FileTweakerHelper.replaceTemplate(weblogicApplicationXmlFile,
                                      FileTweakerHelper.createReplaceMap(new String[] { BEGIN_ESS_COMMENT,
                                                                                        pAgentProperties.isESSDependency() ?
                                                                                        "" :
                                                                                        BEGIN_ESS_COMMENT,
                                                                                        END_ESS_COMMENT,
                                                                                        pAgentProperties.isESSDependency() ?
                                                                                        "" :
                                                                                        END_ESS_COMMENT }),
                                      replaceOptions);

    // This pass uses the default options, unlike the marker pass above.
    FileTweakerHelper.replaceTemplate(weblogicApplicationXmlFile,
                                      FileTweakerHelper.createReplaceMap(new String[] { "ODIAGENTCONTEXTNAME",
                                                                                        pAgentContextName }));

    String[] sharedLibRefNames = pAgentProperties.getSharedLibRefNames();
    // Each shared library name adds three lines: an opening library-ref, a library-name line and a
    // closing library-ref. Two names therefore give six lines.
    if (sharedLibRefNames != null) {
      List<String> appendStrings = new ArrayList<String>();
      for (String sharedLibRefName : sharedLibRefNames) {
        appendStrings.add("\t" + LIBRARY_REF_OPEN);
        appendStrings.add("\t\t" + LIBRARY_NAME_OPEN + sharedLibRefName + LIBRARY_NAME_CLOSE);
        appendStrings.add("\t" + LIBRARY_REF_CLOSE);
      }
      // An empty name array builds no lines, so the file is left as the earlier passes wrote it.
      if (appendStrings.size() > 0) {
        List<String> list = new ArrayList<String>();
        // appendTemplate collects the lines to write into list, with the new lines placed by the
        // handler that matches the '<module>' line; writeFile then replaces the file's content
        // with list.
        FileTweakerHelper.appendTemplate(weblogicApplicationXmlFile, list, appendStrings,
                                         new MatchingLineHandlerOneLine("<module>", true));
        FileTweakerHelper.writeFile(weblogicApplicationXmlFile, list);
      }
    }
  }

  /**
   * Replaces the WAR's web.xml with the template and fills in the agent name, master data source
   * JNDI URL, ODI user, repository retry count and delay, and credential map name. Both retry
   * values must be non-null, since toString is called on them.
   */
  private static void updateWebXmlFile(FileObject tempWar, GeneratorHelper pHelper,
                                       String credMapName,
                                       AgentProperties pAgentProperties) throws IOException {
    FileObject webXmlFile = tempWar.getChild("WEB-INF").getChild("web.xml");
    webXmlFile.copyFrom(pHelper.getWLSTemplateResourceAsFile("modules/agent/templates/web.xmltemplate"),
                        new AllFileSelector());
    // Substitute agent specific values in web.xml.
    FileTweakerHelper.replaceTemplate(webXmlFile,
                                      FileTweakerHelper.createReplaceMap(new String[] { "ODIAGENTNAME",
                                                                                        pAgentProperties.getAgentName(),
                                                                                        "ODIMASTERDATASOURCE",
                                                                                        pAgentProperties.getMasterDataSourceJndiUrl(),
                                                                                        "ODIUSER",
                                                                                        pAgentProperties.getOdiUser(),
                                                                                        "ODIREPOSCONNECTIONRETRYCOUNT",
                                                                                        pAgentProperties.getReposConnectionRetryCount().toString(),
                                                                                        "ODIREPOSCONNECTIONRETRYDELAY",
                                                                                        pAgentProperties.getReposConnectionRetryDelay().toString(),
                                                                                        "CREDENTIALMAPNAME",
                                                                                        credMapName }));
  }

  /**
   * Renames the cache in the GAR's odi-agent-cache-config.xml after the agent, so agent 'AGT1'
   * gets 'AGT1DistributedCache' in place of 'OdiDistributedCache'.
   */
  private static void updateWeblogicActiveCacheConfigFile(FileObject tempGar, GeneratorHelper pHelper,
                                                          AgentProperties pAgentProperties) throws IOException {
    FileObject activeCacheConfigXmlFile = tempGar.getChild("odi-agent-cache-config.xml");

    HashMap<String, String> replaceOptions = new LinkedHashMap<String, String>();

    // The no-escape option is set so the agent-based name goes in exactly as built.
    replaceOptions.put(FileTweakerHelper.NO_ESCAPE_XML, Boolean.TRUE.toString());
    FileTweakerHelper.replaceTemplate(activeCacheConfigXmlFile,
                                      FileTweakerHelper.createReplaceMap(new String[] { "OdiDistributedCache",
                                                                                        pAgentProperties.getAgentName() +
                                                                                        "DistributedCache" }));
  }

  /**
   * When the platform type is unknown, finding either the WebLogic or the WebSphere EAR counts as
   * available.
   */
  public static boolean isAgentEarAvailable() {
    ApplicationServer appServer = JRFPlatformUtil.getApplicationServerType();
    if (appServer == ApplicationServer.UNKNOWN) {
      return isAgentEarAvailable(ApplicationServer.WEBLOGIC) ||
             isAgentEarAvailable(ApplicationServer.WEBSPHERE);
    } else {
      return isAgentEarAvailable(appServer);
    }
  }
  
  /**
   * A fresh helper is created for the lookup; any exception while resolving the EAR counts as not
   * available.
   */
  public static boolean isAgentEarAvailable(ApplicationServer serverType) {
    try {
      return getAgentEarResource(GeneratorHelper.createGeneratorHelper(), serverType) != null;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Naming helpers that append the archive extension to the context name, e.g. 'odiagent1' becomes
   * 'odiagent1.ear'.
   */
  private static String agentEarName(String pAgentContextName) {
    return pAgentContextName + ".ear";
  }

  private static String agentWarName(String pAgentContextName) {
    return pAgentContextName + ".war";
  }

  private static String agentGarName(String pAgentContextName) {
    return pAgentContextName + ".gar";
  }

  /**
   * Writes the context name, credential settings and optional-block markers into the domain files
   * that the template references. This runs after the EAR is built.
   */
  public static void addAgentApp(FileObject pOutDomainDirectory, GeneratorHelper pHelper,
                                 String pAgentContextName,
                                 AgentProperties pAgentProperties, ApplicationServer serverType) throws IOException {
    Map<String, String> replaceMap = FileTweakerHelper.createReplaceMap(new String[] { ORACLEDIAGENTNAME,
                                                                                       pAgentContextName
      });
    
    FileObject configDirectory = null;
    // A WebSphere domain also gets the context name in template-info.xml and keeps its config.xml
    // under config-was; a WebLogic domain uses config.
    if (serverType == ApplicationServer.WEBSPHERE) {
      FileTweakerHelper.replaceTemplate(pOutDomainDirectory.getChild(FILE_TEMPLATEINFO_XML), replaceMap);
      configDirectory = pOutDomainDirectory.getChild("config-was");
    } else if (serverType == ApplicationServer.WEBLOGIC) {
      configDirectory = pOutDomainDirectory.getChild("config"); 
    }
    FileTweakerHelper.replaceTemplate(configDirectory.getChild(FILE_CONFIG_XML), replaceMap);

    // The ODI user serves as the credential key in both the jazn-data and credentials files.
    String credKeyName = pAgentProperties.getOdiUser();

    updateJaznDataFile(pOutDomainDirectory, pHelper, CREDENTIALMAPNAME, credKeyName);
    updateCredentialsXmlFile(pOutDomainDirectory, pHelper, CREDENTIALMAPNAME, credKeyName);
    updateComponentSecurityInfoXmlFile(pOutDomainDirectory, pHelper, pAgentContextName);
    updateConfigMappingXmlFile(pOutDomainDirectory, pHelper, pAgentContextName);

    // This option map is shared by the config-groups pass and the start script pass below.
    HashMap<String, String> replaceOptions = new LinkedHashMap<String, String>();

    // Replace tokens without XML escaping
    replaceOptions.put(FileTweakerHelper.NO_ESCAPE_XML, Boolean.TRUE.toString());
    // For a target that is not SMC, the non-SMC markers are erased and the block activates; for
    // SMC they stay commented. The ESS block activates only when the target is not SMC and has an
    // ESS dependency. So 'not SMC with ESS' opens both blocks, while SMC keeps both closed. The
    // managed-server group name is suffixed with the current time in milliseconds, so separate
    // runs get different names.
    FileTweakerHelper.replaceTemplate(pOutDomainDirectory.getChild("config-groups.xml"),
                                      FileTweakerHelper.createReplaceMap(new String[] { BEGIN_NON_FA_SMC_COMMENT,
                                                                                        !pAgentProperties.isSMC() ?
                                                                                        "" :
                                                                                        BEGIN_NON_FA_SMC_COMMENT,
                                                                                        END_NON_FA_SMC_COMMENT,
                                                                                        !pAgentProperties.isSMC() ?
                                                                                        "" :
                                                                                        END_NON_FA_SMC_COMMENT,
                                                                                        BEGIN_ESS_COMMENT,
                                                                                        pAgentProperties.isSMC() ||
                                                                                        !pAgentProperties.isESSDependency() ?
                                                                                        BEGIN_ESS_COMMENT :
                                                                                        "",
                                                                                        END_ESS_COMMENT,
                                                                                        pAgentProperties.isSMC() ||
                                                                                        !pAgentProperties.isESSDependency() ?
                                                                                        END_ESS_COMMENT :
                                                                                        "", ORACLEDIAGENTNAME,
                                                                                        pAgentContextName,
                                                                                        "ODIMGDSVRS_GROUP_NAME",
                                                                                        "ODIMGDSVRS" +
                                                                                        System.currentTimeMillis() }),
                                      replaceOptions);

    // A start script is produced only when a path extension is configured. The template is copied
    // into the domain root as the direct child startscript.xml, and its path-extension token is
    // replaced without XML escaping.
    if (pAgentProperties.getPathExtension() != null) {
      FileObject startScript =
        pOutDomainDirectory.resolveFile("startscript.xml", NameScope.CHILD);
      startScript.copyFrom(pHelper.getWLSTemplateResourceAsFile("modules/agent/templates/startscript.xmltemplate"),
                           new AllFileSelector());
      FileTweakerHelper.replaceTemplate(startScript,
                                        FileTweakerHelper.createReplaceMap(new String[] { ODI_PATH_EXTENSION,
                                                                                          pAgentProperties.getPathExtension() }),
                                        replaceOptions);
    }
  }
}
