/*
 * Builds a renamed copy of the ODI scheduler application into a domain template. insertModule
 * unpacks the scheduler ear, and the odi-ess.jar inside it, into temporary directories and swaps
 * the oracledischeduler token for the configured scheduler name in their descriptors. It copies
 * any extra jars to lib, repacks the edited jar into a fresh ear and writes it to applications as
 * name.ear. It then rewrites config.xml, config-groups.xml and template-info.xml through
 * addSchedulerApp, and finally fills the ODI home into startscript.xml through setOdiHome.
 */
package oracle.odi.wls.template.generator.impl.scheduler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.wls.template.generator.GeneratorHelper;
import oracle.odi.wls.template.generator.IOdiModule;
import oracle.odi.wls.template.generator.impl.FileTweakerHelper;

import org.apache.commons.vfs2.AllFileSelector;
import org.apache.commons.vfs2.FileObject;

public class OdiModuleScheduler implements IOdiModule {
    public static final String SCHEDULER_WAR_RES_NAME = "odi-ess.jar";
    /**
     * Token replaced by the scheduler name in the descriptors and domain files; with .ear appended
     * it is also the bundled ear's resource name.
     */
    public static final String ORACLEDISCHEDULER = "oracledischeduler";
    public static final String SCHEDULER_EAR_RES_NAME =
        ORACLEDISCHEDULER + ".ear";
    /**
     * System property that, when it names a readable regular file, overrides where the scheduler
     * ear is read from.
     */
    private static final String SCHEDULER_EAR_LOCATION_PROP_NAME =
        "oracle.odi.wls.template.generator.schedulerEarLocation";
    public static final String SCHEDULER_EXTENSION_NAME =
        "Oracle Data Integrator - Scheduler";
    public static final String SCHEDULER_GROUP_NAME = "ODI-SCHEDULER";
    public static final String SCHEDULER_MANAGED_SERVERS = "ODI-MGD-SVRS";
    public static final String SCHEDULER_ADMIN_SERVER = "ODI-ADMIN-SVR";
    /**
     * Application source path in config.xml; addSchedulerApp rewrites it to applications, the
     * directory where insertModule writes the renamed ear.
     */
    public static final String SCHEDULER_APP_PATH =
        "$ORACLE_HOME$/odi/jee/oracledi-scheduler";


    private SchedulerProperties mSchedulerProperties;
    /**
     * Cached from the properties at construction and used for the ear file name and for every
     * suffix added to the domain files.
     */
    private String mSchedulerName;

    public OdiModuleScheduler(SchedulerProperties pSchedulerProperties,
                              String pAgentContextName) {

        mSchedulerProperties = pSchedulerProperties;
        mSchedulerName = mSchedulerProperties.getSchedulerName();
    }

