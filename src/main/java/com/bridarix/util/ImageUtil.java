package com.bridarix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bridarix.net.Http;

import java.io.File;

/**
 * Loads pictures: a server address through Http's download into the app's folder, a local path
 * directly; both decoded with BitmapFactory.
 */
public class ImageUtil {

    /**
     * Loads the address off the main thread and shows it in the view; the view keeps what it has
     * when the download fails. type is the caller's kind of picture (0 head or content, 1 banner).
     */
    public static void setImage(final String url, final ImageView iv, final int type) {
        if (TextUtil.isEmpty(url) || iv == null) {
            return;
        }
        iv.setTag(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = Http.download(iv.getContext(), url);
                final Bitmap bitmap = getImage(path);
                iv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(iv.getTag())) {
                            iv.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The picture at a local path, or null when there is none.
     */
    public static Bitmap getImage(String path) {
        if (TextUtil.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
