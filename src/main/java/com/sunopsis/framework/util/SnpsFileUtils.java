package com.sunopsis.framework.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.vfs2.FileObject;

/**
 * File utilities.
 */
public final class SnpsFileUtils {

    private SnpsFileUtils() {
    }

    /**
     * Writes the whole content of a folder, files and folders (empty ones too),
     * with paths relative to it, as a zip to the stream, and closes the stream.
     *
     * @param pOutputStream the stream the zip is written to
     * @param pFolder the folder to zip
     * @throws IOException on error reading the folder or writing the zip
     */
    public static void createZipFile(OutputStream pOutputStream, FileObject pFolder) throws IOException {
        ZipOutputStream zipOutputStream = new ZipOutputStream(pOutputStream);
        try {
            addChildren(zipOutputStream, pFolder, "");
        } finally {
            zipOutputStream.close();
        }
    }

    private static void addChildren(ZipOutputStream pZipOutputStream, FileObject pFolder,
                                    String pPrefix) throws IOException {
        for (FileObject child : pFolder.getChildren()) {
            String entryName = pPrefix + child.getName().getBaseName();
            if (child.isFolder()) {
                pZipOutputStream.putNextEntry(new ZipEntry(entryName + "/"));
                pZipOutputStream.closeEntry();
                addChildren(pZipOutputStream, child, entryName + "/");
            } else {
                pZipOutputStream.putNextEntry(new ZipEntry(entryName));
                child.getContent().write(pZipOutputStream);
                child.getContent().close();
                pZipOutputStream.closeEntry();
            }
        }
    }
}
