package com.solrelin.health.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.pw.R;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Taixin;
import com.solrelin.health.model.TaixinEntity;

import java.util.ArrayList;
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
     * The user's local fetal-heart recording that starts at start (taixin table): its readings,
     * movement times, server id and connection type, ready for TaixinManage.addTjData.
     */
    public static Taixin getData(Context ct, SQLiteDatabase db, boolean tj, long start, long end) {
        if (db == null || !db.isOpen()) {
            db = WYDbHelper.getInstance(ct).getReadableDatabase();
        }
        Taixin tx = new Taixin();
        tx.setCusId(WYSp.getString("cusId", ""));
        tx.setTj(tj);
        tx.setTjJckssjStamp(start);
        tx.setTjJcjssjStamp(end);
        tx.setData(new ArrayList<TaixinEntity>());
        tx.setTdTdsj(new ArrayList<Long>());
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
        db.execSQL("delete from taixin where user = ? and start_time = ?", new Object[]{user, tx.getTjJckssjStamp()});
        db.execSQL("insert into taixin (id, user, type, start_time, end_time, txData, tdData, reportStatus, reportId,"
                + " upload_status, voice_status, download_status, txy, connerType) values (?,?,?,?,?,?,?,?,?,1,2,1,?,?)",
                new Object[]{tx.getItem().id, user, tx.isTj() ? 4 : 1, tx.getTjJckssjStamp(), tx.getTjJcjssjStamp(),
                        JsonUtil.bean2Json(tx.getData() != null ? tx.getData() : new ArrayList<TaixinEntity>()),
                        JsonUtil.bean2Json(tx.getTdTdsj() != null ? tx.getTdTdsj() : new ArrayList<Long>()),
                        tx.getItem().status, tx.getItem().reportId, tx.isTj() ? tx.getTjTxy() : tx.getTxTxy(),
                        tx.getConnerType()});
    }
}
