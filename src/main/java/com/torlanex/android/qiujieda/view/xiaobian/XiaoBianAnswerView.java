/*
 * Draws a hexagonal radar chart that compares answer totals and like totals across six subjects.
 * onMeasure records the view size. onLayout derives the center, the edge length and the vertices
 * of three nested reference hexagons. onDraw strokes those rings, the three diagonals, the scale
 * labels and the subject-name bitmaps. Once setAnswerAndZanNum has supplied data, each draw also
 * recomputes and fills two data polygons: answers in translucent teal, then likes in translucent
 * red on top. Values are scaled so that numBase reaches the inner ring, twice numBase the middle
 * ring and three times numBase the outer ring.
 */
package com.torlanex.android.qiujieda.view.xiaobian;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.torlanex.android.qiujieda.utils.Utils;

/**
 * 我的小编界面的答题情况的正六边形统计
 * 
 */
public class XiaoBianAnswerView extends View {

	private int width, height;// view的宽高
	/**
	 * Also the distance from the center to each vertex of the innermost ring; ring d sits at (d +
	 * 1) * length.
	 */
	private int length;// 六边形的边长
	private Point center;// 中心点

	private Paint paint;

	/**
	 * Indexed [ring][vertex]. Ring 0 is innermost, vertex 0 is at the top and the indices run
	 * clockwise, so vertex 3 is at the bottom.
	 */
	private Point[][] points;// 各个点的坐标

	private Bitmap[] texts;// 六边形各个角的题目种类名称
	/**
	 * Label bitmaps are rendered at this fixed 60 by 30 size, and the placement offsets in onDraw
	 * assume it.
	 */
	private int textWidth = 60;// 题目名称的宽高
	private int textHeight = 30;
	private int textSize = 30;// 六边形各个角的题目种类名称字体大小

	/**
	 * Value that one ring step stands for. It starts at 0 and caculatePoints divides by it, so set
	 * it before supplying data.
	 */
	private float numBase;

	/**
	 * Full display size in pixels; a width of 480 or less selects the smaller text, margin and dot
	 * size.
	 */
	private int screenWidth, screenHeight;

	public XiaoBianAnswerView(Context context) {
		super(context);
		initView(context);
	}

	public XiaoBianAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XiaoBianAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * 设置每层六边形所代表的数值基数
	 * 
	 * @param numBase
	 */
	public void setNumberBase(float numBase) {
		this.numBase = numBase;
	}

	/**
	 * 设置答题总数和点赞总数
	 * 
	 * @param answers
	 * @param zans
	 */
	public void setAnswerAndZanNum(int[] answers, int[] zans) {
		subjectAnsers = new int[6];// 答题的总数
		answerPoints = new Point[6];
		subjectZans = new int[6];// 点赞的总数
		zanPoints = new Point[6];

		// From now on, onLayout and onDraw also compute and draw the data polygons.
		hasPoints = true;

		// The caller's arrays are kept by reference, so each needs at least six entries, and later
		// changes to them show on the next draw.
		subjectAnsers = answers;
		subjectZans = zans;

		// postInvalidate can be called off the UI thread; the redraw recomputes the points from
		// the current layout.
		postInvalidate();
	}

	/**
	 * Screen positions of the six answer totals, rebuilt by caculatePoints on layout and on every
	 * draw.
	 */
	private Point[] answerPoints;

	private int[] subjectAnsers;// 各科的答题总数
	private int[] subjectZans;// 各科被点赞总数
	private Point[] zanPoints;
	private boolean hasPoints = false;

