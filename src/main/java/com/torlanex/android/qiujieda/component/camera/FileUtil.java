/*
 * Static helpers in two groups. Each init*Path method returns the absolute path of a named folder
 * under the root on external storage, creating the folder when it is missing. The save methods
 * encode a Bitmap as JPEG. Two of them report through a Handler Message, with what set to SAVE_OK
 * or SAVE_FAILED and obj set to the path; the third returns a boolean.
 */
package com.torlanex.android.qiujieda.component.camera;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's folders under external storage (qiujieda/...) and saving of photos as JPEG.
 */
public class FileUtil {
    /** Sent to the handler when the picture was saved; obj is its path. */
    public static final int SAVE_OK = 3101;
    /** Sent to the handler when the picture could not be saved. */
    public static final int SAVE_FAILED = 3102;

    private static final String ROOT = "qiujieda";

    private FileUtil() {
    }

    private static String initPath(String name) {
        // The folder is checked on every call, so one deleted while the app runs is recreated on
        // the next request.
        File folder = new File(Environment.getExternalStorageDirectory(), ROOT + File.separator + name);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public static String initAvatarPath() {
        return initPath("avatar");
    }

    public static String initPatchPath() {
        return initPath("patch");
    }

    public static String initQuestionPath() {
        return initPath("question");
    }

    public static String initSaveImagesPath() {
        return initPath("images");
    }

    public static String initSkinPath() {
        return initPath("skin");
    }

    public static String initUILPath() {
        return initPath("uilcache");
    }

    public static String initVoiceRecordPath() {
        return initPath("voice");
    }

    /** Saves a camera picture into the question folder, then tells the handler. */
    public static void saveBitmap(Bitmap b, Handler handler) {
        // The file name is the current time in milliseconds plus .jpg, written at the highest JPEG
        // quality, 100.
        String path = initQuestionPath() + File.separator + System.currentTimeMillis() + ".jpg";
        send(handler, path, writeJpeg(b, path, 100));
    }

    /** Saves the cropped picture to path, then tells the handler. */
    public static void saveCropBitmap(Bitmap b, String path, Handler handler) {
        // Crops are written at quality 80, giving a smaller file than the 100 used by the other
        // saves.
        send(handler, path, writeJpeg(b, path, 80));
    }

    public static boolean saveBitmap(Bitmap b, String path) {
        return writeJpeg(b, path, 100);
    }

    /**
     * The path is sent even on failure, so the receiver always knows which file was meant. The
     * message is handled on the handler's own thread, not the caller's.
     */
    private static void send(Handler handler, String path, boolean saved) {
        Message msg = Message.obtain();
        msg.what = saved ? SAVE_OK : SAVE_FAILED;
        msg.obj = path;
        handler.sendMessage(msg);
    }

    private static boolean writeJpeg(Bitmap b, String path, int quality) {
        File file = new File(path);
        // Missing parent folders are created so any path can be written; a bare file name has no
        // parent and skips this step.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            // A false result from compress, or an IOException such as a file that cannot be
            // opened, both become false here, which the handler variants report as SAVE_FAILED.
            return b.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on every outcome; a failure to close is only printed and does
            // not change the result already chosen.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
