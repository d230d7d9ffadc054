package oracle.odi.wls.template.generator;

import com.sunopsis.framework.util.SnpsFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;

public final class GeneratorHelper
{


  public static final String WLS_TEMPLATES_RES_NAME = "wlstempres.zip";

  /**
   * Set once by the constructor and shared by every resolve and createFileSystem call in this
   * class.
   */
  private DefaultFileSystemManager mSystemManager;

  private GeneratorHelper(DefaultFileSystemManager pFileSystemManager)
  {
    this.mSystemManager = pFileSystemManager;
  }


  public static GeneratorHelper createGeneratorHelper() throws FileSystemException
  {
    StandardFileSystemManager fsm = new StandardFileSystemManager();
    // init must run before any resolveFile call, because it loads the standard providers,
    // including the res, zip and tmp schemes used below.
    fsm.init();
    return new GeneratorHelper(fsm);
  }

  public FileObject getResourceAsFile(String pResourcePath) throws FileSystemException
  {
    try
    {
      return mSystemManager.resolveFile("res:" + pResourcePath);
    } catch (FileSystemException e)
    {
      // Only failures whose message contains "Badly formed URI" are wrapped with a classpath hint;
      // any other FileSystemException is rethrown as it is.
      if (e.getMessage() != null && e.getMessage().indexOf("Badly formed URI") >= 0)
        throw new FileSystemException("Possible that " + pResourcePath + " is not in the classpath", e);
      else
        throw e;
    }
  }

  public FileObject getZipFileAsFileSystem(FileObject pZipFile) throws FileSystemException
  {
    return mSystemManager.createFileSystem("zip", pZipFile);
  }

  public FileObject getWLSTemplateResourceAsFile(String pResourcePath) throws FileSystemException
  {
    return getWLSTemplateResourceAsFile("wlsgen", pResourcePath);
  }

  public FileObject getWLSTemplateResourceAsFile(String pDirectory, String pResourcePath)
      throws FileSystemException
  {
    // A null directory falls back to wlsgen, the same default that the one-argument overload
    // passes.
    if (pDirectory == null)
    {
      pDirectory = "wlsgen";
    }

    FileObject templateResource = null;

    File odiHome = loadPropFileInfo("oracle.odi.home");

    if (odiHome != null)
    {
      File templateFile = new File(odiHome, "sdk/lib/wlstempres.zip");
      // The local zip is used only when it exists, is a regular file and is readable; otherwise
      // templateResource stays null and the classpath copy is used.
      if (templateFile.exists() && templateFile.isFile() && templateFile.canRead())
      {
        try
        {
          templateResource = getLocalPathAsFile(templateFile.getCanonicalFile()
                                                .getAbsolutePath());
        }
        catch (IOException e)
        {
           // FileSystemException extends IOException, so a failure to resolve the local path is
           // also wrapped here as an unchecked exception.
           throw new RuntimeException(e);
        }
      }
    }

    if (templateResource == null)
    {
      templateResource = getResourceAsFile(WLS_TEMPLATES_RES_NAME);
    }

    FileObject fs = getZipFileAsFileSystem(templateResource);

    // For example, getWLSTemplateResourceAsFile("a/b.xml") resolves wlsgen/a/b.xml inside the zip.
    return fs.getChild(pDirectory).resolveFile(pResourcePath);
  }

  public FileObject getLocalPathAsFile(String pLocalFile) throws FileSystemException
  {
    return mSystemManager.resolveFile(pLocalFile);
  }

  public FileObject createTempDir(String pDirName) throws FileSystemException
  {
    FileObject tempDir = mSystemManager.resolveFile("tmp://" + pDirName);
    if (tempDir.exists())
    {
      // An existing folder is removed first so that createFolder hands the caller a new folder.
      tempDir.delete();
    }
    tempDir.createFolder();
    return tempDir;
  }

  public static void createZippedFileAndClose(FileObject pDestinationZipFile,
      FileObject pSourceContents)
      throws FileNotFoundException, FileSystemException, IOException
  {
    pDestinationZipFile.createFile();
    try
    {
      SnpsFileUtils.createZipFile(pDestinationZipFile.getContent().getOutputStream(),
                                  pSourceContents);
    } finally
    {
      // Runs whether or not zipping succeeds, so the destination is closed on failure as well.
      pDestinationZipFile.close();
    }
  }

  public void close()
  {
    mSystemManager.close();
  }

  public static File loadPropFileInfo(String propName)
  {
     File dir = null;
     try {
         String filepath = System.getProperty(propName);
         // An unset property gives new File(null), which throws a NullPointerException; the catch
         // below turns that into a null result, just as it does for paths that are not existing
         // directories.
         dir = new File(filepath).getCanonicalFile();
         if (!dir.exists() || !dir.isDirectory())
             return null;

         return dir;
     } catch (Exception e) {
         return null;
     }
   }

}
