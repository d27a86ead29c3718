/*
 * Binds TdData rows, one per test date, to a row layout showing the date and four counts: morning,
 * noon, evening and whole day. Views are cached in a Holder stored as the row's tag.
 */
package com.solrelin.health.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.model.TdData;

import java.util.List;

public class TdItemAdapter extends BaseAdapter{
	private Context context;
	private List<TdData> datas;

	public TdItemAdapter(Context context,List<TdData> datas) {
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
		// A new row is inflated only when there is no view to reuse. The Holder tag saves
		// repeating the findViewById lookups on later binds.
		if (convertView == null) {
			holder=new Holder();
			convertView = View.inflate(context, R.layout.item_td_chlid, null);
			holder.tvDate=convertView.findViewById(R.id.tv_date);
			holder.tvMorning=convertView.findViewById(R.id.tv_morning);
			holder.tvNooning=convertView.findViewById(R.id.tv_nooning);
			holder.tvEvening=convertView.findViewById(R.id.tv_evenig);
			holder.tvAll=convertView.findViewById(R.id.tv_all);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		TdData tdData = datas.get(position);
		int morningTimes = tdData.getMorningTimes();
		int nooningTimes = tdData.getNooningTimes();
		int eveningTimes = tdData.getEveningTimes();
		int allDayTimes = tdData.getAllDayTimes();
		holder.tvDate.setText(tdData.getTestDate());
		// A count of zero is shown as "/" instead of a number, so counts 2, 0, 1 and 3 display as
		// 2, /, 1 and 3. Every branch sets the text, so a reused row never keeps an old value.
		if (morningTimes == 0) {
			holder.tvMorning.setText("/");
		} else {
			holder.tvMorning.setText(""+morningTimes);
		}
		if (nooningTimes == 0) {
			holder.tvNooning.setText("/");
		} else {
			holder.tvNooning.setText(""+nooningTimes);
		}
		if (eveningTimes == 0) {
			holder.tvEvening.setText("/");
		} else {
			holder.tvEvening.setText(""+eveningTimes);
		}
		if (allDayTimes == 0) {
			holder.tvAll.setText("/");
		} else {
			holder.tvAll.setText(""+allDayTimes);
		}
		return convertView;
	}
	class Holder{
		TextView tvDate,tvMorning,tvNooning,tvEvening,tvAll;
	}

}
