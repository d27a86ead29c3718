/*
 * Handles the upload response. Status "00" passes the uploaded records to
 * AuthManager.onUploadSuccess. Every other outcome (a different status, an unparsable body or a
 * transport failure) is logged and clears SN_MainHandler.isUploadBusy.
 */
package com.dortano.auth;

import com.lidroid.sn.exception.HttpException;
import com.lidroid.sn.http.ResponseInfo;
import com.lidroid.sn.http.callback.RequestCallBack;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.dortano.handler.SN_MainHandler;
import com.dortano.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

@NBSInstrumented
final class UploadCallback extends RequestCallBack<String> {
    /**
     * The same list reference that uploadGlucoseData sent, kept as a raw ArrayList so one callback
     * class serves both record types.
     */
    final ArrayList records;

    UploadCallback(final ArrayList records) {
        this.records = records;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        LogUtil.log("AuthenticateUtils", "responseInfo.result:[" + responseInfo.result + "]");
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(responseInfo.result);
            if ("00".equals(jsonObject.getString("statusCode"))) {
                // The busy flag is not touched on this path; in this class only the failure paths
                // reset it.
                AuthManager.onUploadSuccess(records);
            } else {
                SN_MainHandler.isUploadBusy = false;
            }
        } catch (Exception e) {
            LogUtil.log("AuthenticateUtils", "error" + e);
            SN_MainHandler.isUploadBusy = false;
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        LogUtil.log("AuthenticateUtils", "error" + s);
        SN_MainHandler.isUploadBusy = false;
    }
}
