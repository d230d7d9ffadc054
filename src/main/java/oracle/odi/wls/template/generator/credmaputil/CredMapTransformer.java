/*
 * Command-line tool that rewrites the credential map name inside an EAR in place. It unpacks the
 * EAR into one temp directory and its single WAR into another. It then replaces the map name in
 * WEB-INF/web.xml and in META-INF/jazn-data.xml, and repacks the WAR and then the EAR over the
 * original files. The static logEnabled flag, set by -LOG, turns on debug output and leaves the
 * temp directories on disk. loadCurrentCredentialMapNameFromJaznFile reuses the same jazn-data
 * pattern to read the current name without changing anything.
 */
package oracle.odi.wls.template.generator.credmaputil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Ear;
import org.apache.tools.ant.taskdefs.Expand;
import org.apache.tools.ant.taskdefs.War;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.util.FileUtils;

public final class CredMapTransformer
{

  private CredMapTransformer()
  {

  }

  private static final String MAP_NAME_ARG = "-MAPNAME";

  private static final String EAR_FILE_ARG = "-EARFILE";

  private static final String LOG_ARG = "-LOG";

  /**
   * Set only by main when -LOG is given; read by printDebugMessage and by transformEar's cleanup
   * step.
   */
  private static boolean logEnabled;

  private static void transformEar(File earFile,
                                 String credMapName)
      throws IOException
  {
    printDebugMessage("Transforming " + earFile.getAbsolutePath() + " with the credential map name : " + credMapName);

    File tempEarDir = createTempDir();
    extractJarToTempDir(earFile, tempEarDir);

    File warFile = locateWarFile(tempEarDir);
    printDebugMessage("war file found at " + warFile.getAbsolutePath());

    File tempWarDir = createTempDir();
    extractJarToTempDir(warFile, tempWarDir);


    File webXmlFile = locateWebXmlFile(tempWarDir);
    printDebugMessage("web.xml found at " + webXmlFile.getAbsolutePath());
    transformXmlFile(webXmlFile, WEB_XML_CREDMAP_PATTERN, credMapName);

    File jaznDataXmlFile = locateJaznDataXmlFile(tempEarDir);
    transformXmlFile(jaznDataXmlFile, JAZN_DATA_CREDMAP_PATTERN,credMapName);


    // The originals are deleted so that the Ant tasks write new archives at the same paths. The
    // WAR must be repacked before the EAR because warFile sits inside tempEarDir, so the EAR then
    // picks up the rebuilt WAR.
    warFile.delete();
    earFile.delete();

    packTempDirToWar(tempWarDir, warFile);
    packTempDirToEar(tempEarDir, earFile);
    printDebugMessage("Transformation complete");
    if (!logEnabled)
    {
      deleteDir(tempEarDir);
      deleteDir(tempWarDir);
    }
  }

  private static void packTempDirToEar(File tempDir,
                                File earFile)
    throws IOException
  {
    printDebugMessage("Packing " + tempDir.getAbsolutePath() + " to " + earFile.getAbsolutePath());
    File appXmlFile = new File(tempDir,
                              "META-INF/application.xml");

    Zip earTask;
    // When application.xml is present, it is copied to app.xml beside the EAR and removed from the
    // base directory. The Ear task then adds it as META-INF/application.xml through setAppxml,
    // which avoids the duplicate entry named in the error message. Without the file, a plain Zip
    // task packs the directory.
    if (appXmlFile.exists())
    {
      File appXmlFileCopy = new File(earFile.getParent(),
                                     "app.xml");
      FileUtils.getFileUtils().copyFile(appXmlFile,
                                        appXmlFileCopy);

      boolean deleted = appXmlFile.delete();
      if (!deleted)
      {
        throw new RuntimeException("Unable to delete file: [" +
                                   (appXmlFile.getAbsolutePath()) +
                                   "]. This will cause duplicate entries of META-INF/application.xml in the EAR.");
      }
      printDebugMessage(appXmlFile.getName() + " deleted from META-INF dir. Ear task will use the copy of the file.");
      Ear ear = new Ear();
      ear.setAppxml(appXmlFileCopy);
      earTask = ear;
    }
    else
    {
      earTask = new Zip();
    }

    earTask.setProject(new Project());
    earTask.setBasedir(tempDir);
    earTask.setDestFile(earFile);
    earTask.execute();
  }

