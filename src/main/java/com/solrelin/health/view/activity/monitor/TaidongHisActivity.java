/*
 * Lists fetal movement history from one of two sources, chosen by the cloud flag that the local
 * and cloud tab clicks set. Local rows are read straight from the table on this screen's thread.
 * Cloud rows come from a list request, and its weeks are flattened into daily rows. Both kinds
 * show in the same list through TdItemAdapter.
 */
package com.solrelin.health.view.activity.monitor;

import android.database.Cursor;
import android.view.View;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Taidong;
import com.solrelin.health.model.TdData;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.BaseHisActivity;
import com.solrelin.health.view.adapter.TdItemAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 胎动历史: the local tab lists the sessions of the taidong table, each under its time of day
 * (morning before 12:00, noon to 18:00, evening); the cloud tab the server's daily counts.
 */
public class TaidongHisActivity extends BaseHisActivity {
    /**
     * True while the cloud tab is chosen; it starts false, which selects the local source.
     */
    private boolean cloud;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_monitoring_his_taidong);
        initActionBar("胎动历史", -1);
        super.initView();
    }

    @Override
    protected void loadData() {
        if (cloud) {
            return;
        }
        List<TdData> list = new ArrayList<>();
        Cursor c = WYDbHelper.getInstance(ct).getReadableDatabase().rawQuery(
                "SELECT start_time, time FROM taidong WHERE user = ? ORDER BY start_time DESC",
                new String[]{WYSp.getString("cusId", "")});
        Calendar cal = Calendar.getInstance();
        // Each session becomes its own row with its count in one slot. For example, a session
        // started at 14:30 has hour 14 and fills the noon slot; two sessions on one day give two
        // rows.
        while (c.moveToNext()) {
            TdData d = new TdData();
            cal.setTimeInMillis(c.getLong(0));
            d.setTestDate(CommonUtil.getDate(c.getLong(0)));
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            if (hour < 12) {
                d.setMorningTimes(c.getInt(1));
            } else if (hour < 18) {
                d.setNooningTimes(c.getInt(1));
            } else {
                d.setEveningTimes(c.getInt(1));
            }
            list.add(d);
        }
        c.close();
        lv.setAdapter(new TdItemAdapter(ct, list));
    }

    @Override
    protected void refresh() {
        if (cloud) {
            doConnection(Constant.DATA_LIST_TD_TYPE);
        } else {
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_loc || v.getId() == R.id.tv_cloud) {
            // The flag is set before super.onClick, so whatever the base does for a tab click
            // already sees the new source.
            cloud = v.getId() == R.id.tv_cloud;
        }
        super.onClick(v);
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        if (((Result) param).getType() == Constant.DATA_LIST_TD_TYPE) {
            return new ProductManage(ct).getTdList();
        }
        return super.doFetchData(param);
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        // A reply that arrives after switching back to the local tab is dropped, and the local
        // list stays in place.
        if (result.getType() == Constant.DATA_LIST_TD_TYPE && cloud) {
            List<TdData> days = new ArrayList<>();
            for (Taidong week : (List<Taidong>) result.getData()) {
                days.addAll(week.getTdData());
            }
            lv.setAdapter(new TdItemAdapter(ct, days));
        }
    }
}
