/*
 * Feeds the inherited chart view mXtcv for one reading slot. loadArrangeData passes it the type-1
 * ranges from arrangeData, loadData passes the datas entries whose getJcsjd() is 3, and initData
 * sets its x values and type and redraws it. Both lists are cleared at the start of each call, so
 * a call replaces what the previous one built.
 */
package com.solrelin.health.view.fragment;

import com.solrelin.health.model.XueTang;
import com.solrelin.health.model.XueTangArrangeEntity;
import com.solrelin.health.model.XueTangDataEntity;
import com.solrelin.health.model.XueTangTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class FourthFragment extends NewBaseFragment {

	public ArrayList<XueTangArrangeEntity.Data> argData = new ArrayList<XueTangArrangeEntity.Data>();
	private List<XueTangTypeEntity.XTypeData> data = new ArrayList<XueTangTypeEntity.XTypeData>();
	
	/**
	 * Entries of other types are skipped. A null or empty arrangeData gives one default type-1
	 * range from 4.4 to 6.7, but entries with no type 1 leave argData empty and mXtcv untouched.
	 */
	@Override
	protected void loadArrangeData() {
		argData.clear();
		if (arrangeData != null && arrangeData.size() > 0) {
			for (XueTang dataBean : arrangeData) {
				XueTangArrangeEntity.Data entity = new XueTangArrangeEntity.Data();
				if(dataBean.getType()==1){
					entity.type = dataBean.getType();
					entity.start = dataBean.getStart();
					entity.end = dataBean.getEnd();
					argData.add(entity);
				}
			}
		}else
		{
			XueTangArrangeEntity.Data entity = new XueTangArrangeEntity.Data();
			entity.type = 1;
			entity.start = 4.4f;
			entity.end = 6.7f;
			argData.add(entity);
		}
		if(argData != null && argData.size()>0)	{
			mXtcv.setArrangeData(argData);
		}
	}

	/**
	 * mXtcv gets the list and is redrawn only when at least one entry has getJcsjd() equal to 3;
	 * otherwise this call leaves it as it was.
	 */
	@Override
	protected void loadData() {
		data.clear();
		if (datas != null && datas.size() > 0) {
			for (XueTangDataEntity.DataBean dataBean : datas) {
				XueTangTypeEntity.XTypeData entity = new XueTangTypeEntity.XTypeData();
				if(dataBean.getJcsjd()==3)
				{
					entity.setDate(dataBean.getDate());
					entity.setData(dataBean.getData());
					data.add(entity);
				}
			}
		}
		if(data != null && data.size()>0){
			mXtcv.setDataList(data);
			mXtcv.invalidate();
		}
	}

	@Override
	protected void initData() {
		mXtcv.setXdata(xDatas);
		mXtcv.setType(type);
		mXtcv.invalidate();
	}
	
}
