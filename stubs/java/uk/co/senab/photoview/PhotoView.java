// Stand-in for the PhotoView library (uk.co.senab.photoview): an ImageView that lays its image
// out by the chosen scale type, rotates it by setRotationBy, and when zoomable lets a pinch or
// a double tap zoom it and a drag move the zoomed image.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;

    // No initializers: ImageView's constructor calls the overrides below before they would run.
    private ScaleType mScaleType;
    private float mRotation;
    private float mScale;
    private float mTransX, mTransY;
    private boolean mZoomable;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (mScaleType == null) mScaleType = ScaleType.FIT_CENTER;
        super.setScaleType(ScaleType.MATRIX);
        mScale = 1f;
        mZoomable = true;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom here is always about the view's centre; the library's PhotoView zooms
                // about the pinch's focus point.
                zoomTo(mScale * detector.getScaleFactor());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // This only toggles between 1x and 2x about the centre; the library steps through
                // its minimum, medium and maximum scales about the tapped point.
                zoomTo(mScale > 1f ? 1f : 2f);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mScale <= 1f) return false;
                // The drag offset has no limit here, so the image can be moved off the view; the
                // library keeps the image's edges within the view and also flings it.
                mTransX -= dx;
                mTransY -= dy;
                updateMatrix();
                return true;
            }
        });
        updateMatrix();
    }

    public void setZoomable(boolean zoomable) {
        mZoomable = zoomable;
        if (!zoomable) zoomTo(1f);
    }

    /** Rotates the shown image by the given degrees, adding to earlier rotations. */
    public void setRotationBy(float degrees) {
        mRotation = (mRotation + degrees) % 360;
        updateMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.MATRIX) mScaleType = scaleType;
        super.setScaleType(ScaleType.MATRIX);
        updateMatrix();
    }

    @Override
    public ScaleType getScaleType() {
        return mScaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mZoomable) {
            mScaleDetector.onTouchEvent(event);
            mGestureDetector.onTouchEvent(event);
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
        }
        return super.onTouchEvent(event) || mZoomable;
    }

    private void zoomTo(float scale) {
        mScale = Math.max(1f, Math.min(MAX_SCALE, scale));
        if (mScale == 1f) mTransX = mTransY = 0;
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable d = getDrawable();
        if (mScaleType == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        Matrix m = new Matrix();
        m.setRotate(mRotation, d.getIntrinsicWidth() / 2f, d.getIntrinsicHeight() / 2f);
        RectF bounds = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(bounds);
        float fit;
        if (mScaleType == ScaleType.CENTER_CROP) {
            fit = Math.max(vw / bounds.width(), vh / bounds.height());
        } else if (mScaleType == ScaleType.CENTER) {
            fit = 1f;
        } else {
            fit = Math.min(vw / bounds.width(), vh / bounds.height());
        }
        m.postTranslate(-bounds.centerX(), -bounds.centerY());
        m.postScale(fit * mScale, fit * mScale);
        m.postTranslate(vw / 2f + mTransX, vh / 2f + mTransY);
        setImageMatrix(m);
    }
}
