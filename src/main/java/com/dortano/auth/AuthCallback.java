/*
 * Handles the authentication response. On status "00" it copies the access token, its expiry and
 * the session key into a new AuthToken and adds the current device address and BLE state. It then
 * saves the token through AuthManager and, if a result code was given, notifies it through
 * ReplyNotifier. A malformed body and a transport failure are each logged and reported with the
 * same two codes.
 */
package com.dortano.auth;

import com.lidroid.sn.exception.HttpException;
import com.lidroid.sn.http.ResponseInfo;
import com.lidroid.sn.http.callback.RequestCallBack;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.dortano.config.DeviceInfo;
import com.dortano.handler.ErrorReporter;
import com.dortano.handler.SN_MainHandler;
import com.dortano.notify.ReplyNotifier;
import com.dortano.utils.LogUtil;

import org.json.JSONObject;

@NBSInstrumented
final class AuthCallback extends RequestCallBack<String> {
    /**
     * May be null, in which case a successful save sends no reply notification.
     */
    final Integer resultCode;

    AuthCallback(final Integer resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            // 响应中包含 accessToken 和 sessionKey，不写入日志
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(responseInfo.result);
            // Any other status code is dropped silently: nothing is saved, notified or reported.
            if ("00".equals(jsonObject.getString("statusCode"))) {
                AuthToken bean = new AuthToken();
                bean.setAccessToken(jsonObject.getString("accessToken"));
                // Going through Long rejects a non-numeric expiry, whose NumberFormatException
                // lands in the catch, and normalises the stored text, so "0360" is stored as
                // "360".
                bean.setAccessTokenExpire(String.valueOf(Long.valueOf(jsonObject.getString("accessTokenExpire"))));
                bean.setSessionKey(jsonObject.getString("sessionKey"));
                bean.setDeviceAddress(DeviceInfo.getDevice().getAddress());
                bean.setBleState(SN_MainHandler.isBleState());
                AuthManager.saveToken(bean);
                if (resultCode != null) {
                    ReplyNotifier.notifyReply(resultCode);
                }
            }
        } catch (Exception e) {
            LogUtil.log("AuthenticateUtils", "error" + e);
            // Parse failures use the same two codes as onFailure, so ErrorReporter receives
            // identical values for both cases.
            ErrorReporter.report(8205, 16);
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        LogUtil.log("AuthenticateUtils", "error" + s);
        ErrorReporter.report(8205, 16);
    }
}
