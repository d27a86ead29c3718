/*
 * Builds and sends two signed POST requests. authenticate registers the device, and its response
 * goes to AuthCallback, which stores the token. uploadGlucoseData sends glucose readings encrypted
 * with the stored session key, and its response goes to UploadCallback. Both requests carry the
 * same three headers and a timestamp, a 16-character random string, the access key and the phone
 * id, signed with the secret key. The upload reads its access token and session key from
 * AuthManager.getTokenInfo, not from the authenticate response.
 */
package com.dortano.auth;

import com.lidroid.sn.HttpUtils;
import com.lidroid.sn.http.RequestParams;
import com.lidroid.sn.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.dortano.config.AppConfig;
import com.dortano.config.DeviceInfo;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.utils.CryptoUtils;
import com.dortano.utils.LogUtil;
import com.dortano.utils.SignUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络操作工具类
 */
@NBSInstrumented
public class AuthenticateUtils {
    /**
     * resultCode is passed unchanged to AuthCallback, which notifies it only after a successful
     * save; null skips the notification.
     */
    public static void authenticate(Integer resultCode) {
        HttpUtils utils = new HttpUtils();
        RequestParams requestParams = new RequestParams();

        long timeStamp = System.currentTimeMillis();
        // The random string is built from the same timestamp that is sent in the body and included
        // in the signature.
        String s = SignUtils.getRandomString(timeStamp, 16);
        requestParams.addHeader("Content-Type", "text/json");
        requestParams.addHeader("X-Zc-Major-Domain", "dortano");
        requestParams.addHeader("X-Zc-Access-Mode", "1");

        //sign
        String accessToken = DeviceInfo.getDevice().getAddress().replace(":", "");
        // This sign string takes six arguments, while the one in uploadGlucoseData takes five
        // without the device id, so the two are built differently.
        String sign = SignUtils.getSignString(timeStamp + "", s, accessToken, "", AppConfig.accessKey, SN_MainHandler.IMEI);

        JSONObject j = new JSONObject();
        try {
            j.put("timeStamp", timeStamp + "");
            j.put("randomNumber", s);
            j.put("deviceId", accessToken);
            j.put("deviceType", "1");
            j.put("accessKey", AppConfig.accessKey);
            j.put("phoneId", SN_MainHandler.IMEI);
            // The body carries only the signature; the secret key goes into SignUtils.sign
            // together with the sign string.
            j.put("signature", SignUtils.sign(AppConfig.secretKey, sign));
            StringEntity stringEntity = new StringEntity(NBSJSONObjectInstrumentation.toString(j), "UTF-8");
            requestParams.setBodyEntity(stringEntity);
            LogUtil.log("AuthenticateUtils", NBSJSONObjectInstrumentation.toString(j));
        } catch (Exception e) {
            // If building the body fails, the exception is only printed and the request below is
            // still sent without a body.
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, AppConfig.getAuthUrl(), requestParams, new AuthCallback(resultCode));
    }

