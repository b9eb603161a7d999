/*
 * Wraps a single shared android.hardware.Camera so that it can open the back camera, run a preview
 * with chosen sizes, set focus areas, switch the torch, take JPEG pictures and release the device.
 * Callers go through getInstance and are expected to call setHandler, then doOpenCamera, then
 * doStartPreview before using flash, focus or capture, and finally doStopCamera. Camera,
 * Parameters and the isPreviewing flag are shared by all methods. Capture results are reported
 * only as numeric messages sent to the injected Handler.
 */
package com.torlanex.android.qiujieda.component.camera;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

@TargetApi(9)
public class CameraInterfaceNew {
	private Camera mCamera;
	private Camera.Parameters mParams;
	private boolean isPreviewing = false;

	/**
	 * Lazily created by getInstance, so every caller shares one camera, one parameter set and one
	 * preview flag.
	 */
	private static CameraInterfaceNew mCameraInterface;

	public interface CamOpenOverCallback {
		void cameraHasOpened();
	}

	private CameraInterfaceNew() {

	}

	public static synchronized CameraInterfaceNew getInstance() {
		if (mCameraInterface == null) {
			mCameraInterface = new CameraInterfaceNew();
		}
		return mCameraInterface;
	}

	/**
	 * The callback runs only after Camera.open returns; if opening throws, the exception reaches
	 * the caller and the callback is skipped.
	 */
	public void doOpenCamera(CamOpenOverCallback callback) throws Exception {
		try {
			mCamera = Camera.open(getDefaultCameraId());
		} catch (Exception e) {
			throw e;
		}
		callback.cameraHasOpened();
	}

	public void doStartPreview(SurfaceHolder holder, Camera.Size previewSize, Camera.Size pictureSize) {
		// A call while previewing stops the preview first; parameters are then reapplied and the
		// preview is started again.
		if (isPreviewing) {
			mCamera.stopPreview();
			isPreviewing = false;
		}
		if (!isPreviewing) {
			if (mCamera != null) {
				// Parameters are read fresh on each start and cached in mParams, which
				// supportFlash, setFlashOn and getCameraParams reuse later.
				mParams = mCamera.getParameters();
				mParams.setPictureFormat(PixelFormat.JPEG);
				mParams.setPreviewSize(previewSize.width, previewSize.height);
				mParams.setPictureSize(pictureSize.width, pictureSize.height);
				List<String> focusModes = mParams.getSupportedFocusModes();
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
				} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
				}
				// Auto is checked after the continuous modes, so it overrides them when supported.
				// For example, a device listing continuous-picture and auto ends up in auto, and
				// focusMode records auto.
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
				}