  private static void packTempDirToWar(File tempDir,
                                File warFile)
  {
    printDebugMessage("Packing " + tempDir.getAbsolutePath() + " to " + warFile.getAbsolutePath());

    War warTask = new War();

    warTask.setProject(new Project());
    // Ant's War task expects a deployment descriptor by default, so the just-rewritten web.xml is
    // passed explicitly.
    warTask.setWebxml(new File(tempDir,
                               "WEB-INF/web.xml"));
    warTask.setBasedir(tempDir);
    warTask.setDestFile(warFile);
    warTask.execute();
  }


  /**
   * Group 1 is the prefix up to mapName=, group 2 is the current name (no commas allowed), and
   * group 3 is the ",keyName=*</name>" tail. For example, in
   * "<name>context=SYSTEM,mapName=M1,keyName=*</name>", group 2 is "M1".
   */
  private static final Pattern JAZN_DATA_CREDMAP_PATTERN = Pattern.compile("(<name>context=SYSTEM,mapName=)([^,]*)(,keyName=[*]</name>)",
                                                                           Pattern.DOTALL);

  private static File locateJaznDataXmlFile(File tempEarDir)
  {
    File file = new File(tempEarDir, "META-INF/jazn-data.xml");
    if (!file.exists())
    {
      throw new RuntimeException("ear file extracted at " + tempEarDir.getAbsolutePath() +
                                 " does not contain 'META-INF/jazn-data.xml'");
    }

    return file;
  }

  /**
   * Matches the env-entry whose name is config/OdiCredentialMapName. The [^<]* parts allow
   * whitespace between the elements, and group 2 is the current value.
   */
  private static final Pattern WEB_XML_CREDMAP_PATTERN =
    Pattern.compile("(<env-entry-name>config/OdiCredentialMapName</env-entry-name>[^<]*<env-entry-type>java.lang.String</env-entry-type>[^<]*<env-entry-value>)([^<]*)(</env-entry-value>)",
                                                                                                      Pattern.DOTALL);

  private static void transformXmlFile(File file,
                                Pattern credMapPattern,
                                String credMapName)
    throws IOException
  {
    String content = readUTF8File(file);

    Matcher matcher = credMapPattern.matcher(content);

    // find is used only to log the hit; replaceFirst resets the matcher and scans again from the
    // start.
    if (matcher.find())
    {
      printDebugMessage("credmap pattern found in " + file.getAbsolutePath());
    }

    // Only the first match is rewritten, and groups 1 and 3 are kept. For example, a value of "M1"
    // with credMapName "M2" becomes <env-entry-value>M2</env-entry-value>. With no match, the
    // content is written back unchanged.
    String updatedContent = matcher.replaceFirst("$1" + credMapName + "$3");

    writeUTF8File(file,
                  updatedContent);
  }


  private static String readUTF8File(File file)
    throws IOException
  {
    InputStream in = new FileInputStream(file);
    return readUTF8InputStream(in);
  }

  private static String readUTF8InputStream(InputStream in)
    throws IOException
  {
    // The text is decoded as UTF-8 and read in 1024-char chunks until read returns -1.
    InputStreamReader rd = new InputStreamReader(in,
                                                 "UTF-8");
    StringBuilder builder = new StringBuilder(1024);

    char[] buffer = new char[1024];

    try
    {
      int read;
      while ((read = rd.read(buffer)) != -1)
      {
        builder.append(buffer,
                       0,
                       read);
      }
    }
    finally
    {
      // Closing the reader also closes the stream it wraps, so callers' streams are consumed and
      // closed here.
      rd.close();
    }
    return builder.toString();
  }

  public static String loadCurrentCredentialMapNameFromJaznFile(InputStream in)
    throws IOException
  {
    String content = readUTF8InputStream(in);
    Matcher matcher = JAZN_DATA_CREDMAP_PATTERN.matcher(content);

    // Returns group 2 of the first match only, or null when jazn-data contains no SYSTEM mapName
    // entry.
    if (matcher.find())
    {
      return matcher.group(2);
    }

    return null;
  }

  private static void writeUTF8File(File file,
                             String str)
    throws IOException
  {
    // FileOutputStream truncates the file, so the whole content is replaced by str.
    Writer writer = new OutputStreamWriter(new FileOutputStream(file),
                                           "UTF-8");
    try
    {
      writer.write(str);
    }
    finally
    {
      writer.close();
    }
  }


  private static File locateWebXmlFile(File tempWarDir)
  {
    File file = new File(tempWarDir,
                         "WEB-INF/web.xml");
    if (!file.exists())
    {
      throw new RuntimeException("war file extracted at " + tempWarDir.getAbsolutePath() +
                                 " does not contain 'WEB-INF/web.xml'");
    }

    return file;
  }

