package oracle.odi.wls.template.generator;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.vfs2.FileObject;

/**
* This interface needs to be implemented by all modules that need to be added to Weblogic Template
* 
**/
public interface IOdiModule {
    /**
     * 
     * This method inserts the content to the temporary directory that will be packed and added to
     * wlstempres.zip
     * 
     * @param rootFile temporary directory
     * @param helper FileObject helper utility
     * @throws FileNotFoundException
     * @throws IOException
     **/
    public void insertModule(FileObject rootFile, GeneratorHelper helper) throws FileNotFoundException,IOException;
}
