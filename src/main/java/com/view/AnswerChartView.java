/*
 * Draws two concentric progress arcs and a centred line of text, all sized from the smaller side
 * of the view. The setters may be called from any thread. Each writes a volatile field and calls
 * postInvalidate, so onDraw on the UI thread picks up the latest values. The colour starts as
 * COLOR_RUNNING and changes only through setState; no method here sets it back.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two progress rings (0..100) around a centre label. OpenLockActivity moves the rings from a
 * worker thread, so every setter only stores a value and asks for a redraw with postInvalidate.
 * setState paints both rings and the label in the colour of the result: 0 success, 1 failure.
 */
public class AnswerChartView extends View {
	private static final int COLOR_RUNNING = 0xFF1E88E5;
	private static final int COLOR_SUCCESS = 0xFF43A047;
	private static final int COLOR_FAIL = 0xFFE53935;

	/**
	 * Progress is a percentage: drawRing sweeps progress*360/100 degrees, so 25 gives a 90 degree
	 * arc starting at the top.
	 */
	private volatile double outProgress;
	private volatile double innerProgress;
	private volatile String text = "";
	/**
	 * One colour is shared by both progress arcs and the text, so setState recolours all three at
	 * once.
	 */
	private volatile int color = COLOR_RUNNING;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public AnswerChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOutProgress(double progress) {
		outProgress = progress;
		postInvalidate();
	}

	public void setInnerProgress(double progress) {
		innerProgress = progress;
		postInvalidate();
	}

	public void setText(String text) {
		this.text = text;
		postInvalidate();
	}

	public void setState(int state, String text) {
		// Any state other than 0 counts as failure; for example, 2 also gives COLOR_FAIL.
		color = state == 0 ? COLOR_SUCCESS : COLOR_FAIL;
		this.text = text;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example for a 400x300 view: size 300, stroke 15, outer radius 150-15=135, inner radius
		// 150-45=105, text size 30. The rings stay a full stroke apart.
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 20;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		ringPaint.setStrokeWidth(stroke);
		drawRing(canvas, cx, cy, size / 2 - stroke, outProgress);
		drawRing(canvas, cx, cy, size / 2 - stroke * 3, innerProgress);
		textPaint.setColor(color);
		textPaint.setTextSize(size / 10);
		// ascent is negative, so subtracting half of descent+ascent moves the baseline down until
		// the text's vertical middle sits on cy.
		canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}

	private void drawRing(Canvas canvas, float cx, float cy, float r, double progress) {
		// One RectF is reused for both rings, so drawing allocates nothing.
		oval.set(cx - r, cy - r, cx + r, cy + r);
		ringPaint.setColor(Color.LTGRAY);
		// A full grey track is drawn first. The coloured arc is then painted over it, starting at
		// -90 degrees (the top) and running clockwise.
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		ringPaint.setColor(color);
		canvas.drawArc(oval, -90, (float) (progress * 360 / 100), false, ringPaint);
	}
}
