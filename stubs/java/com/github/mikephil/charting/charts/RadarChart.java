// Stand-in for MPAndroidChart (com.github.mikephil.charting): a radar (spider web) chart. One
// spoke per x label, inner web rings at the y axis labels, one polygon per data set and the
// legend below. A drag turns the chart when rotation is enabled; a tap marks the nearest spoke's
// values when the data allows highlighting.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

import java.util.List;

public class RadarChart extends View {

    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mYAxis = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private RadarData mData;
    private String mDescription = "";
    private boolean mRotationEnabled = true;
    private int mWebAlpha = 150;
    private float mWebLineWidth = 1.5f;
    private float mWebLineWidthInner = 0.75f;
    private float mRotation;
    private float mTouchAngle;
    private boolean mTouchMoved;
    private int mHighlighted = -1;
    private float mCenterX, mCenterY;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(RadarData data) {
        mData = data;
        mHighlighted = -1;
        notifyDataSetChanged();
    }

    public RadarData getData() {
        return mData;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getYAxis() {
        return mYAxis;
    }

    /** Recomputes the axis range from the data and redraws. */
    public void notifyDataSetChanged() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        if (mData != null) {
            for (RadarDataSet set : mData.getDataSets()) {
                for (Entry e : set.getYVals()) {
                    min = Math.min(min, e.getVal());
                    max = Math.max(max, e.getVal());
                }
            }
        }
        if (min > max) min = max = 0f;
        mYAxis.calculate(min, max);
        // This stub redraws here; in MPAndroidChart the caller has to follow
        // notifyDataSetChanged() with invalidate().
        invalidate();
    }

