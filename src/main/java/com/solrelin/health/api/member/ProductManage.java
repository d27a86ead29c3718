/*
 * Sends health measurements to the server and reads them back. Add and check methods build a JSON
 * body or a query map from a model object. List and get methods turn the reply's "data" into model
 * objects, either field by field with the opt getters or all at once with Gson. Every call goes
 * through Base's httpGet or httpPost and then getResult. Readers use the two-argument getResult,
 * set the parsed data, and most then clear the JSON object, while add methods return getResult's
 * Result as is. In most readers a null return stands for a null argument, an unparsed reply or a
 * "data" of the wrong shape.
 */
package com.solrelin.health.api.member;

import android.content.Context;

import com.google.gson.Gson;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Health;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Taidong;
import com.solrelin.health.model.TdData;
import com.solrelin.health.model.Weight;
import com.solrelin.health.model.WeightGraph;
import com.solrelin.health.model.XueTang;
import com.solrelin.health.model.Xueya;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductManage extends Base {

    public ProductManage(Context context) {
        super(context);
    }

    /**
     * Posts with no body. Each "data" element becomes a Health with lastTest, times and type read
     * as strings. A JSONException here is only logged, so a partly filled list still comes back
     * and the JSON object is kept.
     */
    public Result getTimes(){
        String res = httpPost("/api/test/data/getTimes",null,null);
        Result rs = getResult(res, true);
        if(rs == null){
            return null;
        }
        List<Health> list = new ArrayList<>();
        if(rs.isSucc()){//判断是否成功返回了list
            try {
                JSONArray ja = rs.getJsonObject().getJSONArray("data");
                for(int i =0; ja != null && i<ja.length(); ++i){//遍历每一条数据
                    JSONObject every = ja.getJSONObject(i);
                    Health health = new Health();
                    health.setLastTest(every.optString("lastTest"));
                    health.setTimes(every.optString("times"));
                    health.setType(every.optString("type"));
                    list.add(health);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        rs.setData(list);
        return rs;
    }
    /**
     * Posts the pregestational weight and height. The reply is returned as getResult gives it,
     * without any data parsed.
     */
    public Result firstAdd(Weight weight){
        if(weight == null){
            return  null;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("pregestationalWeight", weight.getPregestationalWeight());
            jo.put("pregestationalHeight", weight.getPregestationalHeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = httpPost("/api/monitor/weight/first/add",jo.toString(),null);
        return getResult(json);
    }
    //校验体重测量
    public Result isWeightChecked(long testTime) {
        // testTime is sent as its decimal text, so 1500000000000 goes out as "1500000000000". A
        // Weight is parsed only when the reply is a success with result code "WEI_000001". A
        // success with any other code gives null data.
        Map<String,String> map = new HashMap<>();
        map.put("testDate", testTime+"");
        String json = httpGet("/api/monitor/weight/measure/check",map);
        Result r = getResult(json,true);
        if(r == null){
            return null;
        }
        Weight weight = null;
        if(r.isSucc()){
            try {
                if ("WEI_000001".equals(r.getResultCode())) {
                    JSONObject jo = r.getJsonObject().getJSONObject("data");
                    if (jo != null) {
                        Gson gs = new Gson();
                        weight = gs.fromJson(jo.toString(), Weight.class);
                    }
                }
            } catch (JSONException e) {
                return null;
            }
        }
        r.setData(weight);
        r.setJsonObject(null);
        return r;
    }
    //上传体重记录
    public Result addWeight(Weight weight) {
        if(weight == null){
            return  null;
        }
        // Sends testWeight and testDate. The reply is not parsed further.
        JSONObject jo = new JSONObject();
        try {
            jo.put("testWeight", weight.getWeight());
            jo.put("testDate", weight.getTestDate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json  = httpPost("/api/monitor/weight/add", jo.toString(), null);
        return getResult(json);
    }
    //测量数据曲线图
    public Result getWeightListGraph(){
        // A JSONException here is only logged, so the Result still comes back, with null data and
        // its JSON object cleared.
        String json = httpGet("/api/monitor/weight/list/graph",null);
        Result r = getResult(json,true);
        if(r == null){
            return null;
        }
        WeightGraph wG = null;
        if(r.isSucc()){
            try {
                JSONObject jo = r.getJsonObject().getJSONObject("data");
                if(jo != null){
                    Gson gs =new Gson();
                    wG = gs.fromJson(jo.toString(), WeightGraph.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        r.setData(wG);
        r.setJsonObject(null);
        return r;
    }
    //历史测量记录
    public Result getWeightList() {
        // Each "data" element becomes a Weight. A missing numeric key reads as 0 through optInt
        // and as NaN through optDouble.
        String json = httpGet("/api/monitor/weight/list",null);
        Result r = getResult(json,true);
        if(r == null){
            return null;
        }
        List<Weight> list = new ArrayList<>();
        if(r.isSucc()){
            try {
                JSONArray ja = r.getJsonObject().getJSONArray("data");
                for(int i=0; ja!= null && i<ja.length(); ++i){
                    Weight weight = new Weight();
                    JSONObject jo = ja.getJSONObject(i);
                    weight.setGestationalWeek(jo.optInt("gestationalWeek"));
                    weight.setTestDate(jo.optString("testDate"));
                    weight.setTestWeight(jo.optDouble("testWeight"));
                    weight.setHeigherVal(jo.optDouble("heigherVal"));
                    weight.setHeigherStatus(jo.optInt("heigherStatus"));

                    list.add(weight);
                }
            } catch (JSONException e) {
                return null;
            }
        }
        r.setData(list);
        r.setJsonObject(null);
        return r;
    }
    /**
     * cusId is read from WYSp with "" as the default. addTd and addXt use the inherited cusId
     * field instead.
     */
    public Result addXy(Xueya xy){
        if(xy == null){
            return null;
        }

        JSONObject jo = new JSONObject();
        try {
            jo.put("cusId",WYSp.getString("cusId",""));
            jo.put("xyJcsjStamp", xy.getXyJcsjStamp());//获取测量时的时间戳
            jo.put("xyGy", xy.getXyGy());//高压
            jo.put("xyDy", xy.getXyDy());//低压
            jo.put("xyMb", xy.getXyMb());//脉搏
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json  = httpPost("/api/test/data/add/xy", jo.toString(), null);

        Result r = getResult(json);
        if(r == null){
            return null;
        }
        return r;
    }
    public Result getListXy(){
        //{"pageNum":1,"pageSize":10000}，得到第一页的数据，每页显示多少条
        JSONObject jo = new JSONObject();
        try {
            jo.put("pageNum", 1);
            jo.put("pageSize", 10000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply does not reuse the request names: "dy", "gy", "mb" and "testTime" fill xyDy,
        // xyGy, xyMb and xyJcsjStamp.
        String json  = httpPost("/api/test/data/list/xy", jo.toString(), null);


        Result r = getResult(json, true);
        if(r == null){
            return null;
        }
        List<Xueya> list = new ArrayList<Xueya>();
        if(r.isSucc()){//判断是否成功返回了list
            try {
                JSONArray ja = r.getJsonObject().getJSONArray("data");
                for(int i =0; ja != null && i<ja.length(); ++i){//遍历每一条数据
                    JSONObject every = ja.getJSONObject(i);
                    Xueya xueya = new Xueya();
                    xueya.setDate(every.optString("date"));
                    xueya.setXyDy(every.optInt("dy"));
                    xueya.setXyGy(every.optInt("gy"));
                    xueya.setXyMb(every.optInt("mb"));
                    xueya.setXyJcsjStamp(every.optLong("testTime"));
                    list.add(xueya);
                }
            } catch (JSONException e) {
                return null;
            }
        }
        r.setData(list);
        r.setJsonObject(null);
        return r;
    }
    //胎动测量校验
    public Result checkTaidong(Taidong td) {
        if(td == null){
            return null;
        }
        // The start stamp is sent as text. Only a success with code "MOV_000001" replaces td with
        // a Taidong parsed by Gson. Otherwise the caller's own td comes back as the data.
        Map<String,String> map = new HashMap<>();
        map.put("startTime", td.getTdJckssjStamp()+"");
        String json = httpGet("/api/monitor/fetal/movement/measure/check",map);
        Result r = getResult(json,true);
        if(r == null){
            return null;
        }
        if(r.isSucc()) {//服务器返回了数据
            if("MOV_000001".equals(r.getResultCode())) {
                JSONObject jo = null;
                try {
                    jo = r.getJsonObject().getJSONObject("data");
                } catch (JSONException e) {
                    return null;
                }
                Gson gs = new Gson();
                // Only the local reference is replaced. The object the caller passed in is not
                // changed.
                td = gs.fromJson(jo.toString(), Taidong.class);
            }
        }
        r.setData(td);
        r.setJsonObject(null);
        return r;
    }
    //胎动上传
    public Result addTd(Taidong td){
        if(td == null){
            return null;
        }
        // The inherited cusId goes with the start stamp, the end stamp and the length of the
        // session.
        JSONObject jo = new JSONObject();
        try {
            jo.put("cusId", cusId);
            jo.put("tdJckssjStamp", td.getTdJckssjStamp());//开始时间
            jo.put("tdJcjssjStamp", td.getTdJcjssjStamp());//结束时间
            jo.put("tdTdsj", td.getTdTdsj());//检测时间的时长
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json  = httpPost("/api/monitor/fetal/movement/add", jo.toString(), null);
        Result r = getResult(json);
        if(r == null){
            return null;
        }
        return r;
    }
    /**
     * "data" is an array of weeks, and each week holds its own "data" array of days. The result is
     * therefore one Taidong per week, holding its TdData days and its gestationalWeek. A week
     * without an inner "data" array makes getJSONArray throw, and the whole call returns null.
     */
    public Result getTdList(){
        Map<String,String> map = new HashMap<>();
        map.put("beforeWeeek", "39");
        String json = httpGet("/api/monitor/fetal/movement/list",map);
        Result r = getResult(json, true);
        if(r == null){
            return null;
        }
        List<Taidong> list = new ArrayList<>();
        if(r.isSucc()){
            try {
                JSONArray jaAll = r.getJsonObject().getJSONArray("data");
                for(int i=0; jaAll != null && i < jaAll.length(); ++i){
                    JSONObject weekJson = jaAll.getJSONObject(i);
                    List<TdData> tdData = new ArrayList<>();
                    Taidong td = new Taidong();

                    JSONArray ja = weekJson.getJSONArray("data");
                    for(int j=0; ja!= null && j<ja.length(); ++j){
                        JSONObject jo = ja.getJSONObject(j);
                        TdData dayData = new TdData();
                        dayData.setMorningTimes(jo.optInt("morningTimes"));
                        dayData.setNooningTimes(jo.optInt("nooningTimes"));
                        dayData.setEveningTimes(jo.optInt("eveningTimes"));
                        dayData.setAllDayTimes(jo.optInt("allDayTimes"));
                        dayData.setTestDate(jo.optString("testDate"));
                        tdData.add(dayData);
                    }
                    td.setTdData(tdData);
                    td.setGestationalWeek(weekJson.optInt("gestationalWeek"));
                    list.add(td);
                }
            } catch (JSONException e) {
                return null;
            }
        }
        r.setData(list);
        r.setJsonObject(null);
        return r;
    }

    /**
     * Posts with no body. Each element gives a XueTang whose start and end are optDouble values
     * narrowed to float, so a missing key becomes NaN, while type is read with optInt.
     */
    public Result getXtControlList(){
        String json = httpPost("/api/test/data/xt/control/list",null,null);
        Result r = getResult(json, true);
        if(r == null){
            return null;
        }
        List<XueTang> xtList = new ArrayList<>();

        if(r.isSucc()){
            JSONArray ja = null;
            try {
                ja = r.getJsonObject().getJSONArray("data");
                for(int i=0; ja != null && i< ja.length(); ++i){
                    XueTang xt = new XueTang();
                    JSONObject jo = ja.getJSONObject(i);
                    xt.setStart((float) jo.optDouble("start"));
                    xt.setEnd((float) jo.optDouble("end"));
                    xt.setType(jo.optInt("type"));
                    xtList.add(xt);
                }
            } catch (JSONException e) {
                return null;
            }
        }
        r.setData(xtList);
        r.setJsonObject(null);
        return r;
    }
    /**
     * Here the parsed path is the refusal. When the reply is not a success, "data" is read as text
     * and parsed into xt's value, and xt becomes the data; for example "6.5" gives 6.5f. On
     * success the data is left untouched. TAG is stored on the Result through setInstance in both
     * cases.
     */
    public Result validateXt(XueTang xt,String TAG){
        if(xt == null){
            return null;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("xtValue",xt.getXtValue());
            jo.put("xtJcsjStamp",xt.getXtJcsjStamp());
            jo.put("xtJcsjd", xt.getXtJcsjd());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = httpPost("/api/test/data/validate/xt", jo.toString(), null);
        Result r = getResult(json, true);
        if(r == null){
            return null;
        }
        if(!r.isSucc()){// 校验未通过时，服务器在data中返回血糖值
            try {
                String xtValue = r.getJsonObject().getString("data");
                xt.setXtValue(Float.parseFloat(xtValue));
                r.setData(xt);
            } catch (JSONException e) {
                // A refusal without a "data" key makes getString throw, and the call returns null
                // instead of the Result.
                return null;
            } catch (NumberFormatException e) {
                // data is no number (empty, null or a message): the refusal keeps its code and message.
            }
        }
        r.setJsonObject(null);
        r.setInstance(TAG);
        return r;
    }
    //血糖类的         tip   数据的保存
    public Result addXt(XueTang xt){
        if(xt == null){
            return null;
        }
        // Uses the inherited cusId and adds xtMemo to the fields that validateXt sends.
        JSONObject jo = new JSONObject();
        try {
            jo.put("cusId", cusId);
            jo.put("xtValue", xt.getXtValue());
            jo.put("xtJcsjStamp", xt.getXtJcsjStamp());
            jo.put("xtJcsjd", xt.getXtJcsjd());
            jo.put("xtMemo", xt.getXtMemo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json  = httpPost("/api/test/data/add/xt",jo.toString(),null);
        Result r = getResult(json);
        if(r == null){
            return null;
        }
        return r;
    }
    public Result getListXt(){
        // Although named as a list, this reads "data" as a single object and maps it by Gson onto
        // one XueTang.
        String json = httpPost("/api/test/data/list/xt",null,null);
        Result r = getResult(json,true);
        if(r == null){
            return null;
        }
        XueTang xt = null;
        if(r.isSucc()){
            try {
                JSONObject jo = r.getJsonObject().getJSONObject("data");
                Gson gs = new Gson();
                xt = gs.fromJson(jo.toString(),XueTang.class);
            } catch (JSONException e) {
                return null;
            }
        }
        r.setData(xt);
        r.setJsonObject(null);
        return r;
    }
    //血糖曲线更新
    public Result saveXTControl(List<XueTang> xtArr) {
        // Each XueTang becomes an object with type, start and end inside a JSON array that is
        // posted as the body. An empty list posts "[]".
        if(xtArr == null){//没有当前测量的血糖数据
            return null;
        }
        JSONArray ja = new JSONArray();
        for(XueTang xt : xtArr){
            JSONObject jo = new JSONObject();
            try {
                // put refuses a NaN or infinite number, so an entry with such a start or end is
                // logged and left out of the array, while the rest are still sent.
                jo.put("type", xt.getType());
                jo.put("start", xt.getStart());
                jo.put("end", xt.getEnd());
                ja.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        String json = httpPost("/api/test/data/xt/control/save",ja.toString(),null);
        return getResult(json);
    }
    //获取血糖详情
    public Result getXtDetail(String id){
        // On success the "data" object is mapped by Gson onto a XueTang. A missing or non-object
        // "data" returns null.
        if(id == null ){//没有传id
            return null;
        }
        XueTang xt = null;
        Map<String,String> map = new HashMap<>();
        // The path ends in a slash, so Http appends the id to it as the last segment.
        map.put("id", id);
        String json = httpGet("/api/test/data/xt/get/",map);
        Result r = getResult(json, true);

        if(r == null){
            return null;
        }
        if(r.isSucc()){
            try {
                JSONObject jo = r.getJsonObject().getJSONObject("data");
                Gson gs = new Gson();
                xt = gs.fromJson(jo.toString(),XueTang.class);
            } catch (JSONException e) {
                return null;
            }
        }
        r.setData(xt);
        r.setJsonObject(null);
        return r;
    }
}