	/**
	 * Runs from every constructor. It picks the text size from the screen width and prerenders the
	 * six subject names as bitmaps, indexed like the vertices so that name i is drawn at vertex i.
	 */
	private void initView(Context context) {
		points = new Point[3][6];

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		if (screenWidth <= 480)
			textSize = 20;
		else
			textSize = 30;

		texts = new Bitmap[6];
		texts[0] = TextToBitmapUtils.getImage(textWidth, textHeight,
				Utils.subjectsZh(getContext(), 0), textSize, Color.BLACK);
		texts[1] = TextToBitmapUtils.getImage(textWidth, textHeight,
				Utils.subjectsZh(getContext(), 1), textSize, Color.BLACK);
		texts[2] = TextToBitmapUtils.getImage(textWidth, textHeight,
				Utils.subjectsZh(getContext(), 2), textSize, Color.BLACK);
		texts[3] = TextToBitmapUtils.getImage(textWidth, textHeight,
				Utils.subjectsZh(getContext(), 3), textSize, Color.BLACK);
		texts[4] = TextToBitmapUtils.getImage(textWidth, textHeight,
				Utils.subjectsZh(getContext(), 4), textSize, Color.BLACK);
		texts[5] = TextToBitmapUtils.getImage(textWidth, textHeight,
				Utils.subjectsZh(getContext(), 5), textSize, Color.BLACK);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 获取当前的view的宽高
		width = MeasureSpec.getSize(widthMeasureSpec);
		// Only the sizes are stored here; onLayout reads them, so it relies on measuring happening
		// first.
		height = MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 当前的布局发生变化，或者第一次被加载，进行各个点的坐标的计算
		center = new Point(width / 2, height / 2);// 以当前view为中心
		// Example: an 1080 by 800 view on a 1080-wide screen gives (800 - 200) / 6 = 100, so the
		// outer ring reaches 300 px above and below the center, leaving 100 px of margin for
		// labels.
		length = width >= height ? (height - ((screenWidth <= 480) ? 100 : 200)) / 6
				: (width - ((screenWidth <= 480) ? 100 : 200)) / 6;// 边长
		// Horizontal offset of the side vertices, sqrt(3)/2 of the radius (86.6 for a length of
		// 100), which puts every vertex of a ring at the same distance from the center.
		float temp = (float) (Math.sqrt(3) / 2 * length);// 计算了一个6边形区域最里面的6边形的点的横坐标位置

		float xn;
		for (int d = 0; d < 3; d++) {
			for (int i = 0; i < 6; i++) {
				// xn and yn give the unit-hexagon vertex for index i, in multiples of temp and
				// length, scaled by d + 1. For d = 2, i = 1 and length 100, the vertex is the
				// center plus (259.8, -150).
				if (i == 0) {
					xn = 0;
				} else if (i == 1) {
					xn = 1;
				} else if (i == 2) {
					xn = 1;
				} else if (i == 3) {
					xn = 0;
				} else if (i == 4) {
					xn = -1;
				} else if (i == 5) {
					xn = -1;
				} else {
					xn = 0;
				}
				xn = xn * (d + 1);
				float x = center.x + (xn * temp);
				float yn = 0;

				if (i == 0) {
					yn = (float) -1;
				} else if (i == 1) {
					yn = (float) -0.5;
				} else if (i == 2) {
					yn = (float) 0.5;
				} else if (i == 3) {
					yn = (float) 1;
				} else if (i == 4) {
					yn = (float) 0.5;
				} else if (i == 5) {
					yn = (float) -0.5;
				}
				yn = (float) (yn * (d + 1));
				float y = center.y + (yn * length);
				Point point = new Point(x, y);
				points[d][i] = point;
			}
		}

		// Data points depend on center and length, so they are refreshed together with the layout.
		if (hasPoints) {
			caculatePoints();
		}
	}

