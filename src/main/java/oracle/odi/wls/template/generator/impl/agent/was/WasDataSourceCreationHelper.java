/*
 * Edits WebSphere domain template files to describe JDBC data sources. addDataSource fills a data
 * source template with the connection settings. It adds a test query chosen from the repository
 * role and flags derived from the driver, then inserts the result into config-was/config-jdbc.xml
 * at its closing was-jdbc line. createConfigGroups and createComponentSchemaMapping add matching
 * entries to config-groups.xml and database.xml. Each method writes a simplified data source name
 * with separator characters turned into underscores, and addDataSource writes the raw name as
 * well.
 */
package oracle.odi.wls.template.generator.impl.agent.was;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.wls.template.generator.GeneratorHelper;
import oracle.odi.wls.template.generator.impl.DataBaseNameUtils;
import oracle.odi.wls.template.generator.impl.DataSourceJDBCSettings;
import oracle.odi.wls.template.generator.impl.FileTweakerHelper;
import oracle.odi.wls.template.generator.impl.MatchingLineHandlerOneLine;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.vfs2.FileObject;

/**
 * Helper for data source creation in was
 */
public class WasDataSourceCreationHelper {
    
    private WasDataSourceCreationHelper() {
      super();
    }

    /**
     * Expects config-was/config-jdbc.xml to already hold a closing was-jdbc line, which
     * OdiModuleWasAgent writes from its template before calling this once per data source.
     */
    public static void addDataSource(FileObject pOutDomainDirectory, 
                                     DataSourceJDBCSettings pDataSourceJDBCSettings, 
                                     String pMasterDataSourceJndiUrl, 
                                     GeneratorHelper pHelper) throws FileNotFoundException, 
                                                                     IOException {

        String configJdbcFileName = "config-jdbc.xml";
        String simpleDataSourceName = 
            simplifyName(pDataSourceJDBCSettings.getDataSourceName());


        FileObject wasConfigDirectory = 
            pOutDomainDirectory.getChild("config-was");
        
        // The test query depends on the connection's role: a repository connection whose name
        // equals the master JNDI URL queries SNP_LOC_REP, any other repository connection queries
        // SNP_LOC_REPW, and a non-repository connection uses select 1 from DUAL.
        String testTableString = new String();
        if ( pDataSourceJDBCSettings.isRepositoryConnection()) {
          if ( pDataSourceJDBCSettings.getDataSourceName().equals(pMasterDataSourceJndiUrl)) {
            testTableString = "select * from SNP_LOC_REP";
          }
          else {
            testTableString = "select * from SNP_LOC_REPW";
          }
        } 
        else {
          testTableString = "select 1 from DUAL";
        }
        
        String dataBaseType = DataBaseNameUtils.getDataBaseType(pDataSourceJDBCSettings.getDriverName());
        // Stays the empty string unless the driver maps to the Oracle database type (compared
        // ignoring case), so ISORACLEINSTANCE is written as either true or empty.
        String isOracleInstance = new String();
        if (dataBaseType.equalsIgnoreCase("Oracle")) {
          isOracleInstance = "true";
        }
        
        List<String> linesForConfigJdbc = new ArrayList<String>();

        // LinkedHashMap keeps the placeholders in insertion order when they are handed to
        // tweakFile.
        Map<String, String> replaceMap = new LinkedHashMap<String, String>();

        replaceMap.put("ODISIMPLEDATASOURCENAME", 
                       simpleDataSourceName);
        replaceMap.put("ODIDATASOURCENAME", 
                       pDataSourceJDBCSettings.getDataSourceName());
        replaceMap.put("ODIDATASOURCEURL",
                       pDataSourceJDBCSettings.getUrl());
        replaceMap.put("ODIDATASOURCEDRIVER", 
                       fixDriverName(pDataSourceJDBCSettings.getDriverName()));
        replaceMap.put("ODIDATASOURCEUSER", 
                       pDataSourceJDBCSettings.getUser());
        replaceMap.put("TESTTABLESTRING", 
                       testTableString);
        replaceMap.put("DATABASETYPE",
                       dataBaseType);
        replaceMap.put("ISORACLEINSTANCE",
                isOracleInstance);
        // XA is written as false for every data source added here.
        replaceMap.put("ISXA",
                "false");

        // The filled datasource template goes into config-jdbc.xml at the line matching the
        // closing was-jdbc tag, so repeated calls add one entry per data source.
        FileTweakerHelper.tweakFile(wasConfigDirectory.resolveFile(configJdbcFileName), 
                                    new MatchingLineHandlerOneLine("</was-jdbc>",
                                                                   false), 
                                    pHelper.getWLSTemplateResourceAsFile("templates/was/datasource.xmltemplate"), 
                                                                replaceMap);

    }
    
