/*
 * Adds a JDBC datasource to a domain directory that has already been generated, by inserting
 * filled-in XML templates into its files. addDataSource puts a reference into config/config.xml
 * just before the </domain> line. It then writes a new config/jdbc/<name>_<millis>-jdbc.xml, and
 * for repository connections adds a test-table block to that new file.
 * createComponentSchemaMapping and createConfigGroups patch database.xml and config-groups.xml
 * with the same simplified name. Every edit goes through FileTweakerHelper, which swaps
 * placeholder keys for XML-escaped values.
 */
package oracle.odi.wls.template.generator.impl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.wls.template.generator.GeneratorHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.vfs2.FileObject;

public class DataSourceCreationHelper {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private DataSourceCreationHelper() {
    }

    public static void addDataSource(FileObject pOutDomainDirectory,
                                     DataSourceJDBCSettings pDataSourceJDBCSettings,
                                     String pMasterDataSourceJndiUrl,
                                     GeneratorHelper pHelper) throws FileNotFoundException,
                                                                     IOException {

        // All of the datasource's XML lives under the domain's config directory.
        FileObject configDirectory = pOutDomainDirectory.getChild("config");

        String dataSourceName = pDataSourceJDBCSettings.getDataSourceName();
        // Runs of characters other than letters and digits collapse into one underscore, so
        // "jdbc/odi.Rep" becomes "jdbc_odi_Rep".
        dataSourceName = dataSourceName.replaceAll("[^a-zA-Z0-9]+", "_");
        // The millisecond suffix keeps file names apart for datasources whose sanitised names
        // clash. The same name is used in config.xml and for the file written below, so the two
        // always agree.
        String datasoureFileName =
            dataSourceName + "_" + System.currentTimeMillis() + "-jdbc.xml";

        // simplifyName replaces the listed characters one for one and keeps every other character,
        // so "jdbc/odi Rep" becomes "jdbc_odi_Rep", while "a#b" stays as it is.
        String simpleDataSourceName =
            simplifyName(pDataSourceJDBCSettings.getDataSourceName());

        // inject the datasource into config.xml
        FileTweakerHelper.tweakFile(configDirectory.getChild("config.xml"),
                                    new MatchingLineHandlerOneLine("</domain>",
                                                                   false),
                                    pHelper.getWLSTemplateResourceAsFile("templates/config_datasource.xmltemplate"),
                                    FileTweakerHelper.createReplaceMap(new String[] { "ODISIMPLEDATASOURCENAME",
                                                                                      simpleDataSourceName,
                                                                                      "ODIDATASOURCEFILENAME",
                                                                                      datasoureFileName }));

        // create the JDBC datasource file
        List<String> linesForDataSource = new ArrayList<String>();
        // appendTemplate applies the keys in insertion order, which a LinkedHashMap preserves.
        Map<String, String> replaceMap = new LinkedHashMap<String, String>();
        replaceMap.put("ODISIMPLEDATASOURCENAME", simpleDataSourceName);
        replaceMap.put("ODIDATASOURCENAME",
                       pDataSourceJDBCSettings.getDataSourceName());
        replaceMap.put("ODIDATASOURCEURL", pDataSourceJDBCSettings.getUrl());
        // Values are XML-escaped when they are substituted, so a URL containing "&" is written as
        // "&amp;".
        replaceMap.put("ODIDATASOURCEDRIVER",
                       fixDriverName(pDataSourceJDBCSettings.getDriverName()));
        replaceMap.put("ODIDATASOURCEUSER", pDataSourceJDBCSettings.getUser());
        FileTweakerHelper.appendTemplate(pHelper.getWLSTemplateResourceAsFile("templates/datasource.xmltemplate"),
                                         linesForDataSource, replaceMap);
        // The file is resolved under config/jdbc and written from scratch with the filled-in
        // template lines.
        FileTweakerHelper.writeFile(configDirectory.getChild("jdbc").resolveFile(datasoureFileName),
                                    linesForDataSource);

        // Only repository connections get a test-table element.
        if (pDataSourceJDBCSettings.isRepositoryConnection()) {
            FileObject jdbcDirectory = configDirectory.getChild("jdbc");
            Map<String, String> testTableReplaceMap =
                new LinkedHashMap<String, String>();
            // The raw, unsanitised datasource name is compared with the master JNDI name. A match
            // selects SNP_LOC_REP, and anything else selects SNP_LOC_REPW.
            if (pDataSourceJDBCSettings.getDataSourceName().equals(pMasterDataSourceJndiUrl)) {
                testTableReplaceMap.put("TESTTABLENAME", "SNP_LOC_REP");
            } else {
                testTableReplaceMap.put("TESTTABLENAME", "SNP_LOC_REPW");
            }
            // This patches the file that writeFile just created, so it has to come after that
            // call. Passing false places the block on the line before <jdbc-data-source-params>.
            FileTweakerHelper.tweakFile(jdbcDirectory.getChild(datasoureFileName),
                                        new MatchingLineHandlerOneLine("<jdbc-data-source-params>",
                                                                       false),
                                        pHelper.getWLSTemplateResourceAsFile("templates/datasource_testtablename.xmltemplate"),
                                        testTableReplaceMap);
        }
    }

