/*
 * Builds an ODI agent template jar from command-line arguments, accepting either a positional list
 * or key/value options. main picks the parser by looking for -agentName anywhere in the arguments.
 * Both paths check the first argument as the server type, optionally switch on debug output, and
 * turn the arguments into AgentProperties plus a list of DataSourceJDBCSettings. They then
 * register an agent module for WLS or WAS followed by a common module, and write the jar through
 * DefaultOdiTemplateGenerator. The static debugStream is set by setDebugger and read by both
 * parsers, and usage text goes to standard error before most validation failures are thrown.
 */
package oracle.odi.wls.template.generator.impl.agent;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.wls.template.generator.impl.DataSourceJDBCSettings;
import oracle.odi.wls.template.generator.impl.DefaultOdiTemplateGenerator;
import oracle.odi.wls.template.generator.impl.agent.was.OdiModuleWasAgent;
import oracle.odi.wls.template.generator.impl.common.CommonProperties;
import oracle.odi.wls.template.generator.impl.common.OdiModuleCommon;

/**
 * <br>
 *  1. Generates ODI agent template using key/value pair and positional syntax.
 *  For backward compatibility both syntaxes are supported,but it is advisable to use key/value syntax. This program parses the input arguments and finds which syntax
 *  it belongs to.
 *  <br>2. The parameters -retryCount, -retryDelayMS, -isESSDependency and -isSMCEnabled are given default values if not passed.
 *  Others will have null value if not passed as input.
 */

@SuppressWarnings( { "rawtypes", "unchecked" })
public class GenerateTemplate {
  // Stays null unless "debug" follows the server type; every trace print checks it first, so
  // tracing is off by default.
  private static PrintStream debugStream = null;
  
  // The option names below serve both as command-line keys and as keys of the map built by
  // getAgentTemplateDetails; matching is exact and case-sensitive.
  private static final String Agent_Name                    = "-agentName";
  private static final String Agent_Context_Name            = "-agentContextName";
  private static final String Odi_User                      = "-odiUser";
  private static final String Destination_Jar               = "-destinationJar";
  private static final String Retry_Count                   = "-retryCount";
  private static final String Retry_DelayMS                 = "-retryDelayMS";
  private static final String Create_Master_Repository      = "-createDatasourceForMasterRepository";
  private static final String Master_DataSource             = "-masterDataSource";
  private static final String Other_DataSource              = "-otherDataSource";
  private static final String Is_ESS_Dependency             = "-isESSDependency";
  private static final String Is_SMC_Enabled                = "-isSMCEnabled";
  private static final String Add_To_Path                   = "-addToPath";
  private static final String Domain_Libraries              = "-domainLibraries";
  private static final String Shared_Libraries              = "-sharedLibraries";
  // This is only a map key holding the data source list; it is not in the list isNextValueIsKey
  // checks, and no parser branch reads it from the command line.
  private static final String Data_Source                   = "-dataSource";
  // Also map-only: it is filled from the first field of -masterDataSource, and
  // createAgentTemplateFromKeyValuePair tests its presence to decide whether the master data
  // source was given.
  private static final String Master_DataSource_Jndi_Name   = "-masterJndiName";
  // checkServerType normalizes input to one of these two constants, so later equals checks can be
  // case-sensitive.
  private static final String WLS                           = "WLS";
  private static final String WAS                           = "WAS";
  private static final String Debug                         = "debug";
  private static final String checkSyntaxMsg                = "Please check the above syntax.";
  
  // Values are passed around by their toString name; printSyntax compares against that name, so
  // any other string prints nothing.
  private static enum SyntaxType { OldSyntax , NewSyntax }