    /**
     * Maps the older oracle.jdbc.driver.OracleDriver class name to oracle.jdbc.OracleDriver; any
     * other value, null included, is returned unchanged because equals is called on the literal.
     */
    private static String fixDriverName(String driverName) {
      if ("oracle.jdbc.driver.OracleDriver".equals(driverName)) {
        return "oracle.jdbc.OracleDriver";
      }
      return driverName;
      
    }

    
    /**
     * Replaces each of the eight characters slash, dot, backslash, comma, semicolon, both angle
     * brackets and space with an underscore, one for one, so jdbc/odi.Master becomes
     * jdbc_odi_Master; StringUtils returns null for a null name.
     */
    private static String simplifyName(String name) {
        return StringUtils.replaceChars(name, "/.\\,;<> ", "________");
    }

    /**
     * Adds the component schema mapping and the supported database drivers for a data source.
     */
    public static void createComponentSchemaMapping(FileObject outDomainDirectory, 
                                          GeneratorHelper generatorHelper, 
                                          String dataSourceName) throws IOException {

        FileObject databaseXmlFile = 
            outDomainDirectory.getChild("database.xml");

        String simpleDataSourceName = simplifyName(dataSourceName);
   
        // The component schema template, filled with the simplified name for both the component
        // and data source placeholders, goes in at the closing component-schema-datasource-mapping
        // line of database.xml; the supported driver template then goes in at the closing database
        // line of the same file.
        FileTweakerHelper.tweakFile(databaseXmlFile, 
                                    new MatchingLineHandlerOneLine("</component-schema-datasource-mapping>",
                                                                   false), 
                                    generatorHelper.getWLSTemplateResourceAsFile("templates/component_schema.xmltemplate"), 
                                    FileTweakerHelper.createReplaceMap(new String[] { "DATASOURCECOMPONENTNAME", 
                                                                        simpleDataSourceName, 
                                                                        "DATASOURCENAME", 
                                                                        simpleDataSourceName }));
        // Add supported drivers 
        FileTweakerHelper.tweakFile(databaseXmlFile, 
                                    new MatchingLineHandlerOneLine("</database>",
                                                                   false), 
                                    generatorHelper.getWLSTemplateResourceAsFile("templates/supported_databasedrivers.xmltemplate"), 
                                    FileTweakerHelper.createReplaceMap(new String[] { "DATASOURCECOMPONENTNAME", 
                                                                        simpleDataSourceName }));

    }
    
    
    /**
     * Inserts the config group template into config-groups.xml at its closing group line with the
     * simplified name, e.g. jdbc/odiWork becomes jdbc_odiWork.
     */
    public static void createConfigGroups(FileObject outDomainDirectory, 
                                          GeneratorHelper generatorHelper, 
                                          String dataSourceName) throws IOException {
        FileObject configGroupsFile = outDomainDirectory.getChild("config-groups.xml");
        FileTweakerHelper.tweakFile(configGroupsFile,
                new MatchingLineHandlerOneLine("</group>",false), 
                generatorHelper.getWLSTemplateResourceAsFile("templates/was/config_group_datasource.xmltemplate"), 
                FileTweakerHelper.createReplaceMap(new String[] { "DATASOURCENAME", 
                                                                    simplifyName(dataSourceName) }));
         
       
    }

}
