/*
 * Static bitmap slot read by CropActivity on create and cleared on destroy.
 */
package com.torlanex.android.qiujieda.component.camera;

import android.graphics.Bitmap;

/**
 * 在拍照界面与裁剪界面之间传递位图
 *
 */
public class TransferBitmap {
	
	public static Bitmap bp;
}
