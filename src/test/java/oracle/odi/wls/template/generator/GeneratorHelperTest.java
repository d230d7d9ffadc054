/*
 * Checks that zipping a local folder through GeneratorHelper writes each file and folder of the
 * source, empty folders included, under paths relative to it and with the file content unchanged.
 * The test builds a small tree, zips it into a temporary jar and reads the result back with
 * ZipEntries.
 */
package oracle.odi.wls.template.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneratorHelperTest {

    @Test
    void zipsFilesAndFoldersWithRelativePathsIncludingEmptyFolders(@TempDir File pTemp) throws Exception {
        File source = new File(pTemp, "source");
        // mkdirs also creates config, so both config/ and config/jdbc/ become entries; jdbc and
        // lib hold nothing and must still appear.
        new File(source, "config/jdbc").mkdirs();
        new File(source, "lib").mkdirs();
        Files.write(new File(source, "config/config.xml").toPath(), "<domain/>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(source, "top.txt").toPath(), "top".getBytes(StandardCharsets.UTF_8));
        File zip = new File(pTemp, "out.jar");

        GeneratorHelper helper = GeneratorHelper.createGeneratorHelper();
        try {
            GeneratorHelper.createZippedFileAndClose(helper.getLocalPathAsFile(zip.getAbsolutePath()),
                                                     helper.getLocalPathAsFile(source.getAbsolutePath()));
        } finally {
            // Closing in finally releases the helper even when zipping throws.
            helper.close();
        }

        ZipEntries entries = new ZipEntries(zip);
        // Folder entries carry a trailing slash and the source folder itself is no entry, so
        // exactly five names are expected.
        assertEquals(new HashSet<String>(Arrays.asList("config/", "config/jdbc/", "config/config.xml", "lib/", "top.txt")),
                     entries.all().keySet());
        assertEquals("<domain/>", entries.text("config/config.xml"));
        assertEquals("top", entries.text("top.txt"));
    }
}
