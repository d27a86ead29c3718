package com.solrelin.health.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbetor.pw.R;
import com.solrelin.health.model.XueTang;
import com.solrelin.health.model.XueTangDataEntity;
import com.solrelin.health.view.widget.XueTangChartView;

import java.util.List;

/**
 * One page of the blood-sugar chart. The chart screen hands every page the same readings, ranges,
 * x-axis labels and span; each page puts its own period's readings and range on its chart.
 */
public abstract class NewBaseFragment extends Fragment {
	protected List<XueTangDataEntity.DataBean> datas;
	protected List<XueTang> arrangeData;
	protected List<String> xDatas;
	protected int type;
	protected XueTangChartView mXtcv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_one, container, false);
		mXtcv = view.findViewById(R.id.xtcv);
		refresh();
		return view;
	}

	public void setData(List<XueTangDataEntity.DataBean> datas, List<XueTang> arrangeData, List<String> xDatas, int type) {
		this.datas = datas;
		this.arrangeData = arrangeData;
		this.xDatas = xDatas;
		this.type = type;
		if (mXtcv != null) {
			refresh();
		}
	}

	private void refresh() {
		initData();
		loadArrangeData();
		loadData();
	}

	protected abstract void initData();

	protected abstract void loadArrangeData();

	protected abstract void loadData();
}
