/*
 * Shows blood-pressure readings from one of two sources: the local store via
 * CommonUtil.getXueyaList, or the server via getListXy. The cloud flag, set by the tab clicks,
 * chooses between them. Readings are matched between the two sources only by their getXyJcsjStamp
 * value. The upload sends each local reading whose stamp the server list lacks, and the download
 * saves each server reading whose stamp the local list lacks. The download works on the last
 * server list shown, so the cloud tab must have loaded first.
 */
package com.solrelin.health.view.activity.monitor;

import android.view.View;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Xueya;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.BaseHisActivity;
import com.solrelin.health.view.adapter.XueyaAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 血压历史: the local tab lists the xueya table, the cloud tab getListXy. The label uploads the
 * local readings the cloud lacks (上传云端) or keeps the cloud's readings locally (下载本地).
 */
public class XueyaHisActivity extends BaseHisActivity {
    /**
     * True while the cloud tab is chosen. loadData, refresh, the upload label and the list answer
     * all branch on it.
     */
    private boolean cloud;
    /** The list the cloud tab shows; null until it has come. */
    private List<Xueya> cloudList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_monitoring_his_xueya);
        initActionBar("血压历史", -1);
        super.initView();
        tvUpload.setOnClickListener(this);
    }

    /**
     * Duplicate stamps collapse into one entry; only membership is checked.
     */
    private static Set<Long> times(List<Xueya> list) {
        Set<Long> set = new HashSet<>();
        for (Xueya xy : list) {
            set.add(xy.getXyJcsjStamp());
        }
        return set;
    }

    @Override
    protected void loadData() {
        // On the cloud tab nothing is loaded here; the list comes from refresh's request.
        if (!cloud) {
            lv.setAdapter(new XueyaAdapter(ct, CommonUtil.getXueyaList(ct)));
        }
    }

    @Override
    protected void refresh() {
        if (cloud) {
            // Dropping the old list stops a download from using it while the new one is on its
            // way.
            cloudList = null;
            doConnection(Constant.DATA_LIST_XY_TYPE);
        } else {
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_loc || v.getId() == R.id.tv_cloud) {
            // The tab flag changes before super.onClick runs.
            cloud = v.getId() == R.id.tv_cloud;
        } else if (v.getId() == R.id.tv_upload) {
            if (!cloud) {
                // the cloud's list first: the upload sends only what it lacks
                doConnection(Constant.DATA_ADD_XY_TYPE);
            } else if (cloudList != null) {
                // With no server list yet, the click does nothing.
                download(cloudList);
            }
        }
        super.onClick(v);
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        ProductManage pm = new ProductManage(ct);
        switch (result.getType()) {
            case Constant.DATA_LIST_XY_TYPE:
                return pm.getListXy();
            case Constant.DATA_ADD_XY_TYPE:
                // The cloud list is fetched inside the same request, so the comparison uses the
                // server's current state. A null or failed answer is returned as it is, and
                // nothing is sent.
                Result list = pm.getListXy();
                if (list == null || !list.isSucc()) {
                    return list;
                }
                Set<Long> sent = times((List<Xueya>) list.getData());
                int n = 0;
                for (Xueya xy : CommonUtil.getXueyaList(ct)) {
                    if (!sent.contains(xy.getXyJcsjStamp())) {
                        Result r = pm.addXy(xy);
                        // The upload stops at the first failed add and returns that result.
                        // Readings sent before it stay sent, and their count is not reported.
                        if (r == null || !r.isSucc()) {
                            return r;
                        }
                        n++;
                    }
                }
                // The list Result is reused as the success answer, with its data replaced by the
                // number sent. For example, server stamps {A, B} and local stamps {A, C, D} send C
                // and D, so data is 2 and the toast reads "已上传2条".
                list.setData(n);
                return list;
            default:
                return super.doFetchData(param);
        }
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.DATA_LIST_XY_TYPE:
                // A list that arrives after the user went back to the local tab is dropped, and
                // cloudList stays as it was.
                if (cloud) {
                    cloudList = (List<Xueya>) result.getData();
                    lv.setAdapter(new XueyaAdapter(ct, cloudList));
                }
                break;
            case Constant.DATA_ADD_XY_TYPE:
                CommonUtil.makeCustomToast(ct, "已上传" + result.getData() + "条");
                break;
            default:
                break;
        }
    }

    private void download(List<Xueya> list) {
        // The local stamps are read once before the loop, so the server list is compared against
        // the store as it was at the click.
        Set<Long> kept = times(CommonUtil.getXueyaList(ct));
        int n = 0;
        for (Xueya xy : list) {
            if (!kept.contains(xy.getXyJcsjStamp())) {
                CommonUtil.saveXueya(ct, xy);
                n++;
            }
        }
        CommonUtil.makeCustomToast(ct, "已下载" + n + "条到本地");
    }
}