  private static File locateWarFile(File tempEarDir)
  {
    File[] warFiles = tempEarDir.listFiles(new FilenameFilter()
    {
      @Override
      public boolean accept(File dir,
                            String name)
      {
        // Only top-level entries of the extracted EAR are checked, with a case-insensitive .war
        // suffix.
        return name.toLowerCase().endsWith(".war");
      }
    });

    // Exactly one WAR is required; zero or several raise a RuntimeException.
    if (warFiles.length == 1)
    {
      return warFiles[0];
    }

    throw new RuntimeException("Ear file extracted at " + tempEarDir.getAbsolutePath() +
                               " does not have one war file");
  }

  private static void extractJarToTempDir(File jarFile,
                                   File tempDir)
  {
    Expand unjar = new Expand();

    // The task type is set so that Expand runs as the unjar task.
    unjar.setTaskType("unjar");
    unjar.setSrc(jarFile);
    unjar.setDest(tempDir);
    unjar.execute();
  }

  public static void main(String args[])
    throws IOException
  {
    // printParams exits the process, so every error branch in main stops the program there.
    if (args.length < 2)
    {
      printParams();
    }

    String mapName = null;
    File earFilePath = null;

    for (String arg : args)
    {
      // -LOG must match exactly; every other argument must have the form name=value.
      if (arg.equals(LOG_ARG))
      {
        logEnabled = true;
      }
      else
      {
        int index = arg.indexOf('=');
        if (index == -1)
        {
          System.err.println("unknown arg : " + arg);
          printParams();
        }
        String paramName = arg.substring(0,
                                         index);
        String paramValue = arg.substring(index + 1);

        // Names other than -MAPNAME and -EARFILE that contain '=' are ignored, and a repeated
        // parameter overwrites the earlier value.
        if (paramName.equals(MAP_NAME_ARG))
        {
          mapName = paramValue.trim();
          if (mapName.length() == 0)
          {
            System.err.println("empty credential map name is not supported");
            printParams();
          }
        }
        else if (paramName.equals(EAR_FILE_ARG))
        {
          try
          {
            File file = new File(paramValue).getCanonicalFile().getAbsoluteFile();
            if (!file.exists())
            {
              System.err.println("earfile path '" + file.getAbsolutePath() + "' does not exist");
              printParams();
            }
            if (!file.isFile())
            {
              System.err.println("earfile path '" + file.getAbsolutePath() + "' is not a file");
              printParams();
            }
            if (!file.canRead())
            {
              System.err.println("earfile path '" + file.getAbsolutePath() + "' cannot be read");
              printParams();
            }
            // The EAR is overwritten in place, so write permission is checked before any work
            // starts.
            if (!file.canWrite())
            {
              System.err.println("earfile path '" + file.getAbsolutePath() + "' cannot be written");
              printParams();
            }
            earFilePath = file;
          }
          catch (IOException e)
          {
            System.err.println("earfile path '" + paramValue + "' is not correct");
            printParams();
          }
        }
      }
    }
    // Both parameters are required; -LOG on its own is not enough.
    if (mapName == null || earFilePath == null)
    {
      printParams();
    }

    transformEar(earFilePath,
                 mapName);

  }

  private static void printParams()
  {
    System.err.println("Program need the following params");
    System.err.println("-MAPNAME=credentialmapname");
    System.err.println("-EARFILE=path to agent or odiconsole ear");
    System.err.println("and optionally -LOG");
    // Exits with status 1, so callers never continue after this method.
    System.exit(1);
  }

  private static File createTempDir()
  {
    String tempFolderPath = System.getProperty("java.io.tmpdir");
    File tempFolder = new File(tempFolderPath);
    // The counter keeps two directories created in the same millisecond apart, such as the EAR and
    // WAR directories in transformEar.
    File folder = new File(tempFolder,
                           "odicredmap" + System.currentTimeMillis() + getNextTempFolderCount());

    folder.mkdir();
    return folder;
  }

  private static int tempFolderCount;

  /**
   * Post-increment, so the first call returns 0; synchronized so that concurrent callers never get
   * the same value.
   */
  private static synchronized int getNextTempFolderCount()
  {
    return tempFolderCount++;
  }

  private static void printDebugMessage(String message)
  {
    if (logEnabled && message != null)
    {
      System.out.println(message);
    }
  }

  private static void deleteDir(File dir)
  {
    try
    {
      File[] files = dir.listFiles();

      // Children are removed depth-first before the directory itself, because File.delete fails on
      // a non-empty directory.
      for (File file : files)
      {
        if (file.isDirectory())
        {
          deleteDir(file);
        }
        else
        {
          file.delete();
        }
      }
      dir.delete();
    }
    catch (Exception e)
    {

    }
  }

}
