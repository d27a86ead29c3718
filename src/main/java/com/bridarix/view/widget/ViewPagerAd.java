/*
 * Banner carousel that shows up to ten images in a ViewPager, with a title line, a row of page
 * dots, and a cover image shown when the list is empty. init(List) sets the data, builds the
 * adapter, selects the first page and starts a Timer. Every 5 s the Timer posts to a Handler,
 * which advances the pager and wraps to page 0 after the last. Page selection updates the shared
 * cur index, the title and the dots. Image taps report cur and that item's obj to the
 * VPClickListener. Touch, attach and detach stop or restart the timer.
 */
package com.bridarix.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bridarix.R;
import com.bridarix.util.ImageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description:轮播图
 */
public class ViewPagerAd extends RelativeLayout {
    /**
     * Held by reference. Titles, images and click payloads are read from it by index when pages
     * are selected or built.
     */
    private List<ViewPagerItem> items;

    private ViewPagerEx viewPager;
    private TextView tvTitle;
    private ImageView ivCover;
    private LinearLayout layoutDots;

    private VPClickListener clickListener;


    private MyAdapter adapter;

    /**
     * count is the number of pages: the list size, capped at 10 to match the dots. cur is the
     * selected page. onPageSelected writes it, and the auto-scroll and the click handler read it.
     */
    private int count, cur;

    private Timer autoScrollTimer;
    /**
     * Bound to the thread that constructs the view, so ticks sent from the Timer thread reach the
     * pager on that thread. Example: with count 3, cur 2 goes to 0 and cur 1 goes to 2.
     */
    Handler autoScrollHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            if (cur == count - 1) {
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(cur + 1);
            }
        }
    };
    /**
     * Cache of page views by position. When a position has no entry, instantiateItem makes a new
     * ImageView.
     */
    HashMap<Integer, View> mapView = new HashMap<>();

    public ViewPagerAd(Context context) {
        super(context);
        init(context);
    }

    public ViewPagerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates view_pager, adds it as a child, and looks up the cover, pager, title and dot
     * container that the rest of the class uses.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.view_pager, null);
        addView(vg);

        ivCover = vg.findViewById(R.id.iv_cover);
        viewPager = vg.findViewById(R.id.vp);
        tvTitle = vg.findViewById(R.id.tv_title);

        layoutDots = vg.findViewById(R.id.v_dot);
    }

    /**
     * A null list only stores null; the pager, dots and timer are left as they were. Calling it
     * again replaces the adapter and restarts the timer.
     */
    public void init(List<ViewPagerItem> itemList) {


        items = itemList;

        if (itemList != null) {
            // The cover is visible only when the list is empty.
            ivCover.setVisibility(itemList.size() > 0 ? GONE : VISIBLE);
            // Dots from the item count up to index 9 are hidden and the others shown. For example,
            // 3 items hide dots 3 to 9.
            for (int i = 0; i < 10; i++) {
                View c = layoutDots.getChildAt(i);
                if (c != null) {
                    c.setVisibility(i < itemList.size() ? View.VISIBLE : View.GONE);
                }
            }
            // Example: 14 items give 10 pages, matching the dot loop above, which stops at index
            // 9.
            count = itemList.size();
            if (count > 10) {
                count = 10;
            }
            adapter = new MyAdapter();
            viewPager.setAdapter(adapter);
            MyPageChangeListener pageChangeListener = new MyPageChangeListener();
            viewPager.setOnPageChangeListener(pageChangeListener);
            // Moving to 1 and back to 0 makes onPageSelected run for page 0, even though the pager
            // starts there. That sets the first title and dot. A single page has no page 1, so it
            // is selected directly.
            viewPager.setCurrentItem(1);
            viewPager.setCurrentItem(0);
            if (count == 1) {
                pageChangeListener.onPageSelected(0);
            }
            startTimer();
            // Touch down stops auto-scroll and touch up or cancel restarts the full 5 s delay.
            // Returning false lets the pager still handle the drag.
            viewPager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            autoScrollTimer.cancel();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            startTimer();
                            break;
                    }

                    return false;
                }
            });
        }
    }

    /**
     * 设置viewpager是否可滚动
     */
    public void setScrollable(boolean bCanScroll) {
        viewPager.setScrollable(bCanScroll);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so each start cancels the old one and makes a
     * new one. The first tick comes 5000 ms after the call, then one every 5000 ms.
     */
    private void startTimer() {

        if (autoScrollTimer != null)
            autoScrollTimer.cancel();

        autoScrollTimer = new Timer();
        autoScrollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // The TimerTask runs on the Timer's own thread, so it only posts a message and
                // lets the handler move the pager.
                autoScrollHandler.sendEmptyMessage(0);
            }
        }, 5000, 5000);
    }

    /**
     * Auto-scroll stops while the view is off the window and starts again when it is back.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null timer means init(List) has not started auto-scroll yet, so attaching leaves it
        // off.
        if (autoScrollTimer != null) {
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
    }

    @NBSInstrumented
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position, this);

            cur = position;

            String title = items.get(position).title;
            // Titles longer than 12 characters are cut. A 15-character title shows its first 12
            // characters followed by "...".
            if (title != null && title.length() > 12) {
                tvTitle.setText(title.substring(0, 12) + "...");
            } else {
                tvTitle.setText(title);
            }

            // A null or empty title hides the title line.
            if (title == null || "".equals(title)) {
                tvTitle.setVisibility(GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
            }
            // Only the first count dots are restyled; the selected one gets dot_focused and the
            // rest dot_normal.
            for (int index = 0; index < count; index++) {
                View v = layoutDots.getChildAt(index);
                if (v != null) {
                    if (position == index) {
                        v.setBackgroundResource(R.drawable.dot_focused);
                    } else {
                        v.setBackgroundResource(R.drawable.dot_normal);
                    }
                }
            }
            NBSEventTraceEngine.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The pager shows count pages, so list items past the tenth never appear.
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its ImageView, so a view matches only itself.
            return view == o;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so no adapter state is restored when the pager is recreated.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public Object instantiateItem(View container, int position) {

            // The view is added to the pager on every call, whether it came from mapView or was
            // just created.
            ImageView iv = (ImageView) mapView.get(position);
            if (iv == null) {
                iv = new ImageView(container.getContext());
            }

            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            ((ViewPager) container).addView(iv);

            ImageUtil.setImage(items.get(position).imgUri, iv, 1);

            // The tap reports cur, the selected page, rather than the position this view was built
            // for.
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);

                    if (clickListener != null) {
                        clickListener.OnClick(cur, items.get(cur).obj);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            return iv;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

    }

    public void setOnClickListener(VPClickListener listener) {
        clickListener = listener;
    }

    /**
     * Data for one slide. The carousel reads imgUri, title and obj directly, and obj is handed
     * back unchanged on a tap.
     */
    public static class ViewPagerItem {
        String imgUri;
        String id;
        String title;
        Object obj;

        public ViewPagerItem(String imgUri, String title, Object obj, String id) {
            this.imgUri = imgUri;
            this.title = title;
            this.obj = obj;
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public String getImgUri() {
            return imgUri;
        }

        public String getTitle() {
            return title;
        }

        public Object getObj() {
            return obj;
        }
    }

    /**
     * Receives the selected page index and that item's obj.
     */
    public interface VPClickListener {
        public void OnClick(int index, Object obj);
    }
}
