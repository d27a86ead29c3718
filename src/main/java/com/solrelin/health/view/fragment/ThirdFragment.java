package com.solrelin.health.view.fragment;

import com.solrelin.health.model.XueTang;
import com.solrelin.health.model.XueTangArrangeEntity;
import com.solrelin.health.model.XueTangDataEntity;
import com.solrelin.health.model.XueTangTypeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart page for records whose jcsjd is 2, drawn against the type 0 reference range.
 */
public class ThirdFragment extends NewBaseFragment{
    public ArrayList<XueTangArrangeEntity.Data> argData = new ArrayList<>();
    private List<XueTangTypeEntity.XTypeData> data = new ArrayList<>();


    @Override
    protected void loadArrangeData() {
        argData.clear();
        // Only type 0 ranges are kept. With no ranges at all, a default of 3.3 to 5.3 is used
        // instead.
        if(arrangeData != null && arrangeData.size()>0 ){
            for(XueTang dataBean : arrangeData){
                XueTangArrangeEntity.Data entity = new XueTangArrangeEntity.Data();
                if(dataBean.getType() == 0){
                    entity.type = dataBean.getType(); //血糖类型（空腹或餐后）
                    entity.start = dataBean.getStart();
                    entity.end = dataBean.getEnd();
                    argData.add(entity);
                }
            }
        }else{
            XueTangArrangeEntity.Data entity = new XueTangArrangeEntity.Data();
            entity.type = 0; //血糖类型（空腹或餐后）
            entity.start = 3.3f;
            entity.end = 5.3f;
            argData.add(entity);
        }
        // If ranges exist but none is type 0, argData stays empty. The chart holds no ranges or
        // this same list, so it then draws no range.
        if(argData!=null && argData.size()>0)
        mXtcv.setArrangeData(argData);
    }

    @Override
    protected void loadData() {
        data.clear();
        if(datas != null && datas.size()>0) {
            for (XueTangDataEntity.DataBean dataBean : datas) {
                XueTangTypeEntity.XTypeData entity = new XueTangTypeEntity.XTypeData();
                if (dataBean.getJcsjd()== 2) {
                    entity.setDate(dataBean.getDate());
                    entity.setData(dataBean.getData());
                    data.add(entity);
                }
            }
        }
        // The chart holds this page's list, so the clear above already emptied it and initData
        // asked for a redraw: when no record matches, the chart shows no points.
        if(data!=null && data.size()>0) {
            mXtcv.setDataList(data);
            mXtcv.invalidate();
        }
    }

    @Override
    protected void initData() {
        mXtcv.setXdata(xDatas); // x轴上的坐标点
        mXtcv.setType(type);
        mXtcv.invalidate();
    }
}
