/*
 * Lists the health test entries and refreshes each entry's test count and last-test date every
 * time the screen resumes. The weight, taidong, xueya and xuetang entries open
 * WeightMonitorActivity, TaidongActivity, NewXueyaActivity and XueTangActivity directly. The two
 * fetal entries first run a service check, and tj records which of them was clicked so
 * HomeFragment.goNext can route the answer. doFetchData maps each request type to ProductManage or
 * TaixinManage. doProcessData passes the counts to showTimes and the check result to goNext.
 */
package com.solrelin.health.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.api.member.TaixinManage;
import com.solrelin.health.model.Health;
import com.solrelin.health.model.Result;
import com.solrelin.health.util.ActivitySwitcher;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.monitor.NewXueyaActivity;
import com.solrelin.health.view.activity.monitor.TaidongActivity;
import com.solrelin.health.view.activity.monitor.WeightMonitorActivity;
import com.solrelin.health.view.activity.xuetang.XueTangActivity;
import com.solrelin.health.view.fragment.HomeFragment;

import java.util.List;

/**
 * 健康监测: each test type with its count and last date (10007), and its entry; the fetal
 * monitoring (胎监) and fetal heart (胎心) entries ask for the user's service first (10030).
 */
public class HealthMonitorActivity extends WYBaseActivity {
    /**
     * Both managers are built in onCreate and used only inside doFetchData.
     */
    private ProductManage mProductManage;
    private TaixinManage mTaixinManage;
    /** The mode of the fetal entry last clicked: fetal monitoring (胎监) or fetal heart (胎心). */
    private boolean tj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitoring);
        initActionBar("健康监测", -1);
        mProductManage = new ProductManage(this);
        mTaixinManage = new TaixinManage(this);
        int[] entries = {R.id.llayout_weight, R.id.llayout_taidong, R.id.llayout_taijian, R.id.llayout_taixin,
                R.id.llayout_xueya, R.id.llayout_xuetang};
        // All six entries share onClick, which tells them apart by view id.
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume, so counts changed in a test screen show on return.
        doConnection(Constant.MONITOR_TIMES_TYPE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llayout_weight:
                ActivitySwitcher.getINSTANCE().gotoActivity(this, WeightMonitorActivity.class);
                break;
            case R.id.llayout_taidong:
                ActivitySwitcher.getINSTANCE().gotoActivity(this, TaidongActivity.class);
                break;
            case R.id.llayout_xueya:
                ActivitySwitcher.getINSTANCE().gotoActivity(this, NewXueyaActivity.class);
                break;
            case R.id.llayout_xuetang:
                ActivitySwitcher.getINSTANCE().gotoActivity(this, XueTangActivity.class);
                break;
            case R.id.llayout_taijian:
            case R.id.llayout_taixin:
                // Set before the request because the answer arrives later in doProcessData, which
                // reads tj; a second click before that answer overwrites it.
                tj = v.getId() == R.id.llayout_taijian;
                doConnection(Constant.FETALMONITOR_CHECK_TYPE);
                break;
            default:
                break;
        }
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.MONITOR_TIMES_TYPE:
                return mProductManage.getTimes();
            case Constant.FETALMONITOR_CHECK_TYPE:
                return mTaixinManage.fetalMonitorCheck();
            default:
                return super.doFetchData(param);
        }
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.MONITOR_TIMES_TYPE:
                // The answer's data is cast unchecked to a list of Health items.
                showTimes((List<Health>) result.getData());
                break;
            case Constant.FETALMONITOR_CHECK_TYPE:
                HomeFragment.goNext(this, result, tj);
                break;
            default:
                break;
        }
    }

    /**
     * For each Health item, looks up its text views by type and skips types that views() doesn't
     * know. The first view gets the count, so a count of 4 shows 已检测 4 次. The second view, when
     * there is one, gets the last test date.
     */
    private void showTimes(List<Health> list) {
        for (Health h : list) {
            int[] views = views(h.getType());
            if (views != null) {
                ((TextView) findViewById(views[0])).setText("已检测 " + h.getTimes() + " 次");
                if (views.length > 1) {
                    ((TextView) findViewById(views[1])).setText(h.getLastTest());
                }
            }
        }
    }

    /**
     * Maps a type string to its count view and, for most types, its date view; returns null for
     * any unknown type, which showTimes skips.
     */
    private static int[] views(String type) {
        switch (type) {
            case "weight":
                return new int[]{R.id.tv_weight, R.id.tv_weight_time};
            case "taidong":
                return new int[]{R.id.tv_taidong, R.id.tv_td_time};
            case "taijian":
                // A single element, so showTimes's length check leaves the date unset for this
                // entry.
                return new int[]{R.id.tv_taijian};
            case "taixin":
                return new int[]{R.id.tv_taixin, R.id.tv_taixin_time};
            case "xueya":
                return new int[]{R.id.tv_xueya, R.id.tv_xueya_time};
            case "xuetang":
                return new int[]{R.id.tv_xuetang, R.id.tv_xuetang_time};
            default:
                return null;
        }
    }
}
