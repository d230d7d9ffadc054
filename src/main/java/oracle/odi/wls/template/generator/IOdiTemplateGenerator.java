package oracle.odi.wls.template.generator;

import java.io.IOException;

/**
* This interface needs to be implemented by class generating odiwls template
* 
**/
public interface IOdiTemplateGenerator {
    /**
     * 
     * This method is used to generate the weblogic domain template
     * @param wlstemplatename Name of the output zip file (wlstempres.zip)
     * @throws IOException
     **/   
    public void generateTemplate(String wlstemplatename) throws IOException;       
    /**
     * 
     * This method adds a module to the generator      
     * 
     * @param module Module class implementing IOdiModule interface
     **/   
    public void addModule(IOdiModule module);
}
