/*
 * Shows a blurred version of a remote image in an ImageView and caches the blurred result as a PNG
 * in the app cache folder. The singleton needs init before loadBlur, because init sets the cache
 * folder and the ImageLoader. loadBlur first tries the cached file. Otherwise it records in a weak
 * map which string each view is bound to, shows a placeholder, loads the image and blurs it on a
 * BlurTask. The blurred result is applied only if the view is still bound to the same string.
 */
package android.utils.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.utils.BlurTask;
import android.utils.StreamUtil;
import android.view.View;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.WeakHashMap;

@NBSInstrumented
public class BlurLoader {
    private static final String TAG = BlurLoader.class.getSimpleName();
    private File cacheDir;

    private static BlurLoader instance = new BlurLoader();
    private Map<String, String> uriMappedPath = new WeakHashMap<String, String>();

    private ImageLoader imageLoader ;
    /**
     * Weak keys let views be garbage-collected while still bound; the value is the uri last
     * requested for that view.
     */
    private Map<View,String> imageViews = new WeakHashMap<View, String>();

    private BlurLoader() {
    }

    public static BlurLoader getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        File dir;
        // Falls back to internal cache storage when external storage is not mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = ctx.getExternalCacheDir();
        } else {
            dir = ctx.getCacheDir();
        }
        cacheDir = new File(dir, "nemo_blur");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        imageLoader = ImageLoader.getInstance();
    }

    public void loadBlur(final Context context, String uri, final ImageView v, int defaultResId) {

        // The cache file name is the uri's hashCode as a decimal string, which may begin with a
        // minus sign.
        final String destFilePath = cacheDir.getAbsolutePath() + File.separator + encodeUrl(uri);

        Bitmap destBitmap = getLocalBitmap(destFilePath);
        if (null != destBitmap) {
            // Rebinding the view also drops any blur still pending for its earlier uri.
            imageViews.put(v,uri);
            v.setImageBitmap(destBitmap);
            return;
        }

        imageViews.put(v,uri);
        v.setImageResource(defaultResId);

        imageLoader.loadImage(uri, v, defaultResId, new SimpleImageLoaderCallback<ImageView>() {
            @Override
            public void onLoaded(final String path, final ImageView v, Bitmap bitmap) {
                // On SDK 17 and below the unblurred bitmap is shown directly, with no binding
                // check and no cache write.
                if (Build.VERSION.SDK_INT>17){

                    new BlurTask(context,20) {
                        @Override
                        protected void onPostExecute(Bitmap result) {
                            // The result is dropped if the view was rebound or removed via
                            // invalidView meanwhile, so a slow blur cannot overwrite a newer
                            // image; it is written to the cache only when applied.
                            if (result != null && validViewPath(path, imageViews, v)) {
                                v.setImageBitmap(result);
                                writePngFileWithoutRecycleBitmap(destFilePath,result);
                            }
                        }
                    }.execute(bitmap);
                }else {
                    v.setImageBitmap(bitmap);
                }
            }
        });

    }


    static boolean validViewPath(String path, Map<View, String> imageViews, final View v) {
        String viewPath = imageViews.get(v);

        // Returns false when the view has no binding, since equals(null) is false.
        return path.equals(viewPath);
    }

    static String encodeUrl(String url) {
        return String.valueOf(url.hashCode());
    }


    public static void writePngFileWithoutRecycleBitmap(String dest, Bitmap bitmap) {
        //save to png
        FileOutputStream os=null;
        try {
            os = new FileOutputStream(dest);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "cannot createRoundedRectBitmapFile", e);
        } finally {
            // DONT call bitmap.recycle here, bitmap is entirely used ,could be returned from memory cache
            if (os != null) {
                StreamUtil.closeQuietly(os);
            }
        }
    }



    /**
     * Returns null when the file cannot be opened or decoding throws, which loadBlur treats as a
     * cache miss.
     */
    public static Bitmap getLocalBitmap(String path) {
        Bitmap bitmap =null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            bitmap = NBSBitmapFactoryInstrumentation.decodeStream(fis);  //把流转化为Bitmap图片
        } catch (Exception e) {
            // DO nothing,we will return null
        } finally {

            if (fis != null) {
                StreamUtil.closeQuietly(fis);
            }
        }
        return bitmap;

    }

    /**
     * Unbinding makes validViewPath fail for this view, so any pending blur result is not applied
     * to it.
     */
    public <T extends View> void invalidView(T t) {
        imageViews.remove(t);
    }
}