    @Override
    public void insertModule(FileObject pDestDir,
                             GeneratorHelper pHelper) throws FileNotFoundException,
                                                             IOException {
        // The array is read as key/value pairs, here a single pair mapping oracledischeduler to
        // the scheduler name.
        Map replaceMap =
            FileTweakerHelper.createReplaceMap(new String[] { ORACLEDISCHEDULER,
                                                              mSchedulerProperties.getSchedulerName() });

        //Unzip the ear file into a temp directory
        FileObject tempEar = pHelper.createTempDir("unzipear");
        // The ear source comes from getSchedulerEarResource, and its whole zip content is copied
        // into the temporary directory.
        FileObject schedulerEar = getSchedulerEarResource(pHelper);
        tempEar.copyFrom(pHelper.getZipFileAsFileSystem(schedulerEar),
                                     new AllFileSelector());

        // The three ear-level descriptors get the same substitution, e.g. with scheduler name
        // sched1 the oracledischeduler token becomes sched1.
        FileObject adf_config_xml =
            tempEar.getChild("adf").getChild("META-INF").getChild("adf-config.xml");
        FileTweakerHelper.replaceTemplate(adf_config_xml, replaceMap);

        FileObject application_xml =
            tempEar.getChild("META-INF").getChild("application.xml");
        FileTweakerHelper.replaceTemplate(application_xml, replaceMap);

        FileObject jazn_data_xml =
            tempEar.getChild("META-INF").getChild("jazn-data.xml");
        FileTweakerHelper.replaceTemplate(jazn_data_xml, replaceMap);


        FileObject tempWar = pHelper.createTempDir("unzipwar");
        // The module jar is taken from the unpacked ear and unpacked again so that its EJB
        // descriptor can be edited.
        FileObject schedulerWar = tempEar.resolveFile(SCHEDULER_WAR_RES_NAME);
        tempWar.copyFrom(pHelper.getZipFileAsFileSystem(schedulerWar),
                                        new AllFileSelector());

        FileObject weblogicEjbJarXmlFile =
            tempWar.getChild("META-INF").getChild("weblogic-ejb-jar.xml");
        FileTweakerHelper.replaceTemplate(weblogicEjbJarXmlFile, replaceMap);

        // Extra jars go straight into the domain lib directory, not into the ear, each under its
        // base name.
        String[] extraLibs = mSchedulerProperties.getExtraLibs();
        if (extraLibs != null) {
            // copy the jar files to the lib folder
            for (int i = 0; i < extraLibs.length; i++) {

                FileObject libFile =
                    pHelper.getLocalPathAsFile("file://" + extraLibs[i]);
                pDestDir.getChild("lib").resolveFile(libFile.getName().getBaseName()).copyFrom(libFile,
                                                                                                  new AllFileSelector());
            }
        }

        // The unpacked ear is copied to a new directory. The original odi-ess.jar is deleted there
        // and replaced by a jar zipped from the edited module directory, so the ear carries the
        // renamed descriptors.
        FileObject ear = pHelper.createTempDir("ear");
        ear.copyFrom(tempEar, new AllFileSelector());
        ear.resolveFile(SCHEDULER_WAR_RES_NAME).delete();
        GeneratorHelper.createZippedFileAndClose(ear.resolveFile(SCHEDULER_WAR_RES_NAME),
                                                 tempWar);
        FileObject applicationsDir = pDestDir.getChild("applications");
        // VFS getChild gives null for a missing child, so the destination must already contain an
        // applications directory.
        if (applicationsDir == null) {
            throw new FileNotFoundException("could not find applications directory in " +
                                            pDestDir);
        }
        // The ear file is named after the scheduler, e.g. sched1.ear, rather than
        // oracledischeduler.ear.
        FileObject earFile = applicationsDir.resolveFile(schedulerEarName());
        GeneratorHelper.createZippedFileAndClose(earFile, ear);
        // The domain file edits run after the ear is written, and setOdiHome runs last, so if it
        // throws for a missing ODI home, the ear and the earlier edits are already in place.
        addSchedulerApp(pDestDir, pHelper);
        setOdiHome(pDestDir, pHelper);
    }