	/**
	 * Each total becomes a radius of total / numBase rings along its vertex direction. With
	 * numBase 10 and a total of 15, the point lies 1.5 * length from the center, halfway between
	 * the inner and middle rings. Reads center, length and the outer ring, so onLayout must have
	 * run.
	 */
	private void caculatePoints() {
		answerPoints[0] = new Point(center.x, (float) (center.y - (subjectAnsers[0] / numBase)
				* length));
		answerPoints[1] = new Point((float) (center.x + (Math.sqrt(3) / 2
				* (subjectAnsers[1] / numBase) * length)), (float) (center.y - ((subjectAnsers[1] / 2 / numBase) * length)));
		answerPoints[2] = new Point((float) (center.x + (Math.sqrt(3) / 2
				* (subjectAnsers[2] / numBase) * length)), (float) (center.y + ((subjectAnsers[2] / 2 / numBase) * length)));
		answerPoints[3] = new Point(center.x, (float) (center.y + (subjectAnsers[3] / numBase)
				* length));
		answerPoints[4] = new Point((float) (center.x - (Math.sqrt(3) / 2
				* (subjectAnsers[4] / numBase) * length)), (float) (center.y + ((subjectAnsers[4] / 2 / numBase) * length)));
		answerPoints[5] = new Point((float) (center.x - (Math.sqrt(3) / 2
				* (subjectAnsers[5] / numBase) * length)), (float) (center.y - ((subjectAnsers[5] / 2 / numBase) * length)));

		// 将除了0度和180度的点换算到正六边形的顶点平行到最外层的六边形的顶点的线段
		float cx = center.x;
		float cy = center.y;
		// Each side y is replaced by the point at the same x on the line from the center through
		// the matching outer vertex, so only the x offset computed above sets placement along
		// these four directions.
		answerPoints[1].y = (answerPoints[1].x - cx) * (points[2][1].y - cy)
				/ (points[2][1].x - cx) + cy;
		answerPoints[2].y = (answerPoints[2].x - cx) * (points[2][2].y - cy)
				/ (points[2][2].x - cx) + cy;
		answerPoints[4].y = (answerPoints[4].x - cx) * (points[2][4].y - cy)
				/ (points[2][4].x - cx) + cy;
		answerPoints[5].y = (answerPoints[5].x - cx) * (points[2][5].y - cy)
				/ (points[2][5].x - cx) + cy;

		// Like points use the same scaling but keep their directly computed y values.
		zanPoints[0] = new Point(center.x, (float) (center.y - (subjectZans[0] / numBase)
				* length));
		zanPoints[1] = new Point((float) (center.x + (Math.sqrt(3) / 2
				* (subjectZans[1] / numBase) * length)), (float) (center.y - ((subjectZans[1] / 2f / numBase) * length)));
		zanPoints[2] = new Point((float) (center.x + (Math.sqrt(3) / 2
				* (subjectZans[2] / numBase) * length)), (float) (center.y + ((subjectZans[2] / 2f / numBase) * length)));
		zanPoints[3] = new Point(center.x, (float) (center.y + (subjectZans[3] / numBase)
				* length));
		zanPoints[4] = new Point((float) (center.x - (Math.sqrt(3) / 2
				* (subjectZans[4] / numBase) * length)), (float) (center.y + ((subjectZans[4] / 2f / numBase) * length)));
		zanPoints[5] = new Point((float) (center.x - (Math.sqrt(3) / 2
				* (subjectZans[5] / numBase) * length)), (float) (center.y - ((subjectZans[5] / 2f / numBase) * length)));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The paint is reset and reconfigured before each group of drawing, so every group sets
		// all the attributes it relies on.
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);

		// 依次绘制三层六边形的6个点的连接线
		for (int d = 0; d < 3; d++) {
			for (int i = 0; i < 6; i++) {
				Point src = points[d][i];
				// Index 5 wraps to 0 to close each ring.
				Point des = points[d][((i + 1) >= 6) ? 0 : (i + 1)];
				canvas.drawLine(src.x, src.y, des.x, des.y, paint);
			}
		}

		// 绘制6边形的区域的对角线
		canvas.drawLine(points[2][0].x, points[2][0].y, points[2][3].x,
				points[2][3].y, paint);
		canvas.drawLine(points[2][1].x, points[2][1].y, points[2][4].x,
				points[2][4].y, paint);
		canvas.drawLine(points[2][2].x, points[2][2].y, points[2][5].x,
				points[2][5].y, paint);

		// 绘制中心的0值，以及内两层六边形的刻度值
		paint.reset();
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		// Scale labels sit just right of the top vertex of the inner and middle rings. The int
		// cast truncates, so a base of 2.5 prints 2 and 5.
		canvas.drawText("0", center.x + 10, center.y - (textSize / 2), paint);
		canvas.drawText(String.valueOf((int) numBase), points[0][0].x + 10,
				points[0][0].y, paint);
		canvas.drawText(String.valueOf((int) (numBase * 2)), points[1][0].x + 10,
				points[1][0].y, paint);

