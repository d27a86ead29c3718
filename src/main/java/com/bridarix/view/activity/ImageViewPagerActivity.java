/*
 * Builds a pager whose adapter makes one ImageView per path on demand and removes it when the
 * pager drops the page. The page view itself is the key object, which isViewFromObject compares by
 * identity. A missing "path" extra gives zero pages.
 */
package com.bridarix.view.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridarix.R;
import com.bridarix.util.ImageUtil;

import java.util.ArrayList;

/**
 * Shows the pictures of "path" (server addresses or local paths) page by page, opened at "cur".
 */
public class ImageViewPagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_pager);
        final ArrayList<String> paths = getIntent().getStringArrayListExtra("path");
        ViewPager vp = findViewById(R.id.view_pager);
        vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths != null ? paths.size() : 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(ct);
                String path = paths.get(position);
                // Addresses beginning with http (https included) download off the main thread and
                // fill in later. Any other path is decoded here on the main thread, and a missing
                // file leaves the page blank.
                if (path.startsWith("http")) {
                    ImageUtil.setImage(path, iv, 0);
                } else {
                    iv.setImageBitmap(ImageUtil.getImage(path));
                }
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Jumps to the requested page once the adapter is set; without "cur" the first page shows.
        vp.setCurrentItem(getIntent().getIntExtra("cur", 0));
    }
}
