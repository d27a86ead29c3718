/*
 * Gathers shared helpers: toasts, phone and typed-text checks, a wheel date-picker dialog, time
 * and duration formatting, and local SQLite reads and writes for fetal-heart recordings (taixin)
 * and blood-pressure readings (xueya). Every table row is keyed by the signed-in cusId from WYSp,
 * so saveData and getData, like saveXueya and getXueyaList, see the same rows only while that
 * value stays the same. Database access goes through the WYDbHelper singleton.
 */
package com.solrelin.health.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bridarix.view.widget.wheelview.NumericWheelAdapter;
import com.bridarix.view.widget.wheelview.OnWheelChangedListener;
import com.bridarix.view.widget.wheelview.WheelView;
import com.selbetor.pw.R;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Taixin;
import com.solrelin.health.model.TaixinEntity;
import com.solrelin.health.model.Xueya;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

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
        // The regex must match the whole string: "13812345678" passes, "12812345678" fails on its
        // second digit, a 10-digit number fails, and null gives false rather than an exception.
        return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
    }

    /**
     * Keeps only the English letters and Chinese characters of what is typed.
     */
    public static InputFilter getEnChFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only the inserted span start..end is checked, never the text already in dest.
                String typed = source.subSequence(start, end).toString();
                String kept = typed.replaceAll("[^a-zA-Z\\u4e00-\\u9fa5]", "");
                // Returning null accepts the input unchanged; otherwise the filtered text replaces
                // it. Typing "ab1中" enters "ab中", and typing only digits enters nothing.
                return kept.equals(typed) ? null : kept;
            }
        };
    }

    /**
     * Picks a date on wheels in a dialog at the bottom, starting at today, and writes it to tv as
     * "yyyy-MM-dd" (with withHour " HH", with withMinute ":mm"). A future date (a due date) is
     * picked from this year to the next, another (a birthday) from 60 years back to this year.
     */
    public static void showTimePopupWindow(Context ct, final TextView tv, final boolean withHour, boolean future,
                                           final boolean withMinute) {
        View view = View.inflate(ct, R.layout.dlg_date_picker, null);
        final WheelView year = view.findViewById(R.id.year);
        final WheelView month = view.findViewById(R.id.month);
        final WheelView day = view.findViewById(R.id.day);
        final WheelView hour = view.findViewById(R.id.hours);
        final WheelView minute = view.findViewById(R.id.min);
        Calendar now = Calendar.getInstance();
        // The year wheel's item 0 is firstYear, so item i means year firstYear + i. With the
        // current year Y, a birthday wheel runs from Y-60 to Y and a due-date wheel from Y to Y+1.
        final int firstYear = now.get(Calendar.YEAR) - (future ? 0 : 60);
        year.setAdapter(new NumericWheelAdapter(firstYear, future ? firstYear + 1 : now.get(Calendar.YEAR)));
        month.setAdapter(new NumericWheelAdapter(1, 12));
        hour.setAdapter(new NumericWheelAdapter(0, 23));
        minute.setAdapter(new NumericWheelAdapter(0, 59));
        month.setCyclic(true);
        day.setCyclic(true);
        hour.setVisibility(withHour ? View.VISIBLE : View.GONE);
        minute.setVisibility(withMinute ? View.VISIBLE : View.GONE);
        // the day wheel holds the days of the month shown
        OnWheelChangedListener days = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Month items run 0 to 11, matching Calendar's 0-based months, so item 1 gives 29
                // days in a leap year and 28 otherwise.
                int max = new GregorianCalendar(firstYear + year.getCurrentItem(), month.getCurrentItem(), 1)
                        .getActualMaximum(Calendar.DAY_OF_MONTH);
                int current = day.getCurrentItem();
                day.setAdapter(new NumericWheelAdapter(1, max));
                // The chosen day is kept but clamped: item 30 (the 31st) becomes item 29 when the
                // month turns to April.
                day.setCurrentItem(Math.min(current, max - 1));
            }
        };
        year.addChangingListener(days);
        month.addChangingListener(days);
        year.setCurrentItem(now.get(Calendar.YEAR) - firstYear);
        month.setCurrentItem(now.get(Calendar.MONTH));
        // Called directly so the day wheel has its adapter before the next line sets its item,
        // whether or not the setCurrentItem calls above fired the listener.
        days.onChanged(month, 0, 0);
        day.setCurrentItem(now.get(Calendar.DAY_OF_MONTH) - 1);
        // The hour and minute wheels start at 0, so item and value are equal.
        hour.setCurrentItem(now.get(Calendar.HOUR_OF_DAY));
        minute.setCurrentItem(now.get(Calendar.MINUTE));

        final Dialog dialog = new AlertDialog.Builder(ct).create();
        dialog.show();
        // The view goes on the window after show(), once the dialog has built its own content, so
        // it replaces that content.
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        view.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month and day items get 1 added and two-digit padding: month item 2 and day item
                // 4 give "-03-05" after the year. Hour 9 then adds " 09" and minute 7 adds ":07",
                // each flag acting on its own.
                String date = String.format(Locale.CHINA, "%d-%02d-%02d", firstYear + year.getCurrentItem(),
                        month.getCurrentItem() + 1, day.getCurrentItem() + 1);
                if (withHour) {
                    date += String.format(Locale.CHINA, " %02d", hour.getCurrentItem());
                }
                if (withMinute) {
                    date += String.format(Locale.CHINA, ":%02d", minute.getCurrentItem());
                }
                tv.setText(date);
                dialog.dismiss();
            }
        });
        // Cancel closes the dialog and leaves tv as it was.
        view.findViewById(R.id.btn_datetime_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The user's local fetal-heart recording that starts at start (taixin table): its readings,
     * movement times, server id and connection type, ready for TaixinManage.addTjData.
     */
    public static Taixin getData(Context ct, SQLiteDatabase db, boolean tj, long start, long end) {
        // A null or closed handle falls back to the helper's readable database.
        if (db == null || !db.isOpen()) {
            db = WYDbHelper.getInstance(ct).getReadableDatabase();
        }
        // Defaults are set before the query, so with no matching row the caller still gets empty
        // lists and no server id.
        Taixin tx = new Taixin();
        tx.setCusId(WYSp.getString("cusId", ""));
        tx.setTj(tj);
        tx.setTjJckssjStamp(start);
        tx.setTjJcjssjStamp(end);
        tx.setData(new ArrayList<TaixinEntity>());
        tx.setTdTdsj(new ArrayList<Long>());
        // start is bound as its decimal text, and only the first matching row is read.
        Cursor c = db.rawQuery("select id, txData, tdData, connerType from taixin where user = ? and start_time = ?",
                new String[]{WYSp.getString("cusId", ""), "" + start});
        if (c.moveToFirst()) {
            tx.setTjId(c.getString(0));
            if (c.getString(1) != null) {
                tx.setData(JsonUtil.json2List(c.getString(1), TaixinEntity.class));
            }
            if (c.getString(2) != null) {
                tx.setTdTdsj(JsonUtil.json2List(c.getString(2), Long.class));
            }
            tx.setConnerType(c.getInt(3));
        }
        c.close();
        return tx;
    }

    /**
     * Keeps a recording downloaded from the cloud in the taixin table (data downloaded, sound not
     * yet: download_status 1), under the list row's id and report state.
     */
    public static void saveData(Context ct, Taixin tx) {
        SQLiteDatabase db = WYDbHelper.getInstance(ct).getWritableDatabase();
        String user = WYSp.getString("cusId", "");
        // Deleting first makes a repeat save of the same start replace the row instead of adding a
        // second.
        db.execSQL("delete from taixin where user = ? and start_time = ?", new Object[]{user, tx.getTjJckssjStamp()});
        // type is 4 for tj and 1 otherwise, and txy takes getTjTxy or getTxTxy by the same flag. A
        // null list is written as an empty JSON list, so getData finds text to parse.
        db.execSQL("insert into taixin (id, user, type, start_time, end_time, txData, tdData, reportStatus, reportId,"
                + " upload_status, voice_status, download_status, txy, connerType) values (?,?,?,?,?,?,?,?,?,1,2,1,?,?)",
                new Object[]{tx.getItem().id, user, tx.isTj() ? 4 : 1, tx.getTjJckssjStamp(), tx.getTjJcjssjStamp(),
                        JsonUtil.bean2Json(tx.getData() != null ? tx.getData() : new ArrayList<TaixinEntity>()),
                        JsonUtil.bean2Json(tx.getTdTdsj() != null ? tx.getTdTdsj() : new ArrayList<Long>()),
                        tx.getItem().status, tx.getItem().reportId, tx.isTj() ? tx.getTjTxy() : tx.getTxTxy(),
                        tx.getConnerType()});
    }

    /**
     * A time stamp as "yyyy-MM-dd HH:mm".
     */
    public static String getDate(long time) {
        // Built on each call with the device's default locale and time zone; MM is the month and
        // mm the minute.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /**
     * The app's versionName from its manifest, "" when it can't be read.
     */
    public static String getVersionName(Context ct) {
        try {
            // Any failure, such as the package not being found, gives "" instead of an exception.
            return ct.getPackageManager().getPackageInfo(ct.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static JSONObject parseJsonString(String json) throws JSONException {
        return new JSONObject(json);
    }

    /**
     * A duration in ms as "mm:ss" (the minutes go on past 59).
     */
    public static String getDuration(long ms) {
        // Keeps whole seconds only: 125500 ms is 125 s, shown as "02:05", and 3725000 ms is
        // "62:05" because minutes are not folded into hours.
        long s = ms / 1000;
        return String.format("%02d:%02d", s / 60, s % 60);
    }

    /**
     * Keeps a blood-pressure reading in the xueya table under a new id.
     */
    public static void saveXueya(Context ct, Xueya xy) {
        ContentValues values = new ContentValues();
        // Each call gets a fresh random id, so saving the same reading twice stores two rows.
        values.put("id", UUID.randomUUID().toString());
        // Keyed by the current cusId, the same value that getXueyaList filters on.
        values.put("user", WYSp.getString("cusId", ""));
        values.put("time", xy.getXyJcsjStamp());
        values.put("gy", xy.getXyGy());
        values.put("dy", xy.getXyDy());
        values.put("mb", xy.getXyMb());
        WYDbHelper.getInstance(ct).getWritableDatabase().insert("xueya", null, values);
    }

    /**
     * The user's blood-pressure readings in the xueya table, newest first.
     */
    public static List<Xueya> getXueyaList(Context ct) {
        List<Xueya> list = new ArrayList<>();
        Cursor c = WYDbHelper.getInstance(ct).getReadableDatabase().rawQuery(
                "SELECT time, gy, dy, mb FROM xueya WHERE user = ? ORDER BY time DESC",
                new String[]{WYSp.getString("cusId", "")});
        // moveToNext starts from before the first row, so a query with no rows gives an empty
        // list.
        while (c.moveToNext()) {
            Xueya xy = new Xueya();
            xy.setXyJcsjStamp(c.getLong(0));
            xy.setXyGy(c.getInt(1));
            xy.setXyDy(c.getInt(2));
            xy.setXyMb(c.getInt(3));
            list.add(xy);
        }
        c.close();
        return list;
    }
}
