/*
 * Lists high-risk assessment results. Each row shows the score, the time, the result word followed
 * by a full-width colon, an evaluation text and an icon. The result word picks the icon and the
 * colour of the result and score text. Rows come only through setDatas, which copies into the
 * adapter's own list and refreshes.
 */
package com.solrelin.health.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.Glide.GlideUtil;
import com.solrelin.health.model.HighRiskAssessmentResult;

import java.util.ArrayList;
import java.util.List;

public class HighRiskAssessmentResultListAdapter extends BaseAdapter{

    Context ct;
    /**
     * Created empty in the constructor and afterwards only cleared and refilled, so it is never
     * null.
     */
    List<HighRiskAssessmentResult> datas;

    public HighRiskAssessmentResultListAdapter(Context ct) {
        this.ct = ct;
        datas = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return datas!=null?datas.size():0;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row with a ViewHolder tag reuses it; otherwise the row is inflated and its
        // views are looked up once.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = View.inflate(ct, R.layout.item_high_risk_assessment_result_list, null);
            viewHolder.tvScore = convertView.findViewById(R.id.tvScore);
            viewHolder.tvType = convertView.findViewById(R.id.tvType);
            viewHolder.tvToast = convertView.findViewById(R.id.tvToast);
            viewHolder.tvTime = convertView.findViewById(R.id.tvTime);
            viewHolder.ivType = convertView.findViewById(R.id.ivType);
            convertView.setTag(viewHolder);
        }
        final HighRiskAssessmentResult item = datas.get(position);

        // Concatenating with "" turns score into text before it is shown.
        viewHolder.tvScore.setText(item.score+"");
        viewHolder.tvTime.setText(item.addTime);
        //初始化评语
        String resultValue = item.result;
        // result must not be null here. "轻" gives the type3 icon with red1, "中" gives the type1
        // icon with yellow1, and every other value gives the type2 icon with red2. Each branch
        // sets both colours, so a recycled row never keeps an old colour.
        if(resultValue.equals("轻")){
            GlideUtil.loadImageView(ct, R.drawable.high_risk_assessment_type3,viewHolder.ivType);
            viewHolder.tvType.setTextColor(ct.getResources().getColor(R.color.red1));
            viewHolder.tvScore.setTextColor(ct.getResources().getColor(R.color.red1));
        }else if(resultValue.equals("中")){
            GlideUtil.loadImageView(ct, R.drawable.high_risk_assessment_type1,viewHolder.ivType);
            viewHolder.tvType.setTextColor(ct.getResources().getColor(R.color.yellow1));
            viewHolder.tvScore.setTextColor(ct.getResources().getColor(R.color.yellow1));
        }else{
            GlideUtil.loadImageView(ct, R.drawable.high_risk_assessment_type2,viewHolder.ivType);
            viewHolder.tvType.setTextColor(ct.getResources().getColor(R.color.red2));
            viewHolder.tvScore.setTextColor(ct.getResources().getColor(R.color.red2));
        }
        // E.g. a result of "中" is shown as "中：".
        viewHolder.tvType.setText(item.result+"：");
        viewHolder.tvToast.setText(item.evaluate);
        return convertView;
    }

    /**
     * The adapter keeps its own list: it is emptied and takes result's rows, so the caller's list
     * is never cleared and may be passed again. Passing null shows zero rows.
     */
    public void setDatas(List<HighRiskAssessmentResult> result) {
        datas.clear();
        if (result != null) {
            datas.addAll(result);
        }
        notifyDataSetChanged();
    }

    /**
     * Static holder for a row's child views, stored as the row's tag.
     */
    static class ViewHolder {

        TextView tvScore;

        TextView tvType;

        TextView tvToast;

        TextView tvTime;

        ImageView ivType;

    }
}
