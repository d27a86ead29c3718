/*
 * Starts a WeChat payment from a JSON string of signed order fields and reports its outcome to an
 * optional listener. pay builds a PayReq, stores the listener in a static map keyed by its
 * toString() value, and sends the request, reporting local failures at once. payResult later takes
 * the extData returned with the response, removes the matching listener and calls it with a
 * message for the code.
 */
package com.bridarix.util;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 微信支付helper类
 */
@NBSInstrumented
public class WXPayUtil {

    /**
     * Shared by pay and payResult. Two pending payments with the same listener share one key, so
     * the later put replaces the earlier entry.
     */
    private static HashMap<String, WXPayListener> listeners = new HashMap<>();

    /**
     * @param payinfo  {"appid","partnerid","prepayid","noncestr","timestamp","package","sign"}
     */
    public static void pay(Context context, String payinfo, WXPayListener listener) {

        // Without the client, no request is built and the listener, if any, gets -3 at once.
        if (!PubUtil.checkApkExist(context, "com.tencent.mm")) {
            if (listener != null) {
                listener.result(-3, "微信客户端未安装");
            }
        } else {

            try {
                // A missing key makes getString throw JSONException, which the catch below reports
                // as -500.
                JSONObject info = NBSJSONObjectInstrumentation.init(payinfo);
                PayReq request = new PayReq();
                request.appId = info.getString("appid");
                request.partnerId = info.getString("partnerid");
                request.prepayId = info.getString("prepayid");
                request.nonceStr = info.getString("noncestr");
                request.timeStamp = info.getString("timestamp");
                request.packageValue = info.getString("package");
                request.sign = info.getString("sign");
                // extData carries the listener key so payResult can find it again
                if (listener != null) {
                    request.extData = listener.toString();
                    listeners.put(listener.toString(), listener);
                }

                IWXAPI api = WXAPIFactory.createWXAPI(context, null);
                api.registerApp(request.appId);
                // A false return means the request was not handed over, and it is reported as -500
                // right away.
                boolean result = api.sendReq(request);

                if (!result) {
                    if (listener != null) {
                        listener.result(-500, "支付失败");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                if (listener != null) {
                    listener.result(-500, "支付失败");
                }

            }
        }
    }

    public static void payResult(String extData, int errcode) {

        // An unknown or null extData finds nothing and calls nothing. Removing the entry first
        // means each stored listener is called at most once.
        WXPayListener listener = listeners.get(extData);
        if (listener != null) {
            listeners.remove(extData);
            if (errcode == 0) {
                listener.result(errcode, "支付成功");
            } else if (-2 == errcode) {
                listener.result(errcode, "支付取消");
            } else if (-3 == errcode) {
                listener.result(errcode, "微信客户端未安装");
            } else {
                listener.result(errcode, "支付失败");
            }
        }
    }


    /**
     * Codes reaching result: 0 success, -2 cancelled, -3 client missing, -500 local failure; any
     * other code from the response is passed through with the failure message.
     */
    public interface WXPayListener {

        void result(int errcode, String msg);

    }
}