    /**
     * Add the WLS Scheduler app to a new domain.
     *
     * @param pOutDomainDirectory the domain directory
     * @param pHelper a GeneratorHelper instance
     * @throws IOException on error replacing the template
     */
    public void addSchedulerApp(FileObject pOutDomainDirectory,
                                GeneratorHelper pHelper) throws IOException {
        FileObject configDirectory =
            pOutDomainDirectory.getChild("config");
        // In config.xml the install path becomes applications and the token becomes the scheduler
        // name. In config-groups.xml the group, managed server and admin server names get the name
        // as a suffix, e.g. ODI-SCHEDULER becomes ODI-SCHEDULER_sched1. In template-info.xml the
        // extension name gets " - sched1" appended.
        FileTweakerHelper.replaceTemplate(configDirectory.getChild("config.xml"),
                                          FileTweakerHelper.createReplaceMap(new String[] { SCHEDULER_APP_PATH,
                                                                                            "applications",
                                                                                            ORACLEDISCHEDULER,
                                                                                            mSchedulerName }));
        //Config Groups
        FileTweakerHelper.replaceTemplate(pOutDomainDirectory.getChild("config-groups.xml"),
                                          FileTweakerHelper.createReplaceMap(new String[] { ORACLEDISCHEDULER,
                                                                                            mSchedulerName,
                                                                                            SCHEDULER_GROUP_NAME,
                                                                                            SCHEDULER_GROUP_NAME +
                                                                                            "_" +
                                                                                            mSchedulerName,
                                                                                            SCHEDULER_MANAGED_SERVERS,
                                                                                            SCHEDULER_MANAGED_SERVERS +
                                                                                            "_" +
                                                                                            mSchedulerName,
                                                                                            SCHEDULER_ADMIN_SERVER,
                                                                                            SCHEDULER_ADMIN_SERVER +
                                                                                            "_" +
                                                                                            mSchedulerName }));
        //Template info
        FileTweakerHelper.replaceTemplate(pOutDomainDirectory.getChild("template-info.xml"),
                                          FileTweakerHelper.createReplaceMap(new String[] { SCHEDULER_EXTENSION_NAME,
                                                                                            SCHEDULER_EXTENSION_NAME +
                                                                                            " - " +
                                                                                            mSchedulerName }));

    }


    private String schedulerEarName() {
        return mSchedulerName + ".ear";
    }


    /**
     * Tries three sources in order: the file named by the system property, then
     * odi/jee/oracledi-scheduler/oracledischeduler.ear under the ODI home returned by
     * loadPropFileInfo, then the oracledischeduler.ear resource from the helper. A candidate is
     * used only if it exists, is a regular file and is readable; otherwise the next one is tried,
     * so an unusable override path falls through without an error.
     */
    private static FileObject getSchedulerEarResource(GeneratorHelper pHelper) throws IOException {
        //if WL template generator property is set.
        String earLocation =
                System.getProperty(SCHEDULER_EAR_LOCATION_PROP_NAME);
        if (earLocation != null) {
            File earFile = new File(earLocation);
            if (earFile.exists() && earFile.isFile() && earFile.canRead()) {
                // The canonical form resolves symbolic links and relative segments before the path
                // is handed to the helper.
                return pHelper.getLocalPathAsFile(earFile.getCanonicalFile().getAbsolutePath());
            }
        }
        //if odi.home property is set
        File odiHome = GeneratorHelper.loadPropFileInfo("oracle.odi.home");
        if (odiHome != null) {
            File earFile =
                new File(odiHome, "odi/jee/oracledi-scheduler/" + SCHEDULER_EAR_RES_NAME);
            if (earFile.exists() && earFile.isFile() && earFile.canRead()) {
                return pHelper.getLocalPathAsFile(earFile.getCanonicalFile().getAbsolutePath());
            }
        }
        //Last Resort
        return pHelper.getResourceAsFile(SCHEDULER_EAR_RES_NAME);

    }

    //Set the odi home dynamically
    public void setOdiHome(FileObject pOutDomainDirectory,
                           GeneratorHelper pHelper) throws IOException {

        // Uses the same oracle.odi.home lookup as the ear search, but here a missing value stops
        // generation.
        File odiHomeDir = GeneratorHelper.loadPropFileInfo("oracle.odi.home");
        String odiHome = odiHomeDir != null ? odiHomeDir.getAbsolutePath() : null;
        if (odiHome != null) {
            // The ODIHOMEFORGENTEMPL token in startscript.xml is replaced by the absolute ODI home
            // path.
            FileTweakerHelper.replaceTemplate(pOutDomainDirectory.getChild("startscript.xml"),
                                              FileTweakerHelper.createReplaceMap(new String[] { "ODIHOMEFORGENTEMPL",
                                                                                                odiHome }));
        } else {
            // The message comes from the agent logging bundle with no arguments and is thrown
            // unchecked, outside the declared IOException.
            throw new RuntimeException(ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging",
                                                                           "agent.wlstemplategen.odihomenotsetmsg",
                                                                           new Object[0]));
        }

    }

}
