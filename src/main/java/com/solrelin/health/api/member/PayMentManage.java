/*
 * Wraps the payment and card endpoints. Each public method checks its arguments, builds a query
 * map or JSON body, calls httpGet or httpPost from Base, and turns the reply into a Result with
 * getResult. On success, most methods move the reply's "data" part into a model object, set it as
 * the Result's data and then clear the Result's JSON object, so callers read only the parsed data.
 * A null return stands for a missing argument, a reply getResult could not turn into a Result, or
 * a "data" field of the wrong shape.
 */
package com.solrelin.health.api.member;

import android.content.Context;

import com.google.gson.Gson;
import com.solrelin.health.model.Bank;
import com.solrelin.health.model.PayMent;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMentManage extends Base {
    public PayMentManage(Context context) {
        super(context);
    }
    /**
     * The order id goes out as a query parameter. On success the "data" object is mapped by Gson
     * onto a PayMent.
     */
    public Result getTotalMoneyAndBalance(String orderId){
        if(orderId == null ){
            return null;
        }
        Map<String, String> map = new HashMap<>();
        map.put("orderId",orderId);
        String json = httpGet("/api/oprt/order/totalPrice/",map);
        Result r = getResult(json,true);
        if(r == null){
            return null;
        }
        // Stays null when the reply is not a success, so callers must check isSucc before they use
        // getData.
        PayMent p = null;
        if(r.isSucc()){
            try {
                JSONObject job = r.getJsonObject().getJSONObject("data");
                Gson gs = new Gson();
                p = gs.fromJson(job.toString(),PayMent.class);
            } catch (JSONException e) {
                // A missing or non-object "data" makes the whole call return null instead of a
                // Result.
                return null;
            }
        }
        r.setData(p);
        r.setJsonObject(null);
        return r;
    }
    /**
     * Posts orderId and payType, and passes r on to httpPost. The type of "data" read on success
     * depends on payType. For 2 it is an object whose JSON text is stored. For 3 nothing is read.
     * Any other value reads "data" as a string. In every branch the caller's pay object, with
     * payInfo set when read, becomes the Result's data.
     */
    public Result payOrder(PayMent pay,Result r){
        if(pay == null ){//没有传商品的订单号    或者    没有传回调函数
            return null;
        }
        if(r == null ){//没有传商品的订单号    或者    没有传回调函数
            return null;
        }

        JSONObject jo = new JSONObject();
        String orderId = pay.getOrderId();
        // payType is read once here because both the request body and the reply parsing below
        // branch on it.
        int payType = pay.getpayType();
        try {
            jo.put("orderId", orderId);
            jo.put("payType", payType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json  = httpPost("/api/oprt/order/pay", jo.toString(), r);

        Result rs = getResult(json,true);
        if(rs == null){
            // With payType 3 the reply is not parsed, so pay goes back with whatever payInfo it
            // already held.
            return null;
        }else if(payType ==3){
            // pay type 3 returns no pay info
        }else {
            if(rs.isSucc()){
                try {
                    String pay_info = null;
                    if(payType ==2){
                        JSONObject job2 = rs.getJsonObject().getJSONObject("data");
                         pay_info = job2.toString();
                    }else{
                        pay_info = rs.getJsonObject().getString("data");
                    }

                    pay.setPayInfo(pay_info);
                } catch (JSONException e) {
                    // If "data" does not have the type the payType branch expects, the call
                    // returns null rather than a Result.
                    return null;
                }
            }
        }
        rs.setData(pay);
        rs.setJsonObject(null);
        return rs;
    }
    /**
     * Follows the same flow as payOrder, but the branch is chosen by pay.getDetail(). For "1",
     * "data" is read as a string. For any other value it is read as an object and its JSON text is
     * stored as payInfo. detail must be non-null, since equals is called on it.
     */
    public Result recharge(PayMent pay,Result r){
        if(pay == null ){//没有传商品的订单号    或者    没有传回调函数
            return null;
        }
        if(r == null ){//没有传商品的订单号    或者    没有传回调函数
            return null;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("num",pay.getNum());
            jo.put("money", pay.getMoney());
            jo.put("detail",pay.getDetail());
            jo.put("memo",pay.getMemo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json  = httpPost("/api/customer/card/recharge", jo.toString(), r);
        Result rs = getResult(json,true);
        if(rs == null){
            return null;
        }
        if(rs.isSucc()){
            if(pay.getDetail().equals("1")) {
                String pay_info = null;
                try {
                    pay_info = rs.getJsonObject().getString("data");
                    pay.setPayInfo(pay_info);
                } catch (JSONException e) {
                    return null;
                }
            }else{
                try {
                    JSONObject job2 = rs.getJsonObject().getJSONObject("data");
                    String pay_info = job2.toString();
                    pay.setPayInfo(pay_info);
                } catch (JSONException e) {
                    return null;
                }
            }
        }
        rs.setData(pay);
        rs.setJsonObject(null);
        return rs;
    }
    /**
     * Posts the withdrawal fields and hands back getResult's Result unchanged, with no data parsed
     * from the reply.
     */
    public Result askForCardCash(Bank bank,Result r){
        if(bank==null && r==null){
            return null;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("num", bank.getNum());
            jo.put("money", bank.getMoney());
            jo.put("bank", bank.getBank());
            jo.put("bankCard", bank.getBankCard());
            jo.put("captcha", bank.getCaptcha());
            jo.put("memo", bank.getMemo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = httpPost("/api/customer/card/cash",jo.toString(),r);
        Result rs = getResult(str);
        return rs;
    }
    /**
     * Posts with no body. Each element of the "data" array becomes a Transaction. The opt getters
     * give "" or 0 for a missing key. Unlike the other methods, this one keeps the Result's JSON
     * object.
     */
    public Result getCardList(Result r){
        if(r == null ){//没有传回调函数
            return null;
        }
        String str = httpPost("/api/customer/card/list", null, r);
        Result rs = getResult(str, true);
        if(rs == null){
            return null;
        }
        List<Transaction> list = new ArrayList<>();
        if(rs.isSucc()){//判断是否成功返回了list
            try {
                JSONArray ja = rs.getJsonObject().getJSONArray("data");
                for(int i=0; ja != null && i<ja.length(); ++i){
                    JSONObject jtemp = ja.getJSONObject(i);
                    Transaction temp = new Transaction();
                    temp.setMoney(jtemp.optString("money"));
                    temp.setTime(jtemp.optLong("time"));
                    temp.setType(jtemp.optInt("type"));
                    temp.setStatus(jtemp.optInt("status"));
                    list.add(temp);
                }
            } catch (JSONException e) {
                // A missing or non-array "data", or any element that is not an object, makes the
                // whole list come back as null.
                return null;
            }
        }
        rs.setData(list);
        return rs;
    }
}
