// Stand-in for OpenCV's loader (org.opencv.android): there is no OpenCV here. initDebug() reports
// whether the app's own native library "imageproc" (src/main/jni) loads on this machine.
package org.opencv.android;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            System.loadLibrary("imageproc");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
