/*
 * Binds Weight records to rows showing the getGestationalWeek value with "周" appended, the test
 * date, the weight and the getHeigherVal value. A marker chosen by getHeigherStatus is shown as
 * well: an up arrow, a down arrow, nothing, or a fixed info text.
 */
package com.solrelin.health.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.model.Weight;

import java.util.List;

public class WeightAdapter extends BaseAdapter {

	private Context context;
	private List<Weight> datas;

	public WeightAdapter(Context context, List<Weight> datas) {
		super();
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.item_weight, null);
			holder.tvYunzhou = convertView
					.findViewById(R.id.tv_yunzhou);
			holder.tvDate = convertView.findViewById(R.id.tv_date);
			holder.tvWeight = convertView
					.findViewById(R.id.tv_weight);
			holder.tvInsert = convertView
					.findViewById(R.id.tv_insert);
			holder.ivArrow = convertView
					.findViewById(R.id.iv_arrow);
			holder.tvInfo = convertView.findViewById(R.id.tv_info);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Weight weight = datas.get(position);
		holder.tvYunzhou.setText(weight.getGestationalWeek() + "周");
		holder.tvDate.setText(weight.getTestDate());
		// Concatenating with an empty string turns the value into text, so an int is never passed
		// to setText, where it would be taken as a string resource id.
		holder.tvWeight.setText(weight.getTestWeight() + "");
		holder.tvInsert.setText(weight.getHeigherVal() + "");
		int heigherStatus = weight.getHeigherStatus();
		// Every branch sets the visibility of both the arrow and the info view. Status 0 hides
		// both, and 1 and 2 show the up or down icon. Any other value hides the arrow and shows
		// the info text.
		if (heigherStatus == 0) {
			holder.ivArrow.setVisibility(View.GONE);
			holder.tvInfo.setVisibility(View.GONE);
		} else if (heigherStatus == 1) {
			// recycled rows may have hidden the arrow
			holder.ivArrow.setVisibility(View.VISIBLE);
			holder.ivArrow.setImageResource(R.drawable.icon_arrow_up);
			holder.tvInfo.setVisibility(View.GONE);
		} else if (heigherStatus == 2) {
			holder.ivArrow.setVisibility(View.VISIBLE);
			holder.ivArrow.setImageResource(R.drawable.icon_arrow_down_new);
			holder.tvInfo.setVisibility(View.GONE);
		} else {
			holder.ivArrow.setVisibility(View.GONE);
			holder.tvInfo.setVisibility(View.VISIBLE);
			holder.tvInfo.setText("无参考标准");
		}
		return convertView;
	}

	class Holder {
		TextView tvYunzhou, tvDate, tvWeight, tvInsert, tvInfo;
		ImageView ivArrow;
	}

}
