/*
 * Binds Transaction records to rows showing a type label, a status label, a date and time, and an
 * amount. The type code chooses the label and the amount's color, and the status code chooses the
 * status label and its color. The timestamp and the amount are then formatted as text.
 */
package com.solrelin.health.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.model.Transaction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Desc: 交易记录适配器
 */
public class TransactionsAdapter extends BaseAdapter {

    private Context ct;
    private List<Transaction> datas;

    public TransactionsAdapter(Context ct, List<Transaction> datas) {
        this.ct = ct;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        // A view is inflated when none is passed in or the passed view carries no tag, so a reused
        // view without a Holder is never cast.
        if (null == convertView || null == convertView.getTag()) {
            holder = new Holder();
            convertView = View.inflate(ct, R.layout.item_list_transactions, null);
            holder.tvType = convertView.findViewById(R.id.tv_type);
            holder.tvStatus = convertView.findViewById(R.id.tv_status);
            holder.tvTime = convertView.findViewById(R.id.tv_time);
            holder.tvMoney = convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Transaction t = datas.get(position);
        // Codes 1, 2 and 3 each set a label and a text color for the amount. Any other code sets
        // neither, and the row keeps what it showed before.
        switch (t.getType()) {
            case 1:
                holder.tvType.setText("充值");
                holder.tvMoney.setTextColor(Color.parseColor("#00b900"));
                break;
            case 2:
                holder.tvType.setText("消费");
                holder.tvMoney.setTextColor(Color.parseColor("#000000"));
                break;
            case 3:
                holder.tvType.setText("提现");
                holder.tvMoney.setTextColor(Color.parseColor("#000000"));
                break;
        }

        /*
         * 交易状态：提现记录状态：0-待审核， 1-已审核， 2-未通过  3-已完成
         */
        switch (t.getStatus()) {
            case 0:
                holder.tvStatus.setText("待审核");
                holder.tvStatus.setTextColor(Color.parseColor("#969696"));
                break;
            case 1:
                holder.tvStatus.setText("已审核");
                holder.tvStatus.setTextColor(Color.parseColor("#969696"));
                break;
            case 2:
                holder.tvStatus.setText("未通过");
                holder.tvStatus.setTextColor(Color.parseColor("#c03030"));
                break;
            case 3:
                holder.tvStatus.setText("已完成");
                holder.tvStatus.setTextColor(Color.parseColor("#969696"));
                break;
        }

        // Date reads getTime as epoch milliseconds. The pattern shows month and day followed by
        // 24-hour time, with no year.
        SimpleDateFormat df = new SimpleDateFormat("MM月dd日 HH:mm");
        holder.tvTime.setText(df.format(new Date(t.getTime())));
        // The amount is its string form with the currency sign before it and ".00" after it, so an
        // integer 50 reads "￥ 50.00".
        holder.tvMoney.setText("￥ " + t.getMoney() + ".00");
        return convertView;
    }

    class Holder {
        TextView tvType, tvStatus, tvTime, tvMoney;
    }


}
