package com.solrelin.health.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.pw.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class CommonUtil {

    /**
     * Shows the text in the app's own toast view (toast_view).
     */
    public static void makeCustomToast(Context ct, String text) {
        View view = View.inflate(ct, R.layout.toast_view, null);
        ((TextView) view.findViewById(R.id.tvToast)).setText(text);
        Toast toast = new Toast(ct.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
    }

    /**
     * A time stamp as "yyyy-MM-dd HH:mm".
     */
    public static String getDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
