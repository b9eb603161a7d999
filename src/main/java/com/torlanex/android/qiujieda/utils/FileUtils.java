/*
 * Path-based helpers to read and write text, create folders, test for existence, delete
 * recursively and measure size. They report failure through null, false or -1 rather than by
 * throwing, and close every stream they open through close.
 */
package com.torlanex.android.qiujieda.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Small file helpers working on path strings.
 */
public class FileUtils {

    private FileUtils() {
    }

    /** The file's text with lines joined by "\n", or null when it does not exist or can't be read. */
    public static StringBuilder readFile(String filePath, String charsetName) {
        File file = new File(filePath);
        // A missing path and a folder both give null, before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName));
            String line;
            while ((line = reader.readLine()) != null) {
                // The separator goes before every line but the first, so there is no trailing
                // "\n"; an empty file gives an empty builder, not null, and readLine drops "\r\n"
                // or "\n" endings.
                if (content.length() > 0) {
                    content.append("\n");
                }
                content.append(line);
            }
            return content;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(reader);
        }
    }

    /** Writes the text (UTF-8), creating the parent folders; false if content is null. */
    public static boolean writeFile(String filePath, String content, boolean append) {
        if (content == null) {
            return false;
        }
        File parent = new File(filePath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            // With append false the file is truncated first; the close in finally flushes the
            // writer's buffered text to the file.
            writer = new OutputStreamWriter(new FileOutputStream(filePath, append), "UTF-8");
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(writer);
        }
    }

    public static boolean writeFile(String filePath, String content) {
        return writeFile(filePath, content, false);
    }

    /** Creates the folders of the path: the path itself when it ends with a separator or has no
     * extension, else its parent. */
    public static boolean makeFolders(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // "/sdcard/a/b.txt" gives folder /sdcard/a; "/sdcard/a/b" gives /sdcard/a/b itself;
        // "/sdcard/a.b/" also itself, as it ends with the separator.
        File folder = (filePath.endsWith(File.separator) || !file.getName().contains("."))
                ? file : file.getParentFile();
        if (folder == null) {
            return false;
        }
        // True when the folder already exists, so the call can be repeated.
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean isFileExist(String filePath) {
        return !StringUtils.isEmpty(filePath) && new File(filePath).isFile();
    }

    public static boolean isFolderExist(String directoryPath) {
        return !StringUtils.isEmpty(directoryPath) && new File(directoryPath).isDirectory();
    }

    /** Deletes a file, or a folder with everything in it; true when nothing is left. */
    public static boolean deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            // Nothing to delete counts as success: paths StringUtils.isEmpty rejects and paths
            // that don't exist both give true.
            return true;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children's results are ignored; if one stays, the folder's own delete fails,
                    // and that false is what comes back.
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /** Size in bytes, or -1 when there is no such file. */
    public static long getFileSize(String path) {
        if (StringUtils.isEmpty(path)) {
            return -1;
        }
        File file = new File(path);
        // A folder also gives -1, since only a file has a size here.
        return file.isFile() ? file.length() : -1;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
