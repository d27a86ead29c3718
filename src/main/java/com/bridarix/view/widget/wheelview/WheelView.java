/*
 * The adapter supplies the text for each index, and currentItem is the index in the middle slot.
 * offset holds the part of a drag not yet turned into whole item steps and shifts every row while
 * the finger moves. Each step goes through setCurrentItem, which notifies listeners, and lifting
 * the finger snaps offset back to zero. Nothing can be chosen until an adapter is set.
 */
package com.bridarix.view.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items (five in sight, the middle one current) turned by dragging.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private NumericWheelAdapter adapter;
    private boolean cyclic;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private float lastY, offset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(20 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(density);
        itemHeight = (int) (40 * density);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        // The index resets to 0 without telling listeners.
        currentItem = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** An index out of range wraps round on a cyclic wheel and is ignored on another. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps both ways: with 12 items, -1 becomes (-1 + 12) % 12 = 11, and 13 becomes 1.
            index = (index % count + count) % count;
        }
        // Listeners hear only real changes, with the old and new index, before the redraw.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is twice that of "0000" and height is five rows, each bent to the parent's spec by
        // resolveSize.
        setMeasuredDimension(resolveSize((int) paint.measureText("0000") * 2, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        float centerY = getHeight() / 2f;
        paint.setColor(0xFFCCCCCC);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        // VISIBLE_ITEMS/2 is 2, so i runs from -3 to 3: one row beyond each edge, drawn so that a
        // row sliding in during a drag is already there.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
            // Subtracting half of ascent plus descent puts the middle of the text, not its
            // baseline, on the row centre.
            float y = centerY + i * itemHeight + offset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
        }
    }

    /** Dragging by one item's height moves to the item above or below. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Each whole row of drag becomes one step: with 80px rows, a 90px downward drag
                // moves to the previous item and leaves offset at 10.
                while (Math.abs(offset) >= itemHeight) {
                    int step = offset > 0 ? -1 : 1;
                    offset += step * itemHeight;
                    int next = currentItem + step;
                    if (!cyclic && (next < 0 || next >= adapter.getItemsCount())) {
                        // At either end of a non-cyclic wheel the leftover drag is dropped, so the
                        // rows don't slide past the last item.
                        offset = 0;
                        break;
                    }
                    setCurrentItem(next);
                }
                invalidate();
                break;
            default:
                offset = 0;
                invalidate();
                break;
        }
        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true;
    }
}