  // The positional usage text lists tokens in the same order createAgentTemplateFromCommand
  // consumes them.
  private static void printSyntax(String type) {
    if (SyntaxType.OldSyntax.toString().equals(type)) {
      System.err.println("For backward compatibility with positional parameter syntax, " +
          "these are the positional parameters:\n" +
          "agentName" + " " +
          "agentContextName" + " " +
          "odiUser" + " " +
          "destinationJar" + " " +
          "[retryCount]" + " " +
          "[retryDelayMS]" + " " +
          "create_datasource_for_master_repository_true/false" + " " +
          "masterJndiName" + " " +
          "masterDriver" + " " +
          "masterUrl" + " " +
          "masterUser" + " " +
          "[otherJndiName" + " " +
          "otherDriver" + " " +
          "otherUrl" + " " +
          "otherUser]*" + " " +
          "[ess_dependency true/false]" + " " +
          "[addToPath]");
    } else if (SyntaxType.NewSyntax.toString().equals(type)) {
    
      System.err.println("Parameters to be passed:\n" +
          Agent_Name + " <" + "agentName> \n" + 
          Agent_Context_Name + " <" + "agentContext> \n" + 
          Odi_User + " <" + "odiUser>\n" +
          Destination_Jar + " <" + "destJar>\n" +
          "[" + Retry_Count + " <" + "retryCount>(numeric)]\n" +
          "[" + Retry_DelayMS + " <" + "retryDelay>(numeric)]\n" +
          "[" + Create_Master_Repository + " true|false (boolean)]\n" +
          Master_DataSource + " <" + "masterJndiName,masterDriver,masterUrl,masterUser> (comma separated)\n" +
          "[" + Other_DataSource + " <" + "otherJndiName,otherDriver,otherUrl,otherUser>* (comma separated)]\n" +
          "[" + Is_ESS_Dependency + " true|false (boolean)]\n" +
          "[" + Add_To_Path + " <" + "addToPath>]\n" +
          "[" + Domain_Libraries + " <" + "libraryNameWithPath>* (comma separated)]\n" +
          "[" + Shared_Libraries + " <" + "libraryRefName>* (comma separated unique names)]\n" +
          "[" + Is_SMC_Enabled + " true|false (boolean)]\n"
      );
      System.err.println("Here parameters are provided in key/value pairs. " +
          "Parameters within '[]' are optional and others are mandatory.");
      System.err.println("To skip the optional parameters, skip both key/value pair completely");
      System.err.println("Please follow the instructions for proper output.");
    }
  }

  // Reads four consecutive entries starting at idx as name, driver, url and user. The caller must
  // make sure idx+3 is in range and must advance its own index by four, because the increments
  // here change only the local copy. isRepository is passed as true only for the master data
  // source, and the fifth constructor argument is null here.
  private static DataSourceJDBCSettings generateDataSourceJDBCSettings(
      String[] args,
      int idx,
      boolean isRepository,
      PrintStream debugStream) {
    String name = args[idx++];
    String driver = args[idx++];
    String url = args[idx++];
    String user = args[idx++];
    if (debugStream != null) {
      debugStream.println("dataSource name="
          + name + " driver=" + driver + " url=" + url + " user=" + user);
    }
    return new DataSourceJDBCSettings(name, driver, url, user, null, isRepository);
  }

  // The match is case-insensitive, e.g. "was" returns "WAS". A non-matching value throws without
  // printing usage; only a null value prints the syntax for the given style first.
  private static String checkServerType(String serType, String syntax) throws Exception {
    String serverType = null;
    if(serType  != null) {
      if(WLS.equalsIgnoreCase(serType)) {
        serverType = WLS;
      } else if(WAS.equalsIgnoreCase(serType)) {
        serverType = WAS;
      } else {
        throw new Exception("Server Type must be WLS/WAS");
      }
      return serverType;
    }
    printSyntax(syntax);
    throw new Exception("Server Type detail is missing. Valid values : WLS/WAS");
  }

  private static void setDebugger() {
    debugStream = System.out;
  }
  
  // Case-insensitive: "TRUE" and "False" pass, "yes" and "1" fail.
  private static boolean isbooleanVal(String value) {
    return Boolean.TRUE.toString().equalsIgnoreCase(value)
        || Boolean.FALSE.toString().equalsIgnoreCase(value);
  }
  
