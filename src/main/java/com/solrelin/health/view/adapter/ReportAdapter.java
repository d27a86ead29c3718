/*
 * Lists check reports with the reader time and, for status 1, an NST verdict chosen by
 * resultOption. Each row opens TaijianReportDetailActivity through ActivitySwitcher with the row's
 * report id. The list belongs to the caller and is only read here.
 */
package com.solrelin.health.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.selbetor.pw.R;
import com.solrelin.health.model.Report;
import com.solrelin.health.util.ActivitySwitcher;
import com.solrelin.health.view.activity.taxin.TaijianReportDetailActivity;

import java.util.List;

/**
 * 检查报告adapter
 *
 */
public class ReportAdapter extends BaseAdapter {

    private Context ct;
    /**
     * Held by reference. getCount treats null as empty, while getItem and getView index it
     * directly.
     */
    private List<Report> datas;

    /**
     * 初始化
     *
     * @param ct
     * @param datas
     */
    public ReportAdapter(Context ct, List<Report> datas) {
        this.ct = ct;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;
        // Inflates a row only when there is no recycled view with a Holder tag.
        if (view == null || view.getTag() == null) {
            holder = new Holder();
            view = View.inflate(ct, R.layout.item_report, null);
            holder.llayoutMain = view.findViewById(R.id.ll_main);

            holder.tvDate = view.findViewById(R.id.tv_date);
            holder.tvResult = view.findViewById(R.id.tv_result);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        final Report item = datas.get(position);

        int resultOption = item.getResultOption();
        int status = item.getStatus();
        String readerTime = item.getReaderTime();

        // readerTime is shown as the date exactly as the model stores it.
        holder.tvDate.setText(readerTime);

        // Status 1 shows an NST verdict for options 1 to 4. Any other status or option leaves the
        // result text blank, so a recycled row shows no earlier verdict.
        holder.tvResult.setText("");
        // E.g. status 1 with option 3 shows "结果：NST可疑性", while status 1 with option 5 stays blank.
        if (status == 1) {
            if (resultOption == 1) {
                holder.tvResult.setText("结果：NST正常");
            } else if (resultOption == 2) {
                holder.tvResult.setText("结果：NST异常");
            } else if (resultOption == 3) {
                holder.tvResult.setText("结果：NST可疑性");
            } else if(resultOption == 4) {
                holder.tvResult.setText("结果：NST无法判断");
            }
        } else if (status == 2) {
            holder.tvResult.setText("");
        }


        // Rebound on every bind so a recycled row opens the report it now shows. The report id is
        // passed along with -1L.
        holder.llayoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                ActivitySwitcher.getINSTANCE().gotoTaijianReportDetailActivity(ct, item.getReportId(), -1L,
                        TaijianReportDetailActivity.class);
                NBSEventTraceEngine.onClickEventExit();
            }
        });


        return view;
    }


    /**
     * Child views looked up once per inflated row and kept in its tag.
     */
    class Holder {
        LinearLayout llayoutMain;

        TextView tvDate, tvResult;
    }
}
