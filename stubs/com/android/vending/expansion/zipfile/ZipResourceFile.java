// Stand-in for Google Play's APK expansion zip library (com.android.vending.expansion.zipfile):
// reads entries of the expansion file with java.util.zip.ZipFile.
package com.android.vending.expansion.zipfile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final ZipFile zipFile;

    public ZipResourceFile(String zipPath) throws IOException {
        zipFile = new ZipFile(zipPath);
    }

    public InputStream getInputStream(String entryName) throws IOException {
        ZipEntry entry = zipFile.getEntry(entryName);
        if (entry == null) {
            throw new FileNotFoundException(entryName + " not in " + zipFile.getName());
        }
        return zipFile.getInputStream(entry);
    }
}