  // Positional parser: tokens are consumed strictly in order, and the two numeric options are
  // detected only by whether the next token parses as an integer. Trace: "WLS a ctx u out.jar 3
  // 1000 true jdbc/m drv url usr" reads retryCount 3 and retryDelay 1000, sees "true" at index 7,
  // builds the master data source from indexes 8 to 11, and ends at 12 with no other data sources,
  // ESS false and no path extension.
  private static void createAgentTemplateFromCommand(String[] args) throws Throwable {
    try {
      int argsIdx = 0;
      String serverType = checkServerType(args[argsIdx], SyntaxType.OldSyntax.toString());
      argsIdx++;
      // Coming from main, args.length > 1 already holds, so this only tests whether the second
      // token is "debug".
      if (args.length > 1 && Debug.equals(args[argsIdx])) {
        setDebugger();
        argsIdx++;
      }
      // Reached when the only tokens are the server type and "debug".
      if (argsIdx == args.length) {
        printSyntax(SyntaxType.OldSyntax.toString());
        return;
      }
      if (debugStream != null) {
        debugStream.println("GenerateTemplate: server-platform: " + serverType);
      }
      String agentName = args[argsIdx++];
      String agentContextName = args[argsIdx++];
      String odiUser = args[argsIdx++];
      String destinationJar = args[argsIdx++];
      AgentProperties defaultAgentProperties = new AgentProperties();
      Integer retryCount = defaultAgentProperties.getReposConnectionRetryCount();
      Integer retryDelay = defaultAgentProperties.getReposConnectionRetryDelay();
      // A NumberFormatException keeps the AgentProperties default and leaves argsIdx on the same
      // token, which is then re-read as the next field. Without "3 1000" in the trace above,
      // parseInt("true") fails twice and "true" becomes the master flag.
      try {
        retryCount = Integer.parseInt(args[argsIdx]);
        argsIdx++;
      } catch (NumberFormatException nfe) {
      }
      try {
        retryDelay = Integer.parseInt(args[argsIdx]);
        argsIdx++;
      } catch (NumberFormatException nfe) {
      }
      if (debugStream != null) {
        debugStream.println("agentName: " + agentName +
            " agentContextName=" + agentContextName +
            " odiUser=" + odiUser + " destinationJar=" + destinationJar);
      }
      DefaultOdiTemplateGenerator generator = new DefaultOdiTemplateGenerator(serverType);
      List<DataSourceJDBCSettings> datasources = new ArrayList<DataSourceJDBCSettings>();
      boolean deployMaster = false;
      // Only exact, lower-case "true" and "false" are accepted here; unlike the key/value syntax,
      // "TRUE" is rejected.
      if ("true".equals(args[argsIdx])) {
        deployMaster = true;
      } else if (!"false".equals(args[argsIdx])) {
        throw new Exception("Invalid value [" + args[argsIdx] + "] passed for option: "
            + "'create_datasource_for_master_repository'. Valid values: true/false.");
      }
      if (debugStream != null) {
        debugStream.println("create_datasource_for_master_repository: " + deployMaster);
      }
      argsIdx++;
      // The master JNDI name is read and passed to AgentProperties whether or not a data source is
      // created for it.
      String masterDataSourceName = args[argsIdx];
      if (deployMaster) {
        datasources.add(
            generateDataSourceJDBCSettings(args, argsIdx, true, debugStream));
      }
      // Skips the four master fields whether or not they were turned into a data source.
      argsIdx += 4;
      // Groups of four are taken while at least four tokens remain. As a result, the optional ESS
      // flag and path extension are read only from the final fewer-than-four tokens.
      while (argsIdx + 4 <= args.length) {
        datasources.add(
            generateDataSourceJDBCSettings(args, argsIdx, false, debugStream));
        argsIdx += 4;
      }
      boolean isESSDependency = false;
      // A token that is neither "true" nor "false" stays in place and becomes the path extension
      // below.
      if (argsIdx < args.length) {
        if ("true".equals(args[argsIdx])) {
          isESSDependency = true;
          argsIdx++;
        } else if ("false".equals(args[argsIdx])) {
          isESSDependency = false;
          argsIdx++;
        }
      }
      
      String pathExtension = null;
      if (argsIdx < args.length) {
        pathExtension = args[argsIdx];
        argsIdx++;
      }
      // The fifth argument is null; the key/value path passes the domain library list in that
      // position. This call has no slot for shared libraries or the SMC flag.
      AgentProperties agentProperties =
          new AgentProperties(agentName, odiUser, masterDataSourceName, datasources,
          null, retryCount, retryDelay, isESSDependency, pathExtension);
      // The agent module is added before the common module, and the common module receives the
      // same data source list, including the master entry when one was created.
      if(WLS.equals(serverType)) {
        generator.addModule(new OdiModuleAgent(agentProperties, agentContextName));
      } else {
        generator.addModule(new OdiModuleWasAgent(agentProperties, agentContextName));
      }
      generator.addModule(new OdiModuleCommon(new CommonProperties(datasources)));
      generator.generateTemplate(destinationJar);
    } catch (Throwable t) {
      t.printStackTrace();
      printSyntax(SyntaxType.OldSyntax.toString());
      throw t;
    }
  }
  
