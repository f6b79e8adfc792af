/*
 * Part of a stand-in for a modified build of the Universal Image Loader library that no registry
 * serves (the stock release lacks its VIDEO scheme, the app's storage folders and the JPEG bytes
 * for upload), so the original can't be had here. Own code, written from the app's callers, under
 * the library's own names where the stock release has the same thing.
 * A disk cache over one directory (created on demand): downloaded images are kept there under the
 * names the file-name generator gives, and read back the next time.
 */
package com.nostra13.universalimageloader.cache.disc.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class UnlimitedDiskCache {
    private final File dir;

    public UnlimitedDiskCache(File dir) {
        this.dir = dir;
    }

    /** Plumbing for the loader: the cache file for a name (it may not exist yet). */
    public File file(String name) {
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * Plumbing for the loader: writes the data under the name (through a temporary file), then
     * drops the oldest files while the directory holds more than maxBytes or maxFiles (0: no limit).
     */
    public synchronized File save(String name, byte[] data, long maxBytes, int maxFiles) throws IOException {
        File target = file(name);
        File tmp = new File(dir, name + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("cannot write " + target);
        }
        // The library's UnlimitedDiskCache never removes files to stay under a limit. Here, save
        // drops the oldest files whenever maxBytes or maxFiles is above 0.
        File[] files = dir.listFiles(File::isFile);
        if (files != null && (maxBytes > 0 || maxFiles > 0)) {
            Arrays.sort(files, (x, y) -> Long.compare(x.lastModified(), y.lastModified()));
            long total = 0;
            for (File f : files) total += f.length();
            int count = files.length;
            for (int i = 0; i < files.length - 1 && ((maxBytes > 0 && total > maxBytes) || (maxFiles > 0 && count > maxFiles)); i++) {
                if (files[i].equals(target)) continue;
                total -= files[i].length();
                count--;
                files[i].delete();
            }
        }
        return target;
    }
}
