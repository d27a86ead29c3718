package com.solrelin.health.view.activity.newTemp;

import android.os.Bundle;

import com.selbetor.pw.R;
import com.solrelin.health.model.Result;

/**
 * 胎心监护 (activity_tx_jianhu).
 */
public class TaixinJianhuActivity extends YMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tx_jianhu);
        initActionBar("胎心监护", -1);
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        return (Result) param;
    }
}