  // Rejects a value slot that actually holds another option; for example, "-agentName -odiUser"
  // reports -agentName's value as missing. It scans the 14 command-line options; "debug",
  // -dataSource and -masterJndiName are not among them.
  private static boolean isNextValueIsKey(String nextValue){
    boolean isNextValueIsKey = false;
    String[] KeyList = {Agent_Name,
    Agent_Context_Name,
    Odi_User,
    Destination_Jar,
    Retry_Count,
    Retry_DelayMS,
    Create_Master_Repository,
    Master_DataSource,
    Other_DataSource,
    Is_ESS_Dependency,
    Add_To_Path,
    Domain_Libraries,
    Shared_Libraries,
    Is_SMC_Enabled};
    for(String str : KeyList){
      if(str.equals(nextValue)){
        isNextValueIsKey = true;
      }
    }
    return isNextValueIsKey;
  }
  
  // Key/value parser. The map is seeded with an empty data source list and the AgentProperties
  // defaults for ESS, SMC, retry count and delay, so those keys are present even when not passed.
  // Scanning starts at index 1. Each recognized key consumes the next token with ++index, and
  // tokens matching no key are skipped silently. A repeated key overwrites the earlier value,
  // except -otherDataSource, which appends. The caller re-parses numbers and booleans from
  // toString(), which works for both the seeded defaults and the parsed strings.
  private static Map<String, Object> getAgentTemplateDetails(String[] args, PrintStream debugStream) 
      throws NumberFormatException, Exception {
    boolean deployMaster = false;
    List<String> domainLibList = null; 
    Map<String, Object> agentDetails = new HashMap<String, Object>();
    List<DataSourceJDBCSettings> dataSources = new ArrayList<DataSourceJDBCSettings>();
    AgentProperties defaultAgentProperties = new AgentProperties();
    DataSourceJDBCSettings masterDataSource = null;
    agentDetails.put(Data_Source, dataSources);
    agentDetails.put(Is_ESS_Dependency, defaultAgentProperties.isESSDependency());
    agentDetails.put(Is_SMC_Enabled, defaultAgentProperties.isSMC());
    agentDetails.put(Retry_Count, defaultAgentProperties.getReposConnectionRetryCount());
    agentDetails.put(Retry_DelayMS, defaultAgentProperties.getReposConnectionRetryDelay());
    for(int index = 1; index < args.length; index++){
      String key = args[index];
      // "debug" is ignored at any position, but only index 1 turns tracing on.
      if(Debug.equals(key)){
        continue;
      }
      if (Retry_Count.equals(key) || Retry_DelayMS.equals(key)) {
        int value = 0;
        String intValue = null;
        try{
          // Every branch uses this pattern: advance to the value slot, treating a slot past the
          // end as null, then reject null, empty or option-name values.
          intValue = (++index < args.length) ? args[index] : null;
          if(intValue==null || intValue.length()<=0 || isNextValueIsKey(intValue)){
            printSyntax(SyntaxType.NewSyntax.toString());
            throw new Exception(key + "'s value is missing. " + checkSyntaxMsg);
          }
          value = Integer.parseInt(intValue);
          // Stored as a String, e.g. "5", replacing the Integer default.
          agentDetails.put(key, value+"");
          if(debugStream != null) {
            debugStream.println(key + " : " + value);
          }
        } catch(NumberFormatException e){
          printSyntax(SyntaxType.NewSyntax.toString());
          throw new Exception("Invalid value " + intValue + " for " + key + ". Valid value: numeric. "
              + checkSyntaxMsg);
        }
      } else if (Other_DataSource.equals(key)) {
        String value = (++index < args.length) ? args[index] : null;
        if(value==null || value.length()<=0 || isNextValueIsKey(value)){
          printSyntax(SyntaxType.NewSyntax.toString());
          throw new Exception(key + "'s value is missing. " + checkSyntaxMsg);
        }
        // Each value is a flat list of four-field groups, so "a,b,c,d,e,f,g,h" yields two data
        // sources. String.split drops trailing empty strings, so "a,b,c," has three fields and is
        // rejected.
        String[] dataSourceDetails = value.trim().split(",");
        if(dataSourceDetails==null || dataSourceDetails.length%4 != 0){
          printSyntax(SyntaxType.NewSyntax.toString());
          throw new Exception("Value '"+ value + "' for parameter " + key + " is incomplete. Use syntax" +
          		"<otherJndiName,otherDriver,otherUrl,otherUser> to provide value for the parameter. " + checkSyntaxMsg);
        }
        for (int indx = 0; indx < dataSourceDetails.length;) {
          dataSources.add(generateDataSourceJDBCSettings
            (dataSourceDetails, indx, false, debugStream));
          indx += 4;
        }
        agentDetails.put(Data_Source,dataSources);
        if(debugStream != null) {
          debugStream.println(key + " : " + dataSources);
        }
      } else if(Is_ESS_Dependency.equals(key)) {
        String isESSDep = (++index < args.length) ? args[index] : null;
        if(isESSDep==null || isESSDep.length()<=0 || isNextValueIsKey(isESSDep) || !isbooleanVal(isESSDep)){
          printSyntax(SyntaxType.NewSyntax.toString());
          throw new Exception("Invalid value for " + key + ". Valid values: true/false. " + checkSyntaxMsg);
        }
        // Normalizes case, so "TRUE" is stored as "true".
        String value = (isESSDep.equalsIgnoreCase("true"))+"";
        agentDetails.put(key, value);
        if(debugStream != null) {
          debugStream.println(key + " : " + value);
        }
      } else if(Is_SMC_Enabled.equals(key)) {
        String isSMCEnabled = (++index < args.length) ? args[index] : null;
        if(isSMCEnabled==null || isSMCEnabled.length()<=0 || isNextValueIsKey(isSMCEnabled) ||
            !isbooleanVal(isSMCEnabled)){
          printSyntax(SyntaxType.NewSyntax.toString());
          throw new Exception("Invalid value for " + key + ". Valid values: true/false. " + checkSyntaxMsg);
        }
        String value = (isSMCEnabled.equalsIgnoreCase("true"))+"";
        agentDetails.put(key, value);
        if(debugStream != null) {
          debugStream.println(key + " : " + value);
        }
      } else if(Add_To_Path.equals(key)){
        String value = (++index < args.length) ? args[index] : null;
        // Unlike the four agent-name options, this check does not trim, so a whitespace-only value
        // passes.
        if(value==null || value.length()<=0 || isNextValueIsKey(value)){
          printSyntax(SyntaxType.NewSyntax.toString());
          throw new Exception(key + "'s value is missing. " + checkSyntaxMsg);
        }
        agentDetails.put(key, value);
        if(debugStream != null) {
          debugStream.println(key + " : " + value);
        }
      } else if (Domain_Libraries.equals(key)) {
        String value = (++index < args.length) ? args[index] : null;
        if(value==null || value.length()<=0 || isNextValueIsKey(value)){
          printSyntax(SyntaxType.NewSyntax.toString());
          throw new Exception(key + " value is missing. " + checkSyntaxMsg);
        }
        String[] domainLib = value.trim().split(",");
        // A new list is created each time, so a repeated -domainLibraries replaces the earlier
        // one.
        domainLibList = new ArrayList<String>();
        for (String libDetails : domainLib) {
          domainLibList.add(libDetails);
        }
        agentDetails.put(key,domainLibList);
        if(debugStream != null) {
          debugStream.println(key + " : " + domainLibList);
        }
      } else if (Shared_Libraries.equals(key)) {
        String value = (++index < args.length) ? args[index] : null;
        if(value==null || value.length()<=0 || isNextValueIsKey(value)){
          printSyntax(SyntaxType.NewSyntax.toString());
          throw new Exception(key + " value is missing. " + checkSyntaxMsg);
        }
        String[] sharedLib = value.trim().split(",");
        // Duplicates are detected only within one value; for example, "libA,libB,libA" throws on
        // the second libA. A repeated -sharedLibraries key replaces the earlier set.
        Set<String> sharedLibRefNames = new HashSet<String>();
        for (String libName : sharedLib) {
          if (!sharedLibRefNames.add(libName)) {
            printSyntax(SyntaxType.NewSyntax.toString());
            throw new Exception("Invalid duplicate usage of Shared Library name. Duplicate library name: " 
                + libName + ". " + checkSyntaxMsg);
          }
        }
        // The list is copied from a HashSet, so the stored order need not match the input order.
        agentDetails.put(key,new ArrayList<String>(sharedLibRefNames));
        if(debugStream != null) {
          debugStream.println(key + " : " + sharedLibRefNames);
        }
      } else if(Create_Master_Repository.equals(key)){
        String createMasterRepo = (++index < args.length) ? args[index] : null;
        if(createMasterRepo==null || createMasterRepo.length()<=0 || isNextValueIsKey(createMasterRepo) || 
            !isbooleanVal(createMasterRepo)){
          printSyntax(SyntaxType.NewSyntax.toString());
          throw new Exception("Invalid value for " + key + ". Valid values: true/false. " + checkSyntaxMsg);
        }
        // Only a flag is set here; the master data source is added after the loop, so this option
        // and -masterDataSource may come in either order.
        deployMaster = createMasterRepo.equalsIgnoreCase("true");
        if(debugStream != null) {
          debugStream.println(key + " : " + deployMaster);
        }
      } else if (Master_DataSource.equals(key)) {
        String value = (++index < args.length) ? args[index] : null;
        if(value==null || value.length()<=0 || isNextValueIsKey(value)){
          printSyntax(SyntaxType.NewSyntax.toString());
          throw new Exception(key + "'s value is missing. " + checkSyntaxMsg);
        }
        // Requires exactly four fields, e.g. "jdbc/m,drv,url,usr". The first field becomes the
        // agent's master JNDI name whether or not a data source is created for it.
        String[] masterDataSourceDetails = value.trim().split(",");
        if(masterDataSourceDetails == null || masterDataSourceDetails.length!=4){
          printSyntax(SyntaxType.NewSyntax.toString());
          throw new Exception("Value '"+ value + "' for parameter " + key + " is incomplete. Use syntax" +
          		"<masterJndiName,masterDriver,masterUrl,masterUser> to provide value for the parameter. " + checkSyntaxMsg);
        }
        agentDetails.put(Master_DataSource_Jndi_Name, masterDataSourceDetails[0]);
        masterDataSource = generateDataSourceJDBCSettings(masterDataSourceDetails, 0, true, debugStream);
        if (debugStream != null) {
          debugStream.println(Master_DataSource_Jndi_Name + " : " + masterDataSourceDetails[0]);
          debugStream.println(key + " : " + masterDataSource);
        }
      } else if (Agent_Name.equals(key) || Agent_Context_Name.equals(key) || 
          Odi_User.equals(key) || Destination_Jar.equals(key)) {
        String value = (++index < args.length) ? args[index] : null;
        // These four mandatory values are trimmed for the emptiness check, so whitespace-only is
        // rejected, but the untrimmed value is what gets stored.
        if(value==null || value.trim().length()<=0 || isNextValueIsKey(value)){
          printSyntax(SyntaxType.NewSyntax.toString());
          throw new Exception(key + "'s value is missing. " + checkSyntaxMsg);
        }
        agentDetails.put(key, value);
        if(debugStream != null) {
          debugStream.println(key + " : " + value);
        }
      } 
    }
    // The master data source goes to the end of the list, after any -otherDataSource entries,
    // whereas the positional parser puts it first.
    if(deployMaster){
      dataSources = (List<DataSourceJDBCSettings>) agentDetails.get(Data_Source);
      dataSources.add(masterDataSource);
      agentDetails.put(Data_Source, dataSources);
    }
    return agentDetails;
  }

