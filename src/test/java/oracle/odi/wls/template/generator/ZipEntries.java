/*
 * Loads every entry of a zip into memory by name, in the order the zip stores them, so tests can
 * read an entry as bytes or UTF-8 text, or open a zip nested in another without writing it to
 * disk. Each lookup fails the test with the list of all names when the entry is absent.
 */
package oracle.odi.wls.template.generator;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads the entries of a zip (a template jar, an ear, a war) for the tests.
 */
public final class ZipEntries {

    /**
     * LinkedHashMap keeps the zip's entry order, which textStartingWith depends on; a repeated
     * name keeps the later content.
     */
    private final Map<String, byte[]> mEntries = new LinkedHashMap<String, byte[]>();

    public ZipEntries(File pZip) throws IOException {
        this(Files.readAllBytes(pZip.toPath()));
    }

    public ZipEntries(byte[] pZip) throws IOException {
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(pZip));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[4096];
            // After getNextEntry, read returns -1 at the end of that entry rather than the whole
            // zip, so the inner loop copies exactly one entry.
            while ((entry = in.getNextEntry()) != null) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                int read;
                while ((read = in.read(buffer)) != -1) {
                    content.write(buffer, 0, read);
                }
                // Folder entries are stored with empty content.
                mEntries.put(entry.getName(), content.toByteArray());
            }
        } finally {
            in.close();
        }
    }

    public Map<String, byte[]> all() {
        return mEntries;
    }

    public String text(String pName) {
        return new String(bytes(pName), StandardCharsets.UTF_8);
    }

    /** @return the entries of the zip stored under the given name */
    public ZipEntries zip(String pName) throws IOException {
        return new ZipEntries(bytes(pName));
    }

    /** @return the text of the one entry whose name starts with the prefix */
    public String textStartingWith(String pPrefix) {
        // Names are scanned in stored order, so if several match the prefix, the earliest entry
        // wins.
        for (String name : mEntries.keySet()) {
            if (name.startsWith(pPrefix)) {
                return text(name);
            }
        }
        throw new AssertionError("no entry starts with " + pPrefix + " in " + mEntries.keySet());
    }

    public byte[] bytes(String pName) {
        byte[] content = mEntries.get(pName);
        assertNotNull(content, pName + " not in " + mEntries.keySet());
        return content;
    }
}