		// 绘制各个类别的内容
		paint.reset();
		paint.setAntiAlias(true);
		// Labels on the right start 10 px past their vertex, labels on the left end 10 px before
		// theirs, and the top and bottom labels are shifted left by textHeight.
		canvas.drawBitmap(texts[0], points[2][0].x - textHeight,
				points[2][0].y - textHeight - 10, paint);
		canvas.drawBitmap(texts[1], points[2][1].x + 10, points[2][1].y
				- textHeight + 10, paint);
		canvas.drawBitmap(texts[2], points[2][2].x + 10, points[2][2].y, paint);
		canvas.drawBitmap(texts[3], points[2][3].x - textHeight,
				points[2][3].y + 10, paint);
		canvas.drawBitmap(texts[4], points[2][4].x - textWidth - 10,
				points[2][4].y, paint);
		canvas.drawBitmap(texts[5], points[2][5].x - textWidth - 10,
				points[2][5].y - textHeight + 10, paint);

		// Data is drawn last so the polygons cover the grid.
		if (hasPoints) {
			drawPoints(canvas);
		}
	}

	private void drawPoints(Canvas canvas) {
		// Recomputed on every draw, so the points follow the current layout and the current
		// contents of the caller's arrays.
		caculatePoints();

		int pointRadius = 6;
		if (screenWidth <= 480)
			pointRadius = 4;

		// 进行多边形的绘制
		paint.reset();
		// 30% alpha: (int) (255 * 0.3) is 76, so the grid stays visible through the fill.
		paint.setColor(Color.argb((int) (255 * (float) 0.3), 130, 200, 205));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		Path answerPath = new Path();
		answerPath.moveTo(answerPoints[0].x, answerPoints[0].y);
		answerPath.lineTo(answerPoints[1].x, answerPoints[1].y);
		answerPath.lineTo(answerPoints[2].x, answerPoints[2].y);
		answerPath.lineTo(answerPoints[3].x, answerPoints[3].y);
		answerPath.lineTo(answerPoints[4].x, answerPoints[4].y);
		answerPath.lineTo(answerPoints[5].x, answerPoints[5].y);
		answerPath.close();
		canvas.drawPath(answerPath, paint);

		paint.reset();
		paint.setColor(Color.argb((int) (255 * (float) 1.0), 130, 200, 205));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < 6; i++) {
			canvas.drawCircle(answerPoints[i].x, answerPoints[i].y, pointRadius,
					paint);
		}

		paint.reset();
		paint.setColor(Color.argb((int) (255 * (float) 1.0), 130, 200, 205));
		paint.setAntiAlias(true);
		// The stroke width sets how thick the outline lines are; drawLine ignores the FILL style.
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < 6; i++) {
			canvas.drawLine(answerPoints[i].x, answerPoints[i].y,
					answerPoints[((i + 1) >= 6) ? 0 : (i + 1)].x,
					answerPoints[((i + 1) >= 6) ? 0 : (i + 1)].y, paint);
		}

		paint.reset();
		// The like polygon is drawn after the answer polygon, so where the two overlap it lies on
		// top.
		paint.setColor(Color.argb((int) (255 * (float) 0.3), 244, 88, 107));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		Path zanPath = new Path();
		zanPath.moveTo(zanPoints[0].x, zanPoints[0].y);
		zanPath.lineTo(zanPoints[1].x, zanPoints[1].y);
		zanPath.lineTo(zanPoints[2].x, zanPoints[2].y);
		zanPath.lineTo(zanPoints[3].x, zanPoints[3].y);
		zanPath.lineTo(zanPoints[4].x, zanPoints[4].y);
		zanPath.lineTo(zanPoints[5].x, zanPoints[5].y);
		zanPath.close();
		canvas.drawPath(zanPath, paint);

		paint.reset();
		paint.setColor(Color.argb((int) (255 * (float) 1.0), 244, 88, 107));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < 6; i++) {
			canvas.drawCircle(zanPoints[i].x, zanPoints[i].y, pointRadius,
					paint);
		}

		paint.reset();
		paint.setColor(Color.argb((int) (255 * (float) 1.0), 244, 88, 107));
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < 6; i++) {
			canvas.drawLine(zanPoints[i].x, zanPoints[i].y,
					zanPoints[((i + 1) >= 6) ? 0 : (i + 1)].x,
					zanPoints[((i + 1) >= 6) ? 0 : (i + 1)].y, paint);
		}
	}

	/**
	 * Mutable so that caculatePoints can adjust y in place.
	 */
	class Point {
		float x, y;

		Point(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
}