  // The second token is checked for "debug", but the index moves to 2 either way, because
  // getAgentTemplateDetails rescans from index 1 and skips "debug" itself. The early return fires
  // when args holds only two tokens.
  private static void createAgentTemplateFromKeyValuePair(String[] args) throws Exception {
    int argsIdx = 0;
    String serverType = checkServerType(args[argsIdx], SyntaxType.NewSyntax.toString());
    if (args.length > 1) {
      argsIdx++;
      if(args[argsIdx].equals(Debug)){
        setDebugger();
      }
    }
    argsIdx++;
    if (argsIdx == args.length) {
      printSyntax(SyntaxType.NewSyntax.toString());
      return;
    }
    if (debugStream != null) {
      debugStream.println("GenerateTemplate: server-platform: " + serverType);
    }
    DefaultOdiTemplateGenerator generator = new DefaultOdiTemplateGenerator(serverType);
    Map<String, Object> agentDetails = getAgentTemplateDetails(args,debugStream);
    // These are the five required entries; the master JNDI entry stands for -masterDataSource.
    if(agentDetails.get(Agent_Name)!=null && agentDetails.get(Agent_Context_Name)!=null
        && agentDetails.get(Odi_User)!=null && agentDetails.get(Destination_Jar)!=null
        && agentDetails.get(Master_DataSource_Jndi_Name)!=null){
      AgentProperties agentProperties =
          new AgentProperties(agentDetails.get(Agent_Name).toString(), 
              agentDetails.get(Odi_User).toString(), 
              agentDetails.get(Master_DataSource_Jndi_Name).toString(),
          (List<DataSourceJDBCSettings>)agentDetails.get(Data_Source),
          (List<String>)agentDetails.get(Domain_Libraries),
          Integer.parseInt(agentDetails.get(Retry_Count).toString()), 
          Integer.parseInt(agentDetails.get(Retry_DelayMS).toString()), 
          Boolean.parseBoolean(agentDetails.get(Is_ESS_Dependency).toString()),
          agentDetails.get(Add_To_Path) !=null ? agentDetails.get(Add_To_Path).toString() : null,
              (List<String>)agentDetails.get(Shared_Libraries),
              Boolean.parseBoolean(agentDetails.get(Is_SMC_Enabled).toString()));
          if(WLS.equals(serverType)) {
            generator.addModule(new OdiModuleAgent(agentProperties, agentDetails.get(Agent_Context_Name).toString()));
          } else {
            generator.addModule(new OdiModuleWasAgent(agentProperties, agentDetails.get(Agent_Context_Name).toString()));
          }
          generator.addModule(new OdiModuleCommon(new CommonProperties((List<DataSourceJDBCSettings>)agentDetails.get(Data_Source))));
      generator.generateTemplate(agentDetails.get(Destination_Jar).toString());
    } else {
      printSyntax(SyntaxType.NewSyntax.toString());
      // Builds a comma list of what is missing. For example, missing -agentName and -odiUser gives
      // "-agentName,-odiUser,", which the trailing-comma cut reduces to "-agentName,-odiUser" with
      // the plural message. In this branch at least one entry is null, so key is never empty
      // before substring.
      String key = "";
      if(agentDetails.get(Agent_Name)==null){
        key = Agent_Name + ",";
      }
      if(agentDetails.get(Agent_Context_Name)==null){
        key = key + Agent_Context_Name + ",";
      }
      if(agentDetails.get(Odi_User)==null){
        key = key + Odi_User + ",";
      }
      if(agentDetails.get(Destination_Jar)==null){
        key = key + Destination_Jar + ",";
      }
      if(agentDetails.get(Master_DataSource_Jndi_Name)==null){
        // Reports the user-facing -masterDataSource option rather than the internal JNDI key.
        key = key + Master_DataSource + ",";
      }
      key = key.substring(0, key.length()-1);
      if(key.indexOf(",")==-1){
        throw new Exception("Mandatory parameter: " + key + " is missing. " + checkSyntaxMsg);
      } else {
        throw new Exception("Mandatory parameters: " + key + " are missing. " + checkSyntaxMsg);
      }
    }
  }
  
