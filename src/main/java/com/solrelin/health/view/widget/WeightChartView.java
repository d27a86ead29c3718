/*
 * Turns the WeightGraph given to setGraph into three point lists at draw time and finds one
 * vertical scale shared by all three. It then draws two gray axes and each list as joined segments
 * in its own color.
 */
package com.solrelin.health.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solrelin.health.model.WeightGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * The gain (kg) by week 0 to 40: the guide's upper line in red, its lower line in blue, the user's
 * points in green.
 */
public class WeightChartView extends View {
    private WeightGraph graph;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WeightChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3);
    }

    public WeightGraph getGraph() {
        return graph;
    }

    public void setGraph(WeightGraph graph) {
        this.graph = graph;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing, not even the axes, is drawn until a graph is set.
        if (graph == null) {
            return;
        }
        // Each point is {week, value}; index 0 holds the upper guide line, 1 the lower one and 2
        // the user's own points.
        List<float[]>[] lines = new List[]{new ArrayList<float[]>(), new ArrayList<float[]>(), new ArrayList<float[]>()};
        for (WeightGraph.Max p : graph.getMax()) {
            lines[0].add(new float[]{p.getGestationalWeek(), p.getHeigherVal()});
        }
        for (WeightGraph.Min p : graph.getMin()) {
            lines[1].add(new float[]{p.getGestationalWeek(), p.getHeigherVal()});
        }
        for (WeightGraph.Owner p : graph.getOwner()) {
            lines[2].add(new float[]{p.getGestationalWeek(), p.getHeigherVal()});
        }
        // Starting at 1 and 0 keeps the scale covering at least 0 to 1 kg, and each point widens
        // it by 1 kg beyond itself, e.g. a highest value of 12 gives top 13 and a lowest of -0.5
        // gives bottom -1.5.
        float top = 1, bottom = 0;
        for (List<float[]> line : lines) {
            for (float[] p : line) {
                top = Math.max(top, p[1] + 1);
                bottom = Math.min(bottom, p[1] - 1);
            }
        }
        // A 20-pixel margin on each side; w and h are the plotting area inside it.
        float pad = 20, w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        paint.setColor(Color.GRAY);
        canvas.drawLine(pad, pad, pad, pad + h, paint);
        canvas.drawLine(pad, pad + h, pad + w, pad + h, paint);
        int[] colors = {Color.RED, Color.BLUE, Color.rgb(0x43, 0xA0, 0x47)};
        for (int i = 0; i < lines.length; i++) {
            paint.setColor(colors[i]);
            float[] last = null;
            for (float[] p : lines[i]) {
                // x is the week over 40, so week 20 sits halfway across; y grows downward from
                // top, so a value equal to top lands on the upper margin.
                float[] xy = {pad + p[0] / 40 * w, pad + (top - p[1]) / (top - bottom) * h};
                if (last != null) {
                    // Points are joined in list order, without sorting by week.
                    canvas.drawLine(last[0], last[1], xy[0], xy[1], paint);
                }
                if (i == 2) {
                    // Only the user's points get a 6-pixel dot.
                    canvas.drawCircle(xy[0], xy[1], 6, paint);
                }
                last = xy;
            }
        }
    }
}
