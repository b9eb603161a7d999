/*
 * Declares three static native methods whose bodies live in native code; each takes image file
 * paths and returns an int.
 */
package com.torlanex.android.qiujieda.imageproc;

public class ImageProc {
	  public static native int GrayMethod(String pathName ,String grayImagePathName);
	  
	  public static native int RotateImg(String pathName ,String rotateImagePathName);
	  
	  public static native int BlurOrNot(String pathName);
	   
}