    public void setDescription(String description) {
        mDescription = description;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setWebAlpha(int alpha) {
        mWebAlpha = alpha;
        invalidate();
    }

    /** Width of the spokes in dp. */
    public void setWebLineWidth(float width) {
        mWebLineWidth = width;
        invalidate();
    }

    /** Width of the inner web rings in dp. */
    public void setWebLineWidthInner(float width) {
        mWebLineWidthInner = width;
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float angleOf(int index, int count) {
        return (float) Math.toRadians(mRotation - 90 + index * 360f / count);
    }

    private float pointX(float cx, float radius, int index, int count) {
        return cx + radius * (float) Math.cos(angleOf(index, count));
    }

    private float pointY(float cy, float radius, int index, int count) {
        return cy + radius * (float) Math.sin(angleOf(index, count));
    }

    private float valueRadius(float value, float radius) {
        float min = mYAxis.getAxisMinimum();
        return (value - min) / (mYAxis.getAxisMaximum() - min) * radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without data or x labels nothing at all is drawn, whereas MPAndroidChart writes its
        // no-data text in the view.
        if (mData == null || mData.getXVals().isEmpty()) return;
        int count = mData.getXVals().size();
        float legendHeight = drawLegend(null, 0);
        float labelRoom = dp(mXAxis.getTextSize()) * 2;
        float chartHeight = getHeight() - legendHeight;
        float cx = getWidth() / 2f, cy = chartHeight / 2f;
        mCenterX = cx;
        mCenterY = cy;
        float radius = Math.min(getWidth(), chartHeight) / 2f - labelRoom;
        if (radius <= 0) return;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.rgb(122, 122, 122));
        mPaint.setAlpha(mWebAlpha);
        mPaint.setStrokeWidth(dp(mWebLineWidth));
        for (int i = 0; i < count; i++) {
            canvas.drawLine(cx, cy, pointX(cx, radius, i, count), pointY(cy, radius, i, count), mPaint);
        }
        List<Float> labels = mYAxis.getLabelValues();
        mPaint.setStrokeWidth(dp(mWebLineWidthInner));
        for (float value : labels) {
            float r = valueRadius(value, radius);
            if (r <= 0) continue;
            mPath.reset();
            for (int i = 0; i < count; i++) {
                if (i == 0) mPath.moveTo(pointX(cx, r, i, count), pointY(cy, r, i, count));
                else mPath.lineTo(pointX(cx, r, i, count), pointY(cy, r, i, count));
            }
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }

        for (RadarDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) continue;
            mPath.reset();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float r = valueRadius(e.getVal(), radius);
                float x = pointX(cx, r, e.getXIndex(), count), y = pointY(cy, r, e.getXIndex(), count);
                if (i == 0) mPath.moveTo(x, y);
                else mPath.lineTo(x, y);
            }
            mPath.close();
            if (set.isDrawFilledEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                mPaint.setAlpha(85);
                canvas.drawPath(mPath, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(mPath, mPaint);

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(dp(9));
            for (Entry e : entries) {
                float r = valueRadius(e.getVal(), radius);
                float x = pointX(cx, r, e.getXIndex(), count), y = pointY(cy, r, e.getXIndex(), count);
                if (set.isDrawValuesEnabled()) canvas.drawText(String.valueOf(e.getVal()), x, y - dp(4), mPaint);
                if (mData.isHighlightEnabled() && e.getXIndex() == mHighlighted) canvas.drawCircle(x, y, dp(4), mPaint);
            }
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(mXAxis.getTypeface());
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        float labelRadius = radius + labelRoom / 2;
        for (int i = 0; i < count; i++) {
            canvas.drawText(mData.getXVals().get(i), pointX(cx, labelRadius, i, count),
                    pointY(cy, labelRadius, i, count) + mPaint.getTextSize() / 3, mPaint);
        }
        mPaint.setTypeface(mYAxis.getTypeface());
        mPaint.setTextSize(dp(mYAxis.getTextSize()));
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (float value : labels) {
            canvas.drawText(mYAxis.getFormattedLabel(value), cx + dp(3), cy - valueRadius(value, radius), mPaint);
        }

        drawLegend(canvas, chartHeight);
        if (mDescription != null && mDescription.length() > 0) {
            mPaint.setTypeface(null);
            mPaint.setTextSize(dp(9));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - dp(5), chartHeight - dp(5), mPaint);
        }
    }

    /** Lays the legend out in centred rows from top; draws it when canvas is set. Returns its height. */
    private float drawLegend(Canvas canvas, float top) {
        List<RadarDataSet> sets = mData.getDataSets();
        if (sets.isEmpty()) return 0;
        float size = dp(mLegend.getTextSize());
        float gap = dp(mLegend.getXEntrySpace());
        mPaint.setTypeface(mLegend.getTypeface());
        mPaint.setTextSize(size);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL);
        float[] widths = new float[sets.size()];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = size * 1.5f + mPaint.measureText(String.valueOf(sets.get(i).getLabel()));
        }
        float y = top + size / 2;
        for (int start = 0; start < widths.length; ) {
            float lineWidth = widths[start];
            int end = start + 1;
            while (end < widths.length && lineWidth + gap + widths[end] <= getWidth()) {
                lineWidth += gap + widths[end++];
            }
            float x = (getWidth() - lineWidth) / 2;
            for (int i = start; canvas != null && i < end; i++) {
                mPaint.setColor(sets.get(i).getColor());
                canvas.drawRect(x, y, x + size, y + size, mPaint);
                mPaint.setColor(Color.BLACK);
                canvas.drawText(String.valueOf(sets.get(i).getLabel()), x + size * 1.5f, y + size * 0.85f, mPaint);
                x += widths[i] + gap;
            }
            y += size + (end < widths.length ? dp(mLegend.getYEntrySpace()) : 0);
            start = end;
        }
        return y + size / 2 - top;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean highlight = mData != null && mData.isHighlightEnabled() && !mData.getXVals().isEmpty();
        if (!mRotationEnabled && !highlight) return super.onTouchEvent(event);
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - mCenterY, event.getX() - mCenterX));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchAngle = angle;
                mTouchMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRotationEnabled && Math.abs(angle - mTouchAngle) > 2) {
                    // The chart turns only while the finger moves and stops on release;
                    // MPAndroidChart by default keeps it turning with deceleration after a fling.
                    mRotation += angle - mTouchAngle;
                    mTouchAngle = angle;
                    mTouchMoved = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mTouchMoved && highlight) {
                    int count = mData.getXVals().size();
                    float step = 360f / count;
                    float fromFirst = ((angle - mRotation + 90) % 360 + 360) % 360;
                    int index = Math.round(fromFirst / step) % count;
                    // A tap only redraws the marks here; no selection listener is told, unlike
                    // MPAndroidChart, which reports the selected value to its
                    // OnChartValueSelectedListener.
                    mHighlighted = index == mHighlighted ? -1 : index;
                    invalidate();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
