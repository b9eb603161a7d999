// Stand-in for OpenCV's loader (org.opencv.android): there is no native OpenCV here.
package org.opencv.android;

public class OpenCVLoader {

    public static boolean initDebug() {
        return false;
    }
}
