/*
 * Draws the list given to setData as one stroked path, with points spaced evenly across the width
 * and scaled so min sits at the bottom edge and max at the top.
 */
package com.solrelin.health.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain line chart of readings (fetal heart rate, contraction pressure) across its width, between
 * a fixed lowest and highest value.
 */
public class CurveView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<? extends Number> values = new ArrayList<Integer>();
	/**
	 * min starts at 0 and max at 1, so before setData the scale covers 0 to 1.
	 */
	private float min, max = 1;

	public CurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(233, 30, 99));
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setData(List<? extends Number> values, float min, float max) {
		this.values = values;
		this.min = min;
		this.max = max;
		invalidate();
	}

	public List<? extends Number> getData() {
		return values;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = values.size();
		// With fewer than two values nothing is drawn, which also keeps the n - 1 divisor below
		// from being zero.
		if (n < 2) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < n; i++) {
			float x = getWidth() * i / (float) (n - 1);
			// E.g. with min 100 and max 200, a value of 150 lands at half the height; values
			// outside min to max fall beyond the view's edges.
			float y = getHeight() * (1 - (values.get(i).floatValue() - min) / (max - min));
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
