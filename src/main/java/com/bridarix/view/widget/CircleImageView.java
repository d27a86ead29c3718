/*
 * Attributes are read once in the constructor. Each draw clips the image to a circle whose radius
 * is half the smaller side, then strokes the border ring outside the clip.
 */
package com.bridarix.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bridarix.R;

/**
 * An ImageView drawn inside a circle, with a ring of border_width in border_color around it.
 */
public class CircleImageView extends ImageView {
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        border.setStrokeWidth(a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0));
        border.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
        border.setStyle(Paint.Style.STROKE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 100×60 view gives centre (50,30) and radius 30.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        // Restoring before the ring lets the stroke draw without the clip. Its radius is pulled in
        // by half the stroke width, so a 4px ring at radius 30 spans 26 to 30 and stays inside the
        // view.
        canvas.restore();
        if (border.getStrokeWidth() > 0) {
            canvas.drawCircle(cx, cy, r - border.getStrokeWidth() / 2, border);
        }
    }
}