				mCamera.setParameters(mParams);
				try {
					mCamera.setPreviewDisplay(holder);
					mCamera.startPreview();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The flag is set even if setPreviewDisplay or startPreview threw IOException,
				// because the catch only logs.
				isPreviewing = true;
			}

		}
	}

	/**
	 * Last focus mode chosen by doStartPreview; setFocusArea reapplies it after re-reading
	 * parameters.
	 */
	private String focusMode;
	private Camera.AutoFocusCallback autoFocusCallbackListener;

	public void setAutoFocusCbListener(android.hardware.Camera.AutoFocusCallback autoFocusCallbackListener) {
		this.autoFocusCallbackListener = autoFocusCallbackListener;
	}

	public void doStopCamera() {
		if (null != mCamera) {
			// Autofocus and the preview callback are cleared before stopping and releasing, and
			// the fields are nulled, so a later doStartPreview does nothing until doOpenCamera
			// runs again.
			mCamera.cancelAutoFocus();
			autoFocusCallbackListener = null;
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			isPreviewing = false;
			mCamera.release();
			mCamera = null;
			mParams = null;
		}
	}

	/**
	 * Reads the cached mParams, so doStartPreview must have run since the last doStopCamera.
	 */
	public boolean supportFlash() {
		List<String> flashModes = mParams.getSupportedFlashModes();
		// null when the device has no flash
		return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void setFlashOn(boolean isOpenFlash) {
		if (isPreviewing && mCamera != null && supportFlash()) {
			if (isOpenFlash) {
				mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			} else {
				mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}

			mCamera.setParameters(mParams);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void setFocusArea(List<Camera.Area> areas) {
		if (isPreviewing && mCamera != null) {
			mCamera.cancelAutoFocus();
			// Re-reading discards any local changes to mParams, so the saved focusMode is set
			// again before the focus areas are applied.
			mParams = mCamera.getParameters();
			if (null != focusMode && !focusMode.equalsIgnoreCase("")) {
				mParams.setFocusMode(focusMode);
			}
			// 能力检查
			if (mParams.getMaxNumFocusAreas() > 0) { // 设置对焦区域
				mParams.setFocusAreas(areas);
			}
			mCamera.setParameters(mParams);
			try {
				// Uses the listener from setAutoFocusCbListener, which is null after doStopCamera.
				mCamera.autoFocus(autoFocusCallbackListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Camera.Parameters getCameraParams() {
		return mParams;
	}

	public void doTakePicture() {
		if (isPreviewing && mCamera != null) {
			// Sent before capture starts; 2599 is sent instead if takePicture throws.
			handler.sendEmptyMessage(2597);
			try {
				if (CameraActivityNew.USE_OPT_2_TAKE_PIC) {
					mCamera.takePicture(null, null, mJpegCallback2);
				} else {
					mCamera.takePicture(null, null, mJpegCallback);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2599);
			}
		}
	}

	Camera.PictureCallback mJpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (null != data) {
				try {
					Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
					int quality = 100;
					ByteArrayOutputStream jpegByteArrayOutputStream = new ByteArrayOutputStream();
					// lower the quality step by step until the bitmap fits in memory
					boolean needCompress = true;
					// Each OutOfMemoryError lowers quality by 10: 100, 90, ..., 10, for at most
					// ten attempts. Failing at 10 throws IOException, which leads to message 3102.
					while (needCompress) {
						try {
							b.compress(Bitmap.CompressFormat.JPEG, // 质量压缩jpg
									quality, jpegByteArrayOutputStream);
							// The compressed bytes are decoded again, so TransferBitmap.bp holds a
							// bitmap built from the JPEG at the quality that succeeded.
							TransferBitmap.bp = BitmapFactory.decodeByteArray(jpegByteArrayOutputStream.toByteArray(), 0,
									jpegByteArrayOutputStream.size());
							needCompress = false;
						} catch (OutOfMemoryError e) {
							jpegByteArrayOutputStream.reset();
							TransferBitmap.bp = null;
							if (quality > 10) {
								quality -= 10;
								needCompress = true;
							} else {
								jpegByteArrayOutputStream.close();
								b.recycle();
								throw new IOException();
							}
						}
					}

					jpegByteArrayOutputStream.close();
					b.recycle();

					mCamera.stopPreview(); // 先停止预览
					isPreviewing = false; // 标记相机已经停止预览

					Message msg = new Message();
					msg.what = 3101;
					handler.sendMessage(msg);
				} catch (IOException e) {
					mCamera.stopPreview(); // 先停止预览
					isPreviewing = false; // 标记相机已经停止预览

					Message msg = new Message();
					msg.what = 3102;
					handler.sendMessage(msg);
				}
			}

			// Runs on every path, including null data and the IOException path, so the preview
			// always resumes after a capture.
			mCamera.startPreview(); // 继续预览
			isPreviewing = true; // 标记相机继续预览
		}
	};

	Camera.PictureCallback mJpegCallback2 = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Bitmap b = null;
			if (null != data) {
				// A decode that yields null skips the save but still restarts the preview below.
				b = BitmapFactory.decodeByteArray(data, 0, data.length);
				mCamera.stopPreview(); // 先停止预览
				isPreviewing = false; // 标记相机已经停止预览
			}

			if (null != b) {
				FileUtil.saveBitmap(b, handler);
			}

			mCamera.startPreview(); // 继续预览
			isPreviewing = true; // 标记相机继续预览
		}
	};

	private Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public int getDefaultCameraId() {
		// The loop keeps the last back-facing index. With cameras [front, back] it returns 1. With
		// only a front camera it falls back to 0, and with no cameras it returns -1.
		int mDefaultCameraId = -1;
		int mNumberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < mNumberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				// 默认打开后置摄像头
				mDefaultCameraId = i;
			}
		}
		if (-1 == mDefaultCameraId) {
			// 说明没有后置摄像头
			mDefaultCameraId = (mNumberOfCameras > 0) ? 0 : -1;
		}
		return mDefaultCameraId;
	}
}
