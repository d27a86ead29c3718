/*
 * Draws from whatever the setters last stored; the setters do not redraw, so callers invalidate
 * after them. Each onDraw recomputes the margins and the vertical scale and paints each range as a
 * band with its bounds labelled at the left. It then draws the axes and the x labels, and finally
 * the readings that fall inside the span that firstDay and SPANS give for the current type.
 */
package com.solrelin.health.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solrelin.health.model.XueTangArrangeEntity;
import com.solrelin.health.model.XueTangTypeEntity;

import java.util.Calendar;
import java.util.List;

/**
 * The blood-sugar chart of one period: the readings of the span (type 0 a week, 1 a month, 2 three
 * months, up to today) as dots with their values, over the band of the range, with the x-axis
 * labels spread evenly under it.
 */
public class XueTangChartView extends View {
    /** Days of each span type. */
    public static final int[] SPANS = {7, 30, 90};
    /**
     * One day in milliseconds, used to turn a span's day count into a time window.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> xData;
    private int type;
    private List<XueTangArrangeEntity.Data> arrangeData;
    private List<XueTangTypeEntity.XTypeData> dataList;
    /**
     * Recomputed at the start of every onDraw and read by y(), so y() gives valid positions only
     * during a draw.
     */
    private float top, bottom, max;

    public XueTangChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXdata(List<String> xData) {
        this.xData = xData;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setArrangeData(List<XueTangArrangeEntity.Data> arrangeData) {
        this.arrangeData = arrangeData;
    }

    public void setDataList(List<XueTangTypeEntity.XTypeData> dataList) {
        this.dataList = dataList;
    }

    /** Midnight of the first day of the span that ends today. */
    public static long firstDay(int type) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // E.g. type 0 steps back 6 days, so the span is those six days plus today, 7 in all; type
        // must be 0 to 2 to index SPANS.
        c.add(Calendar.DAY_OF_MONTH, 1 - SPANS[type]);
        return c.getTimeInMillis();
    }

    private float y(float value) {
        // Maps 0 to bottom and max to top linearly, e.g. with bottom 300, top 50 and max 10, a
        // value of 5 lands at 175.
        return bottom - (bottom - top) * value / max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float left = 32 * d, right = getWidth() - 16 * d;
        top = 16 * d;
        bottom = getHeight() - 24 * d;
        // The scale's top is at least 10 and rises to 2 above the highest range end or reading,
        // e.g. a reading of 12.4 makes max 14.4.
        max = 10;
        if (arrangeData != null) {
            for (XueTangArrangeEntity.Data a : arrangeData) {
                max = Math.max(max, a.end + 2);
            }
        }
        if (dataList != null) {
            for (XueTangTypeEntity.XTypeData x : dataList) {
                max = Math.max(max, x.getData() + 2);
            }
        }
        paint.setTextSize(11 * d);
        if (arrangeData != null) {
            for (XueTangArrangeEntity.Data a : arrangeData) {
                // A translucent green band runs between the range's end and start; its bounds are
                // labelled in solid green at their y positions by the left margin.
                paint.setColor(0x3300B050);
                canvas.drawRect(left, y(a.end), right, y(a.start), paint);
                paint.setColor(0xFF00A040);
                canvas.drawText(String.valueOf(a.start), 2 * d, y(a.start), paint);
                canvas.drawText(String.valueOf(a.end), 2 * d, y(a.end), paint);
            }
        }
        paint.setColor(0xFF999999);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        if (xData != null) {
            for (int i = 0; i < xData.size(); i++) {
                // Label i starts at i/size of the width, so with 7 labels each takes one seventh
                // and the last begins short of the right end.
                canvas.drawText(xData.get(i), left + (right - left) * i / xData.size(), bottom + 16 * d, paint);
            }
        }
        if (dataList != null) {
            long first = firstDay(type), span = SPANS[type] * DAY;
            paint.setColor(0xFFFF6600);
            for (XueTangTypeEntity.XTypeData x : dataList) {
                // Readings before the first midnight, or from the day after today onward, are
                // skipped.
                if (x.getDate() < first || x.getDate() >= first + span) {
                    continue;
                }
                // x is the reading's share of the span, e.g. a reading 3.5 days into a 7-day span
                // lands halfway; its value is written 6 dp above the dot.
                float px = left + (right - left) * (x.getDate() - first) / span, py = y(x.getData());
                canvas.drawCircle(px, py, 3 * d, paint);
                canvas.drawText(String.valueOf(x.getData()), px, py - 6 * d, paint);
            }
        }
    }
}