  // Only the second argument is examined, case-insensitively; main calls this only after
  // confirming there are at least two.
  public static boolean isUsage(String[] args) {
    return "--help".equalsIgnoreCase(args[1]) || "/help".equalsIgnoreCase(args[1]) ||
    "-help".equalsIgnoreCase(args[1]) || "-h".equalsIgnoreCase(args[1]) ||
    "/h".equalsIgnoreCase(args[1]);
  }

  // With fewer than two arguments, or a help flag in second place, main prints the key/value usage
  // and returns normally. Otherwise, -agentName at any position selects the key/value parser. An
  // invocation without it, even one using other key/value options, goes to the positional parser.
  public static void main(String[] args) 
      throws ClassNotFoundException, InstantiationException, 
             IllegalAccessException, IOException, Exception, Throwable {
    boolean isKeyValuePair =  false;
    if(args.length < 2 || isUsage(args)){
      printSyntax(SyntaxType.NewSyntax.toString());
      return;
    }
    for(int i = 0; i < args.length; i++) {
      if(Agent_Name.equals(args[i])) {
        isKeyValuePair = true;
        break;
      }
    }
    if(isKeyValuePair) {
      createAgentTemplateFromKeyValuePair(args);
    } else {
      createAgentTemplateFromCommand(args);
    }
  }
}
