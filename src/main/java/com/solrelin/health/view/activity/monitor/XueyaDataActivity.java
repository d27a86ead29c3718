/*
 * Requests the blood-pressure readings kept on the server once, when the screen is created. When
 * the matching answer arrives, they are shown in lv_xy_data through XueyaAdapter. Any other
 * request type goes to the base class in both the fetch and the process step.
 */
package com.solrelin.health.view.activity.monitor;

import android.os.Bundle;
import android.widget.ListView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Xueya;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.WYBaseActivity;
import com.solrelin.health.view.adapter.XueyaAdapter;

import java.util.List;

/**
 * 血压记录: the readings the server keeps (getListXy).
 */
public class XueyaDataActivity extends WYBaseActivity {
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xueya_data);
        initActionBar("血压记录", -1);
        lv = findViewById(R.id.lv_xy_data);
        doConnection(Constant.DATA_LIST_XY_TYPE);
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        if (((Result) param).getType() == Constant.DATA_LIST_XY_TYPE) {
            return new ProductManage(ct).getListXy();
        }
        return super.doFetchData(param);
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        if (result.getType() == Constant.DATA_LIST_XY_TYPE) {
            // The payload is cast unchecked to a list of Xueya and handed to the adapter
            // unchanged.
            lv.setAdapter(new XueyaAdapter(ct, (List<Xueya>) result.getData()));
        }
    }
}
