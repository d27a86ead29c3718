/*
 * Passes between the worker and main threads of CommonAsyncTask. The fetch step reads type and
 * objs and returns a filled Result, and isSucc alone chooses the success or error path.
 */
package com.solrelin.health.model;

import org.json.JSONObject;

/**
 * One request and its answer: the request type (a Constant code) and the objects doConnection was
 * given, then the server's success flag, code, message and data.
 */
public class Result {
    private int type;
    private Object[] objs;
    /**
     * Starts false, so any Result returned without setSucc(true) goes to doErrorData, including
     * the no-network one that CommonAsyncTask makes.
     */
    private boolean success;
    private String resultCode;
    private String msg;
    private Object data;
    private JSONObject jsonObject;
    private Object instance;

    /**
     * Leaves type 0 and objs null; CommonAsyncTask sets type again after the fetch in any case.
     */
    public Result() {
    }

    /**
     * objs is the varargs array; doFetchData reads its items by position, as getObjs()[0].
     */
    public Result(int type, Object... objs) {
        this.type = type;
        this.objs = objs;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object[] getObjs() {
        return objs;
    }

    public void setObjs(Object[] objs) {
        this.objs = objs;
    }

    public boolean isSucc() {
        return success;
    }

    public void setSucc(boolean success) {
        this.success = success;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public Object getInstance() {
        return instance;
    }

    public void setInstance(Object instance) {
        this.instance = instance;
    }
}