    /**
     * Maps the old Oracle driver class name to oracle.jdbc.OracleDriver;
     * any other driver name is returned unchanged.
     */
    private static String fixDriverName(String pDriverName) {
        if ("oracle.jdbc.driver.OracleDriver".equals(pDriverName)) {
            return "oracle.jdbc.OracleDriver";
        } else {
            return pDriverName;
        }
    }

    /**
     * Replaces each of the eight characters / . \ , ; < > and space with an underscore, so the
     * output has the same length as the input.
     */
    private static String simplifyName(String pName) {
        return StringUtils.replaceChars(pName, "/.\\,;<> ", "________");
    }

    /**
     * Injects the component schema mapping and the supported database driver
     * entry for the given datasource into database.xml.
     */
    public static void createComponentSchemaMapping(FileObject pOutDomainDirectory,
                                                    GeneratorHelper pGeneratorHelper,
                                                    String pDataSourceName) throws IOException {

        FileObject databaseXmlFile =
            pOutDomainDirectory.getChild("database.xml");
        String simpleDataSourceName = simplifyName(pDataSourceName);

        // With before set to false, the mapping is inserted ahead of each line that contains the
        // closing mapping tag. Both placeholders receive the same simplified name.
        FileTweakerHelper.tweakFile(databaseXmlFile,
                                    new MatchingLineHandlerOneLine("</component-schema-datasource-mapping>",
                                                                   false),
                                    pGeneratorHelper.getWLSTemplateResourceAsFile("templates/component_schema.xmltemplate"),
                                    FileTweakerHelper.createReplaceMap(new String[] { "DATASOURCECOMPONENTNAME",
                                                                                      simpleDataSourceName,
                                                                                      "DATASOURCENAME",
                                                                                      simpleDataSourceName }));
        // The driver entry goes in ahead of the </database> line, in the same file that was just
        // rewritten.
        FileTweakerHelper.tweakFile(databaseXmlFile,
                                    new MatchingLineHandlerOneLine("</database>",
                                                                   false),
                                    pGeneratorHelper.getWLSTemplateResourceAsFile("templates/supported_databasedrivers.xmltemplate"),
                                    FileTweakerHelper.createReplaceMap(new String[] { "DATASOURCECOMPONENTNAME",
                                                                                      simpleDataSourceName }));
    }

    /**
     * Adds the simplified datasource name to config-groups.xml using the config_group_datasource
     * template.
     */
    public static void createConfigGroups(FileObject pOutDomainDirectory,
                                          GeneratorHelper pGeneratorHelper,
                                          String pDataSourceName) throws IOException {

        FileObject configGroupsFile =
            pOutDomainDirectory.getChild("config-groups.xml");

        // tweakFile inserts ahead of every line that contains "</group>". If the file has several
        // groups, each one gets its own copy.
        FileTweakerHelper.tweakFile(configGroupsFile,
                                    new MatchingLineHandlerOneLine("</group>",
                                                                   false),
                                    pGeneratorHelper.getWLSTemplateResourceAsFile("templates/config_group_datasource.xmltemplate"),
                                    FileTweakerHelper.createReplaceMap("DATASOURCENAME",
                                                                       simplifyName(pDataSourceName)));
    }

}