    /**
     * Generic so it accepts either BloodSugarData or GlucoseRecord lists; encryptGlucoseData
     * chooses the branch from the first element.
     */
    public static <T> void uploadGlucoseData(final ArrayList<T> records) {
        HttpUtils utils = new HttpUtils();
        RequestParams requestParams = new RequestParams();

        long timeStamp = System.currentTimeMillis();
        String s = SignUtils.getRandomString(timeStamp, 16);

        requestParams.addHeader("Content-Type", "text/json");
        requestParams.addHeader("X-Zc-Major-Domain", "dortano");
        requestParams.addHeader("X-Zc-Access-Mode", "1");

        try {
            JSONObject mainJSON = new JSONObject();

            JSONObject j = new JSONObject();
            j.put("timeStamp", timeStamp + "");
            j.put("randomNumber", s);
            j.put("accessKey", AppConfig.accessKey);
            j.put("phoneId", SN_MainHandler.IMEI);

            // Index 0 of the token info is sent as accessToken; index 1 is used as the session key
            // in encryptGlucoseData.
            String accessToken = AuthManager.getTokenInfo()[0];
            j.put("accessToken", accessToken);
            //sign
            String sign = SignUtils.getSignString(timeStamp + "", s, accessToken, AppConfig.accessKey, SN_MainHandler.IMEI);
            j.put("signature", SignUtils.sign(AppConfig.secretKey, sign));

            mainJSON.put("head", j);
            // The body has three parts: the signed head, a fixed reservedCode and the encrypted
            // readings as msgData.
            mainJSON.put("reservedCode", "00");

            String encrypt = encryptGlucoseData(records);
            // If encryption failed, encrypt is null, and org.json's put removes msgData instead of
            // storing a null.
            mainJSON.put("msgData", encrypt);
            StringEntity stringEntity = new StringEntity(NBSJSONObjectInstrumentation.toString(mainJSON), "UTF-8");
            requestParams.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same list goes to UploadCallback, so a successful response is applied to exactly
        // these records.
        utils.send(HttpRequest.HttpMethod.POST, AppConfig.getUploadUrl(), requestParams, new UploadCallback(records));
    }

    /**
     * Serialises the readings to JSON and encrypts that text with the session key; returns null
     * when JSON building or encryption fails.
     */
    private static <T> String encryptGlucoseData(final ArrayList<T> records) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("glucoseDataCount", records.size() + "");

            JSONArray jsonArray = new JSONArray();
            // The first element decides the cast for the whole list. An empty list throws
            // IndexOutOfBoundsException here, and later elements of another type throw
            // ClassCastException. Neither is a JSONException, so both reach uploadGlucoseData's
            // catch, which leaves the request without a body.
            if (records.get(0) instanceof BloodSugarData) {
                for (int i = 0; i < records.size(); i++) {
                    JSONObject j = new JSONObject();
                    BloodSugarData temp = (BloodSugarData) records.get(i);

                    j.put("deviceId", DeviceInfo.getDevice().getAddress().replace(":", ""));
                    j.put("unit", "1");
                    float value = temp.getBloodSugarValue();
                    // The ".00" pattern always gives two decimals and no integer digit below one:
                    // 5.6 becomes "5.60" and 0.5 becomes ".50".
                    DecimalFormat df1 = new DecimalFormat(".00");
                    j.put("result", df1.format(value));
                    j.put("deviceType", "1");
                    j.put("foodStatus", "1");
                    // getTime() is divided by 1000 with integer truncation, so 12345 gives "12".
                    j.put("testTime", temp.getCreatTime().getTime() / 1000 + "");
                    j.put("isHistoricalData", temp.getIsHistory());
                    jsonArray.put(i, j);
                }
            } else {
                for (int i = 0; i < records.size(); i++) {
                    GlucoseRecord temp = (GlucoseRecord) records.get(i);
                    JSONObject j = new JSONObject();

                    j.put("deviceId", temp.getDeviceAddress().replace(":", ""));
                    j.put("unit", "1");
                    DecimalFormat df1 = new DecimalFormat(".00");
                    // getResult is parsed with Double.valueOf, so a non-numeric result throws
                    // NumberFormatException, which also gets past the JSONException catch.
                    j.put("result", df1.format(Double.valueOf(temp.getResult())));
                    j.put("deviceType", "1");
                    j.put("foodStatus", "1");
                    j.put("testTime", temp.getTestTime().getTime() / 1000 + "");
                    j.put("isHistoricalData", temp.getIsHistory());
                    jsonArray.put(i, j);
                }
            }
            jsonObject.put("glucoseDatas", jsonArray);

            String s = !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject);
            String sessionKey = AuthManager.getTokenInfo()[1];
            String encryptDGKey = null;
            try {
                // Encryption errors are caught here, so they only leave encryptDGKey null and the
                // method returns null.
                encryptDGKey = CryptoUtils.encrypt(s, sessionKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = encryptDGKey;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
