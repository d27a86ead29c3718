/*
 * Blood-sugar table grouped by day, with counts by status. Kept readings and totals for the
 * current cusId are shown at once from the xuetang and xuetang_total tables. When the readings
 * result arrives, save replaces both tables in one transaction, and showCache rebuilds the display
 * from them. The screen therefore always shows the database contents. A null result leaves the
 * kept data in place and redraws it.
 */
package com.solrelin.health.view.activity.xuetang;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.XtList;
import com.solrelin.health.model.XueTang;
import com.solrelin.health.model.XueTangFormEntity;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.WYBaseActivity;
import com.solrelin.health.view.adapter.XueTangFormAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The readings by day, a column a period (10042), with the counts by status. They are kept in the
 * xuetang tables, so the last ones show until the server answers.
 */
public class XtFormActivity extends WYBaseActivity {
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private final List<XueTangFormEntity> datas = new ArrayList<XueTangFormEntity>();
    private XueTangFormAdapter adapter;
    private TextView tvRate, tvLow, tvNormal, tvHigh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xt_form);
        initActionBar("血糖表格", -1);
        tvRate = findViewById(R.id.tv_srrate);
        tvLow = findViewById(R.id.tv_di);
        tvNormal = findViewById(R.id.tv_normal);
        tvHigh = findViewById(R.id.tv_gao);
        adapter = new XueTangFormAdapter(ct, datas);
        ((ListView) findViewById(R.id.lv_xt_form)).setAdapter(adapter);
        showCache();
        showDialog("正在加载...");
        doConnection(Constant.DATA_LIST_XT_TYPE);
    }

    /** Puts the user's readings and counts in place of the kept ones. */
    private void save(XueTang xt) {
        String[] user = {WYSp.getString("cusId", "")};
        SQLiteDatabase db = WYDbHelper.getInstance(ct).getWritableDatabase();
        // The transaction makes both tables change together; a failure leaves the previous
        // readings and totals in place.
        db.beginTransaction();
        try {
            db.delete("xuetang", "user=?", user);
            db.delete("xuetang_total", "user=?", user);
            // A null list writes no readings, but the totals row is still replaced.
            if (xt.getXtList() != null) {
                for (XtList x : xt.getXtList()) {
                    ContentValues cv = new ContentValues();
                    cv.put("id", x.getId());
                    cv.put("user", user[0]);
                    cv.put("data", x.getData());
                    cv.put("date", x.getDate());
                    cv.put("jcsjd", x.getJcsjd());
                    cv.put("status", x.getStatus());
                    db.insert("xuetang", null, cv);
                }
            }
            ContentValues cv = new ContentValues();
            cv.put("user", user[0]);
            cv.put("controlRate", xt.getControlRate());
            cv.put("high", xt.getHigh());
            cv.put("low", xt.getLow());
            cv.put("normal", xt.getNormal());
            cv.put("total", xt.getTotal());
            db.insert("xuetang_total", null, cv);
            // endTransaction commits only after this call; an exception before it rolls back both
            // deletes.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The kept readings, a row a day (newest first, each day's in the order measured). */
    private void showCache() {
        String[] user = {WYSp.getString("cusId", "")};
        SQLiteDatabase db = WYDbHelper.getInstance(ct).getReadableDatabase();
        datas.clear();
        Calendar day = Calendar.getInstance();
        // Descending order puts each day's readings next to each other, newest day first, and
        // newest reading first within a day.
        Cursor c = db.rawQuery("SELECT id, data, date, jcsjd, status FROM xuetang WHERE user=? ORDER BY date DESC", user);
        while (c.moveToNext()) {
            day.setTimeInMillis(c.getLong(2));
            // Truncates to local midnight, so readings at 08:30 and 19:10 on the same day share
            // one row key.
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            // Only the last row needs checking, because the sort keeps equal days adjacent.
            XueTangFormEntity row = datas.isEmpty() ? null : datas.get(datas.size() - 1);
            if (row == null || row.getDate() != day.getTimeInMillis()) {
                row = new XueTangFormEntity();
                row.setDate(day.getTimeInMillis());
                row.setXtData(new ArrayList<XueTangFormEntity.XtData>());
                datas.add(row);
            }
            XueTangFormEntity.XtData d = new XueTangFormEntity.XtData();
            d.setId(c.getString(0));
            d.setData(c.getFloat(1));
            d.setJcsjd(c.getInt(3));
            d.setStatus(c.getInt(4));
            // Inserting at the front reverses the descending order, so each day lists its readings
            // oldest first.
            row.getXtData().add(0, d);
        }
        c.close();
        c = db.rawQuery("SELECT controlRate, low, normal, high FROM xuetang_total WHERE user=?", user);
        // Without a totals row, the four counters keep their previous text.
        if (c.moveToFirst()) {
            tvRate.setText(c.getInt(0) + "%");
            tvLow.setText(String.valueOf(c.getInt(1)));
            tvNormal.setText(String.valueOf(c.getInt(2)));
            tvHigh.setText(String.valueOf(c.getInt(3)));
        }
        c.close();
        adapter.notifyDataSetChanged();
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.DATA_LIST_XT_TYPE:
                return new ProductManage(ct).getListXt();
            default:
                return super.doFetchData(param);
        }
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.DATA_LIST_XT_TYPE:
                closeDialog();
                // A null result skips save, so the kept readings stay and are shown again.
                if (result.getData() != null) {
                    save((XueTang) result.getData());
                }
                showCache();
                break;
            default:
                break;
        }
    }
}
