/*
 * Draws a full-screen dimmed overlay with one highlighted hole, which is either a rectangle or a
 * circle with a white dashed border, and places a guide image beside the hole. A caller picks the
 * shape through one of the two setCenter overloads. Each records the hole geometry, decodes the
 * image, shrinks it if needed and computes imgx and imgy; onDraw then only paints from those
 * fields. One setCenter call must come before the first draw, because onDraw reads guideBitmap
 * and, in circle mode, circleBitmap and tempcCanvas, and only setCenter creates them. All
 * placement uses the display's pixel metrics, not the view's measured size.
 */
package com.torlanex.android.qiujieda.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.torlanex.android.qiujieda.R;

public class CustomGuideLayout extends View {

    /**
     * Display width and height in pixels, read once in initView; the overlay rectangles and every
     * image position are fitted against these rather than the view bounds.
     */
    private float screenWidth;
    private float screenHeight;
    private Paint normalPaint;
    private Paint ciclePaint;
    private boolean circle;              //是否为圆，为true是圆，为false为矩形
    private float centerx;
    private float centery;
    private float radius;
    /**
     * Full-screen layer for circle mode: setCenter fills it with the dim colour, and onDraw
     * punches the circle out of it before copying it onto the view canvas.
     */
    private Bitmap circleBitmap;
    private Canvas tempcCanvas;

    private float imgy;
    private float imgx;
    private Bitmap guideBitmap;

    private float fromx;
    private float fromy;
    private float tox;
    private float toy;

    /**
     * Dashes of 15 px on and 15 px off with a phase of 1, shared by the rectangle border and the
     * circle ring.
     */
    PathEffect effects = new DashPathEffect(new float[]{15, 15, 15, 15}, 1);

    public CustomGuideLayout(Context context) {
        super(context);
        initView(context);
    }

    public CustomGuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomGuideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 根据rect选择引导图片内容显示位置
     */
    public void setCenter(float tx, float ty, float tw, float th, int resId) {
        circle = false;   //矩形
        fromx = tx;
        fromy = ty;
        tox = tx + tw;
        toy = ty + th;
        guideBitmap = BitmapFactory.decodeResource(getResources(), resId);//生成引导图片的Bitmap
        int gw = guideBitmap.getWidth();
        int gh = guideBitmap.getHeight();
        if (gw >= screenWidth) {
            // Scales the image by (2 * screenWidth - gw) / gw. For example, gw 1200 on a 1080 px
            // screen gives 960 / 1200 = 0.8, so the image becomes 960 px wide and fits.
            float scaleWidth = (gw - (gw - screenWidth) * 2) / gw;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleWidth);
            guideBitmap = Bitmap.createBitmap(guideBitmap, 0, 0, gw, gh, matrix, true);
            gw = guideBitmap.getWidth();
            gh = guideBitmap.getHeight();
        }
        float l = (screenWidth - gw) / 2;//图片左侧所在位置
        // gh / 3 is integer division, so the gap below the rectangle is a whole number of pixels;
        // gh 300 leaves a 100 px gap.
        float t = ty + th + gh / 3;//图片顶部所在位置
        float r = l + gw;//图片右侧所在位置
        float b = t + gh;//图片底部所在位置
        float f = l + gw / 2;//图片位置的中间位置

        // Tries the space below the rectangle first. If the image would run past the screen
        // bottom, it goes above with the same gap.
        if (t < screenHeight && b <= screenHeight) {
            imgy = t;
        } else {
            imgy = ty - gh - gh / 3;
            if (imgy < 0) {
                imgy = t;      //对于部分手机高度和留出矩形还是无法放下引导图时,优先放在下侧显示
            }
        }

