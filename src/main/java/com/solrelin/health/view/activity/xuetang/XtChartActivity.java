/*
 * Blood-sugar charts with seven tab pages and three time spans. Readings and control ranges are
 * requested as two separate tasks in onCreate. Each result, in whichever order the results arrive,
 * calls update. update pushes the current datas, arrangeData, seven x-axis labels and spanType to
 * every page. The pages are therefore first given an empty list and null ranges, before either
 * result arrives. Tab clicks swap the visible fragment, and span clicks change spanType and call
 * update again.
 */
package com.solrelin.health.view.activity.xuetang;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.XtList;
import com.solrelin.health.model.XueTang;
import com.solrelin.health.model.XueTangDataEntity;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.WYBaseActivity;
import com.solrelin.health.view.fragment.FifthFragment;
import com.solrelin.health.view.fragment.FirstFragment;
import com.solrelin.health.view.fragment.FourthFragment;
import com.solrelin.health.view.fragment.NewBaseFragment;
import com.solrelin.health.view.fragment.SecondFragment;
import com.solrelin.health.view.fragment.SeventhFragment;
import com.solrelin.health.view.fragment.SixthFragment;
import com.solrelin.health.view.fragment.ThirdFragment;
import com.solrelin.health.view.widget.XueTangChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The blood-sugar charts: a page a period (0 fasting to 6 before sleep) over the last week, month
 * or three months, with the user's ranges (10039) and readings (10042).
 */
public class XtChartActivity extends WYBaseActivity {
    /**
     * Position matches TAB_IDS; the same instances are reused whenever a tab is shown, and update
     * feeds all seven, shown or not.
     */
    private final NewBaseFragment[] pages = {new FirstFragment(), new SecondFragment(), new ThirdFragment(),
            new FourthFragment(), new FifthFragment(), new SixthFragment(), new SeventhFragment()};
    private static final int[] TAB_IDS = {R.id.tv_name_xt, R.id.tv_n1, R.id.tv_n2, R.id.tv_n3, R.id.tv_n4, R.id.tv_n5, R.id.tv_n6};
    /**
     * Position is the spanType value, which also indexes XueTangChartView.SPANS.
     */
    private static final int[] SPAN_IDS = {R.id.tv_one_week, R.id.tv_one_month, R.id.tv_three_month};
    /**
     * The same list instance goes to every page on each update, and it is cleared and refilled in
     * place when readings arrive.
     */
    private final List<XueTangDataEntity.DataBean> datas = new ArrayList<XueTangDataEntity.DataBean>();
    /**
     * Null until the ranges result arrives.
     */
    private List<XueTang> arrangeData;
    private int spanType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xt_chartview);
        initActionBar("血糖曲线", -1);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        for (int id : SPAN_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // spanType starts at 0, so the first span is highlighted and used for the first labels.
        select(SPAN_IDS, 0);
        update();
        showPage(0);
        doConnection(Constant.XT_CONTROL_LIST_TYPE);
        doConnection(Constant.DATA_LIST_XT_TYPE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both arrays are checked, and an id matches at most one entry, so a click either changes
        // the page or changes the span.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                showPage(i);
            }
        }
        for (int i = 0; i < SPAN_IDS.length; i++) {
            if (v.getId() == SPAN_IDS[i]) {
                spanType = i;
                select(SPAN_IDS, i);
                update();
            }
        }
    }

    private void select(int[] ids, int selected) {
        for (int i = 0; i < ids.length; i++) {
            ((TextView) findViewById(ids[i])).setTextColor(getResources().getColor(
                    i == selected ? R.color.font_tab_selected_color : R.color.font_tab_unselected_color));
        }
    }

    private void showPage(int i) {
        select(TAB_IDS, i);
        // replace swaps out whatever page was shown; commit schedules the swap rather than running
        // it at once.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, pages[i]).commit();
    }

    /** Hands every page the readings, the ranges and the span's seven x-axis dates. */
    private void update() {
        List<String> xDatas = new ArrayList<String>();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        // The seven labels split the span evenly from firstDay; for a span of 30, the day offsets
        // are 0, 4, 8, 12, 17, 21 and 25.
        int span = XueTangChartView.SPANS[spanType];
        for (int i = 0; i < 7; i++) {
            // A fresh Calendar for each label, so the add below counts from firstDay and does not
            // accumulate.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(XueTangChartView.firstDay(spanType));
            // Multiplying before the integer division keeps the offsets from collapsing; 30 / 7
            // alone would step by 4 every time.
            c.add(Calendar.DAY_OF_MONTH, i * span / 7);
            xDatas.add(sdf.format(c.getTime()));
        }
        for (NewBaseFragment page : pages) {
            page.setData(datas, arrangeData, xDatas, spanType);
        }
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.XT_CONTROL_LIST_TYPE:
                return new ProductManage(ct).getXtControlList();
            case Constant.DATA_LIST_XT_TYPE:
                return new ProductManage(ct).getListXt();
            default:
                return super.doFetchData(param);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.XT_CONTROL_LIST_TYPE:
                arrangeData = (List<XueTang>) result.getData();
                update();
                break;
            case Constant.DATA_LIST_XT_TYPE:
                XueTang xt = (XueTang) result.getData();
                datas.clear();
                // A null result or a null list leaves datas empty, and the pages are still
                // updated.
                for (XtList x : xt == null || xt.getXtList() == null ? new ArrayList<XtList>() : xt.getXtList()) {
                    // Only date, value and period are carried over to the chart beans.
                    XueTangDataEntity.DataBean bean = new XueTangDataEntity.DataBean();
                    bean.setDate(x.getDate());
                    bean.setData(x.getData());
                    bean.setJcsjd(x.getJcsjd());
                    datas.add(bean);
                }
                update();
                break;
            default:
                break;
        }
    }
}
