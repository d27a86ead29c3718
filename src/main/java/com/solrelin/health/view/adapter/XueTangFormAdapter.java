/*
 * Binds XueTangFormEntity records as table rows: each row shows a formatted date and seven cells.
 * Each reading in the record's XtData list fills the cell picked by its getJcsjd index, 0 to 6.
 * The reading's status picks the cell's text color, and a click on a filled cell opens
 * XuetangDetailActivity through ActivitySwitcher with that reading's id. Cells are reset on every
 * bind because row views are reused.
 */
package com.solrelin.health.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.bridarix.util.TextUtil;
import com.selbetor.pw.R;
import com.solrelin.health.model.XueTangFormEntity;
import com.solrelin.health.util.ActivitySwitcher;
import com.solrelin.health.view.activity.xuetang.XuetangDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 血糖详情表格数据
 */
public class XueTangFormAdapter extends BaseAdapter {

	private Context context;
	private List<XueTangFormEntity> datas;

	public XueTangFormAdapter(Context context, List<XueTangFormEntity> datas) {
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
		final HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_xuetang_form, null);
			holderView.tvDate = convertView
					.findViewById(R.id.tv_date);
			holderView.tv1 = convertView.findViewById(R.id.tv_1);
			holderView.tv2 = convertView.findViewById(R.id.tv_2);
			holderView.tv3 = convertView.findViewById(R.id.tv_3);
			holderView.tv4 = convertView.findViewById(R.id.tv_4);
			holderView.tv5 = convertView.findViewById(R.id.tv_5);
			holderView.tv6 = convertView.findViewById(R.id.tv_6);
			holderView.tv7 = convertView.findViewById(R.id.tv_7);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		XueTangFormEntity xueTangFormEntity = datas.get(position);
		List<XueTangFormEntity.XtData> xtData = xueTangFormEntity.getXtData();
		// getDate is taken as epoch milliseconds and shown as year/month/day with slashes, without
		// the time of day.
		long dateLong = xueTangFormEntity.getDate();
		Date date = new Date(dateLong);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String time = sdf.format(date);
		holderView.tvDate.setText(time);
		// All seven cells are blanked first because a reused row still holds the previous record's
		// readings. Text color is not reset here, but an empty cell shows no text.
		holderView.tv1.setText("");
		holderView.tv2.setText("");
		holderView.tv3.setText("");
		holderView.tv4.setText("");
		holderView.tv5.setText("");
		holderView.tv6.setText("");
		holderView.tv7.setText("");
		// Readings are applied in list order, so when two share an index the later one's value,
		// color and id win. An index outside 0 to 6 is skipped.
		for (int i = 0; i < xtData.size(); i++) {
			int jcsjd = xtData.get(i).getJcsjd();
			int status = xtData.get(i).getStatus();
			// The float becomes text through string concatenation, so 5.6f shows as 5.6 and 7f as
			// 7.0.
			float data = xtData.get(i).getData();
			String id = xtData.get(i).getId();
			if (jcsjd == 0) {
				holderView.tv1.setText(data + "");
				// Status 0, 1 and 2 each set one of three colors. Any other status keeps the color
				// the cell already had.
				if (status == 0) {
					holderView.tv1.setTextColor(Color.parseColor("#767676"));
				} else if (status == 1) {
					holderView.tv1.setTextColor(Color.parseColor("#FFCC00"));
				} else if (status == 2) {
					holderView.tv1.setTextColor(Color.parseColor("#FF0000"));
				}
				// Setting the listener on each bind replaces the one from an earlier row, so a
				// click uses this reading's id.
				gotoNextActivity(holderView.tv1, id);
			} else if (jcsjd == 1) {
				holderView.tv2.setText(data + "");
				if (status == 0) {
					holderView.tv2.setTextColor(Color.parseColor("#767676"));
				} else if (status == 1) {
					holderView.tv2.setTextColor(Color.parseColor("#FFCC00"));
				} else if (status == 2) {
					holderView.tv2.setTextColor(Color.parseColor("#FF0000"));
				}
				gotoNextActivity(holderView.tv2, id);
			} else if (jcsjd == 2) {
				holderView.tv3.setText(data + "");
				if (status == 0) {
					holderView.tv3.setTextColor(Color.parseColor("#767676"));
				} else if (status == 1) {
					holderView.tv3.setTextColor(Color.parseColor("#FFCC00"));
				} else if (status == 2) {
					holderView.tv3.setTextColor(Color.parseColor("#FF0000"));
				}
				gotoNextActivity(holderView.tv3, id);
			} else if (jcsjd == 3) {
				holderView.tv4.setText(data + "");
				if (status == 0) {
					holderView.tv4.setTextColor(Color.parseColor("#767676"));
				} else if (status == 1) {
					holderView.tv4.setTextColor(Color.parseColor("#FFCC00"));
				} else if (status == 2) {
					holderView.tv4.setTextColor(Color.parseColor("#FF0000"));
				}
				gotoNextActivity(holderView.tv4, id);
			} else if (jcsjd == 4) {
				holderView.tv5.setText(data + "");
				if (status == 0) {
					holderView.tv5.setTextColor(Color.parseColor("#767676"));
				} else if (status == 1) {
					holderView.tv5.setTextColor(Color.parseColor("#FFCC00"));
				} else if (status == 2) {
					holderView.tv5.setTextColor(Color.parseColor("#FF0000"));
				}
				gotoNextActivity(holderView.tv5, id);
			} else if (jcsjd == 5) {
				holderView.tv6.setText(data + "");
				if (status == 0) {
					holderView.tv6.setTextColor(Color.parseColor("#767676"));
				} else if (status == 1) {
					holderView.tv6.setTextColor(Color.parseColor("#FFCC00"));
				} else if (status == 2) {
					holderView.tv6.setTextColor(Color.parseColor("#FF0000"));
				}
				gotoNextActivity(holderView.tv6, id);
			} else if (jcsjd == 6) {
				holderView.tv7.setText(data + "");
				if (status == 0) {
					holderView.tv7.setTextColor(Color.parseColor("#767676"));
				} else if (status == 1) {
					holderView.tv7.setTextColor(Color.parseColor("#FFCC00"));
				} else if (status == 2) {
					holderView.tv7.setTextColor(Color.parseColor("#FF0000"));
				}
				gotoNextActivity(holderView.tv7, id);
			}
		}
		return convertView;
	}

	/**
	 * Attaches a listener that opens XuetangDetailActivity for the given reading id. The cell text
	 * is checked when the click happens, not when the listener is attached. A cell blanked on
	 * rebind keeps its old listener, but the listener does nothing while the text is empty.
	 */
	private void gotoNextActivity(final TextView tv, final String id) {
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// The text is trimmed before the emptiness check, so a cell holding only spaces
				// also does nothing.
				if (!TextUtil.isEmpty(tv.getText().toString().trim())) {
					ActivitySwitcher.getINSTANCE().gotoActivity(context,
							XuetangDetailActivity.class, id);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/**
	 * Cell references are looked up once per inflated row and reused through the view tag; tv1 to
	 * tv7 match indexes 0 to 6.
	 */
	class HolderView {
		TextView tvDate, tv1, tv2, tv3, tv4, tv5, tv6, tv7;
	}

}
