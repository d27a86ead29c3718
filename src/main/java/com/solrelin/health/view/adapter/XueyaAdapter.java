/*
 * Binds Xueya records to rows showing a date, a pressure pair and a rate. The date is
 * CommonUtil.getDate applied to getXyJcsjStamp, and the pair is getXyGy and getXyDy joined by a
 * slash.
 */
package com.solrelin.health.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.model.Xueya;
import com.solrelin.health.util.CommonUtil;

import java.util.List;

public class XueyaAdapter extends BaseAdapter {
	private Context context;
	private List<Xueya> data;

	public XueyaAdapter(Context context, List<Xueya> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// A row is inflated only when there is no view to reuse. The HolderView tag keeps the
		// three view lookups for later binds.
		if (convertView == null) {
			holder = new HolderView();
			convertView = View.inflate(context, R.layout.item_xueya_data, null);
			holder.tvDate = convertView.findViewById(R.id.tv_date);
			holder.tvXueya = convertView.findViewById(R.id.tv_xueya);
			holder.tvXinlv = convertView.findViewById(R.id.tv_xinlv);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		Xueya xueya = data.get(position);
		holder.tvDate.setText(CommonUtil.getDate(xueya.getXyJcsjStamp()));
		// For example, values 120 and 80 display as 120/80.
		holder.tvXueya.setText(xueya.getXyGy() + "/" +xueya.getXyDy());
		// Concatenating with an empty string makes the value text, so an int is not taken as a
		// resource id by setText.
		holder.tvXinlv.setText(xueya.getXyMb() + "");
		return convertView;
	}

	class HolderView {
		TextView tvDate, tvXueya, tvXinlv;
	}
}
