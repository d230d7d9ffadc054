/*
 * Builds a domain template archive. It copies a resource directory chosen by server type into a
 * temporary folder, then lets each registered module change that copy in the order the modules
 * were added. Next it deletes CVS folders and zips the result to the destination path. Modules
 * have to be added before generateTemplate is called. The GeneratorHelper it creates is closed
 * whether or not generation succeeds.
 */
package oracle.odi.wls.template.generator.impl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.wls.template.generator.GeneratorHelper;
import oracle.odi.wls.template.generator.IOdiModule;
import oracle.odi.wls.template.generator.IOdiTemplateGenerator;

import org.apache.commons.vfs2.AllFileSelector;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSelectInfo;
import org.apache.commons.vfs2.FileSelector;
import org.apache.commons.vfs2.FileType;

/**
 * Default ODI template generator implementation
 */
public class DefaultOdiTemplateGenerator implements IOdiTemplateGenerator {

    /**
     * Modules are applied in the order they were added. The same module added twice runs twice.
     */
    private List<IOdiModule> mModules = new ArrayList<IOdiModule>();
    private final String mDomainPath;

    public DefaultOdiTemplateGenerator() {
        // With no server type given, the generator uses the same directory as "WLS".
        mDomainPath = "default_app";
    }
    
    /**
     * Matching is case-insensitive: "WLS" selects default_app and "WAS" selects was_agent_app. Any
     * other string is used as the resource path itself, so "custom" selects "custom". A null
     * argument throws NullPointerException.
     */
    public DefaultOdiTemplateGenerator(String serverType) { 
    	String DomainPath = serverType;
    	if (serverType.equalsIgnoreCase("WLS")) { 
    		DomainPath = "default_app";
    	} else if (serverType.equalsIgnoreCase("WAS")) {
    		DomainPath = "was_agent_app";
    	}
    	mDomainPath = DomainPath;
    }
        

    public void addModule(IOdiModule pOdiModule) {
        mModules.add(pOdiModule);
    }

    public void generateTemplate(String pDestinationPath) throws IOException {
        File destinationFile = new File(pDestinationPath);
        // A relative destination is resolved against the process's working directory.
        String destinationPath = destinationFile.getAbsolutePath();

        GeneratorHelper helper = GeneratorHelper.createGeneratorHelper();

        // Obtaining the root directory for the domain
        FileObject rootDir =
            helper.getWLSTemplateResourceAsFile(null, mDomainPath);
        // A missing resource root stops generation before any temporary directory is created.
        if (!rootDir.exists()) {
            throw new OdiRuntimeException("Could not find the root directory");
        }
        FileObject tempDir = helper.createTempDir("odiwlstemp");
        try {
            // The modules work on a full copy, so the resource directory itself is left untouched.
            tempDir.copyFrom(rootDir, new AllFileSelector());

            // inserting all the modules
            for (IOdiModule odiModule : mModules) {
                odiModule.insertModule(tempDir, helper);
            }
            // removing all the CVS folders from the output directory
            // We take care of two possible cases for hidden CVS directories
            FileSelector fileSelectorForCVS = new FileSelector() {
                @Override
                public boolean includeFile(FileSelectInfo pFileSelectInfo) throws Exception {
                    // Selects every file that sits under a folder named CVS.
                    if ("CVS".equals(pFileSelectInfo.getBaseFolder().getName().getBaseName())) {
                        return true;
                    }
                    // Also selects a CVS folder itself when it is encountered as a file during the
                    // walk.
                    if (pFileSelectInfo.getFile().getType().equals(FileType.FOLDER)) {
                        if ("CVS".equals(pFileSelectInfo.getFile().getName().getBaseName())) {
                            return true;
                        }
                    }
                    return false;
                }
                
                @Override
                public boolean traverseDescendents(FileSelectInfo pFileSelectInfo) throws Exception {
                    // Descends into every folder, so CVS directories at any depth are found.
                    return true;
                }

            };
            
            // The delete runs only when the selector found at least one entry.
            if (tempDir.findFiles(fileSelectorForCVS).length > 0) {
                tempDir.delete(fileSelectorForCVS);
            }
            
            // zipping up the directory to the destination
            GeneratorHelper.createZippedFileAndClose(helper.getLocalPathAsFile(destinationPath),
                                                     tempDir);
        } finally {
            helper.close();
        }
    }
}
