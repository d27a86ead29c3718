/*
 * Sends a chat message's JSON to the text-send endpoint and returns the session id from the reply,
 * or null on any failure. On success it stores the returned message id in the item, broadcasts
 * solrelin.new.session with the session, the item's fields and the uuid, and then records both ids
 * in the consultation table.
 */
package com.solrelin.health.upload;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.bridarix.common.Common;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.SessionEntity;
import com.solrelin.health.net.HttpClientUtil;
import com.solrelin.health.view.adapter.ChatAdapter;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class SendThread implements Callable<String> {
    private Context ct;
    private ChatAdapter.ChatItem item;
    private JSONObject json;
    private String uuid;
    private String cusId;

    public SendThread(Context ct, ChatAdapter.ChatItem item, JSONObject json, String uuid) {
        this.ct = ct;
        this.item = item;
        this.json = json;
        this.uuid = uuid;

        // The customer id is read once here, so saveData uses the value current at construction.
        cusId = WYSp.getString("cusId", "");
    }

    @Override
    public String call() {
        Intent it;
        String sessionId;
        // 发消息
        String reply = null;
        // Any exception lands in the catch and yields null, whether it comes from the request,
        // from parsing, from a missing data field or from saveData. An exception in saveData
        // happens after the broadcast was already sent.
        try {
            reply = HttpClientUtil.sendJsonPostWithToken(Common.HOST + "/api/msg/text/send",
                    WYSp.getString("sp.token", ""), json.toString());
            Gson gson = new Gson();
            SessionEntity se = gson.fromJson(reply, SessionEntity.class);

            String msgId = se.data.msgId;
            sessionId = se.data.sessionId;
            item.id = msgId;
            it = new Intent("solrelin.new.session");
            it.putExtra("sessionId", sessionId);
            it.putExtra("title", item.content);
            it.putExtra("type", item.type);
            it.putExtra("time", item.time);
            it.putExtra("uuid", uuid);
            it.putExtra("recordTime", item.recordTime);
            ct.sendBroadcast(it);

            saveData(item, sessionId);
        } catch (Exception e) {
            sessionId = null;
        }
        return sessionId;
    }

    private void saveData(ChatAdapter.ChatItem item, String sessionId) {
        SQLiteDatabase db = WYDbHelper.getInstance(ct).getWritableDatabase();
        if (db.isOpen()) {
            // Type 1 items get a new consultation row. Other types only update the row already
            // present for this user and time, setting the message id and the session id.
            if (item.type == 1) {
                db.execSQL(
                        "insert into consultation (user,id,session_id,sender,sender_img,type,time,content) values (?,?,?,?,?,?,?,?)",
                        new Object[]{cusId, item.id, sessionId, item.sender,
                                item.head, item.type, item.time, item.content});
                System.out.println("insert");
            } else {
                db.execSQL(
                        "update consultation set id = ?,session_id = ? where user = ? and time = ?",
                        new Object[]{item.id, sessionId, cusId, item.time});
                System.out.println("update");
            }
        }
    }
}
