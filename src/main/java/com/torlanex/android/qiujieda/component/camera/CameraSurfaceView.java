/*
 * Exposes the preview surface's holder and tracks whether the surface currently exists. The flag
 * is flipped by the holder callbacks registered in the constructor, so callers can check
 * isSurfaceViewOk before using the holder.
 */
package com.torlanex.android.qiujieda.component.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览的SurfaceView，记录surface是否可用
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder mSurfaceHolder;
	private boolean surfaceOk = false;

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceHolder = getHolder();
		// Older platform versions need the push-buffer type for camera preview; newer ones set it
		// on their own and ignore this call.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceOk = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceOk = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceOk = false;
	}

	public boolean isSurfaceViewOk() {
		return surfaceOk;
	}

	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}
}