        // The image stays centred on the screen while it still overlaps the rectangle
        // horizontally. When the whole image lies to the right of the rectangle, its left edge
        // lines up with the rectangle's left edge; when it lies to the left, its right edge lines
        // up with the rectangle's right edge.
        if (l < tx + tw && r > tx) {
            imgx = l;
        } else if (l >= tx + tw) {
            imgx = tx; //无法放下时，往左移动
        } else if (r <= tx) {
            imgx = tx + tw - gw;
        }

    }

    /**
     * 根据圆心radius选择引导图片内容显示位置
     */
    public void setCenter(float centerX, float centerY, float radius, int resId) {
        circle = true;    //圆形
        centerx = centerX;
        centery = centerY;
        this.radius = radius;
        // The layer is recreated, at full display size, on every call to this overload.
        circleBitmap = Bitmap.createBitmap((int) screenWidth, (int) screenHeight, Bitmap.Config.ARGB_8888);
        tempcCanvas = new Canvas(circleBitmap);
        tempcCanvas.drawColor(getResources().getColor(R.color.transparent_ban3));//用中间透明区域显示圆

        guideBitmap = BitmapFactory.decodeResource(getResources(), resId);//生成引导图片的Bitmap
        int gw = guideBitmap.getWidth();
        int gh = guideBitmap.getHeight();
        // Applies the same width shrink as the rectangle overload.
        if (gw >= screenWidth) {
            float scaleWidth = (gw - (gw - screenWidth) * 2) / gw;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleWidth);
            guideBitmap = Bitmap.createBitmap(guideBitmap, 0, 0, gw, gh, matrix, true);
            gw = guideBitmap.getWidth();
            gh = guideBitmap.getHeight();
        }

        // A circle wider than the image centres the image on it with no clamping to the screen.
        // Otherwise the image is centred but pushed back to keep a 10 px margin. Example:
        // screenWidth 1080, centerX 1000, gw 400 gives l 800 and r 1200, so imgx = 800 - 120 - 10
        // = 670 and the right edge lands at 1070.
        if (radius > gw / 2) {
            imgx = centerX - gw / 2;
        } else {
            float l = centerX - gw / 2;//图片左侧留出位置
            float r = centerX + gw / 2;//图片右侧留出位置
            if (l > 0 && r < screenWidth) {
                imgx = l;
            } else {
                if (l <= 0) {
                    imgx = 10;//往右移动10个单位
                }
                if (r >= screenWidth) {
                    imgx = l - (r - screenWidth) - 10;//往左移动10个单位
                }
            }
        }
        imgy = centerY + radius + gh / 3;//图片优先居于圆的底部
        // Unlike the rectangle overload, there is no further fallback when the spot above the
        // circle is also off-screen.
        if (!(imgy < screenHeight && (imgy + gh) < screenHeight)) {
            imgy = centerY - radius - gh - gh / 3;//图片可能居于圆的顶部
        }

    }

    /**
     * Every constructor calls this, so the paints and screen size are ready before setCenter runs.
     */
    private void initView(Context context) {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setColor(getResources().getColor(R.color.transparent_ban3));
        normalPaint.setStrokeWidth((float) 0.1);
        normalPaint.setStyle(Paint.Style.FILL);

        ciclePaint = new Paint();
        // With alpha 0 and DST_IN, the destination keeps only its pixels multiplied by the source
        // alpha, so a filled circle drawn with this paint turns that disc of the dim layer fully
        // transparent.
        ciclePaint.setAlpha(0);
        ciclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        ciclePaint.setAntiAlias(true);

        ciclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (circle) {
            // First clears the disc, then resets the same paint object and reuses it for the
            // dashed white ring drawn 2 px outside the hole.
            tempcCanvas.drawCircle(centerx, centery, radius, ciclePaint);

            ciclePaint.reset();
            ciclePaint.setAntiAlias(true);
            ciclePaint.setStyle(Paint.Style.STROKE);
            ciclePaint.setStrokeWidth(5);
            ciclePaint.setColor(Color.WHITE);
            ciclePaint.setPathEffect(effects);
            tempcCanvas.drawCircle(centerx, centery, radius + 2, ciclePaint);//绘制虚线圆圈

            canvas.drawBitmap(circleBitmap, 0f, 0f, null);
        } else {
            // The paint is rebuilt on each draw because the border step below resets it to a
            // dashed white stroke.
            normalPaint.reset();
            normalPaint.setAntiAlias(true);
            normalPaint.setColor(getResources().getColor(R.color.transparent_ban3));
            normalPaint.setStrokeWidth((float) 0.1);
            normalPaint.setStyle(Paint.Style.FILL);
            // Four rectangles cover everything except the highlighted area, so that area is simply
            // left undimmed.
            canvas.drawRect(0, 0, screenWidth, fromy, normalPaint); //上
            canvas.drawRect(0, fromy, fromx, toy, normalPaint);      //左中
            canvas.drawRect(tox, fromy, screenWidth, toy, normalPaint);//右中
            canvas.drawRect(0, toy, screenWidth, screenHeight, normalPaint);//下

            //绘制虚线边框
            normalPaint.reset();
            normalPaint.setAntiAlias(true);
            normalPaint.setStyle(Paint.Style.STROKE);
            normalPaint.setStrokeWidth(5);
            normalPaint.setColor(Color.WHITE);
            normalPaint.setPathEffect(effects);
            canvas.drawRect(fromx, fromy, tox, toy, normalPaint);
        }

        //绘制图片
        canvas.drawBitmap(guideBitmap, imgx, imgy, normalPaint);

    }

}
