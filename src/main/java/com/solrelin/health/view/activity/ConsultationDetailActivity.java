/*
 * Runs one consultation chat: it loads the session's messages and sends what the user writes or
 * picks, showing each new message at once. Items live in a list shared with ChatAdapter. Text is
 * sent straight away, while a picture is copied to a local file, recorded in the consultation
 * table and uploaded; its message goes out when the BC_SEND_MSG broadcast for its time arrives.
 * Every send runs on one single-thread executor, so messages leave in the order they were queued.
 * A new chat keeps sessionId null until a new-session broadcast with this screen's uuid brings the
 * real id.
 */
package com.solrelin.health.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bridarix.common.PubConstant;
import com.bridarix.util.FilePathUtils;
import com.selbetor.pw.R;
import com.solrelin.health.api.member.ConsulationManage;
import com.solrelin.health.cache.WYCache;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Result;
import com.solrelin.health.upload.ChatFileUpload;
import com.solrelin.health.upload.SendThread;
import com.solrelin.health.util.AndroidUtils;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.adapter.ChatAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The chat with the doctor of one session ("sessionId"; none for a new consultation, whose first
 * message creates the session). Text goes out through SendThread; a picture is uploaded in chunks
 * by ChatFileUpload and then sent as a type 2 message.
 */
public class ConsultationDetailActivity extends WYBaseActivity {
    private static final int PICK_IMAGE = 1;
    private String sessionId;
    /**
     * Names this screen's new session until the server gives its id; a row still under this
     * 32-character id is a session whose first message was never sent.
     */
    private final String uuid = UUID.randomUUID().toString().replace("-", "");
    private String cusId;
    private final List<ChatAdapter.ChatItem> datas = new ArrayList<>();
    private ChatAdapter adapter;
    private EditText edtInput;
    private ConsulationManage mConsulationManage;
    /**
     * Shut down in onDestroy; tasks already submitted still run after that, because shutdown only
     * refuses new ones.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_detail);
        initActionBar("问诊详情", -1);
        sessionId = getIntent().getStringExtra("sessionId");
        cusId = WYSp.getString("cusId", "");
        edtInput = findViewById(R.id.edt_input);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.llayout_album).setOnClickListener(this);
        adapter = new ChatAdapter(this, datas);
        ((ListView) findViewById(R.id.lv_msg)).setAdapter(adapter);
        mConsulationManage = new ConsulationManage(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(PubConstant.BC_NEW_SESSION);
        filter.addAction(PubConstant.BC_SEND_MSG);
        filter.addAction(PubConstant.BC_NEW_MSG);
        filter.addAction(PubConstant.BC_RESUMES_TRANSMISSION_AT_BREAK_POINTS);
        AndroidUtils.registerReceiver(this, receiver, filter);
        // A new consultation has nothing to load yet.
        if (sessionId != null) {
            doConnection(Constant.MSG_LIST_TYPE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_send:
                String text = edtInput.getText().toString().trim();
                // Blank or whitespace-only input sends nothing and leaves the field as it is.
                if (text.length() == 0) {
                    return;
                }
                edtInput.setText("");
                // Shown before it is sent; type 1 marks text, while picture messages use type 2.
                ChatAdapter.ChatItem item = new ChatAdapter.ChatItem(cusId, WYCache.getInstance().getCusZpSmall(),
                        System.currentTimeMillis(), 1, text);
                datas.add(item);
                adapter.notifyDataSetChanged();
                send(item);
                break;
            case R.id.llayout_album:
                Intent it = new Intent(Intent.ACTION_GET_CONTENT);
                it.setType("image/*");
                startActivityForResult(it, PICK_IMAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns quietly when the picker was cancelled or gave no content URI.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Kept under the message time, where ChatAdapter finds the file to resume its upload.
        long time = System.currentTimeMillis();
        File file = new File(FilePathUtils.getIntance(ct).getDefaultFilePath() + "/" + time + ".jpg");
        // If the copy fails, no item is added and nothing is uploaded.
        if (!FilePathUtils.copy(ct, data.getData(), file)) {
            CommonUtil.makeCustomToast(ct, "图片读取失败");
            return;
        }
        ChatAdapter.ChatItem item = new ChatAdapter.ChatItem(cusId, WYCache.getInstance().getCusZpSmall(), time, 2,
                file.getAbsolutePath());
        datas.add(item);
        adapter.notifyDataSetChanged();
        // The row is written with a break point of 0 and the current session id, which is still
        // null in a new chat.
        WYDbHelper.getInstance(ct).getWritableDatabase().execSQL(
                "insert into consultation (user,session_id,sender,sender_img,type,time,content,break_point,upload_status) values (?,?,?,?,?,?,?,?,?)",
                new Object[]{cusId, sessionId, item.sender, item.head, item.type, item.time, item.content, 0, 1});
        // This call only uploads; the message itself is sent from the receiver when BC_SEND_MSG
        // names this item's time.
        ChatFileUpload.fileUpload(ct, file, "msg", item);
    }

    /**
     * Sends the message to this screen's session; without one, the list first shows the new
     * session under uuid until the server answers.
     */
    private void send(ChatAdapter.ChatItem item) {
        JSONObject json = new JSONObject();
        // A JSON error is only printed, and the message is still queued with whatever was put
        // before the error.
        try {
            json.put("sessionId", sessionId);
            json.put("type", item.type);
            json.put("content", item.content);
            json.put("recordTime", item.recordTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The broadcast uses uuid as both the session id and the uuid. The list therefore shows a
        // row at once, and this screen's own receiver ignores it, since it only accepts a session
        // id that differs from uuid.
        if (sessionId == null) {
            Intent it = new Intent(PubConstant.BC_NEW_SESSION);
            it.putExtra("sessionId", uuid);
            it.putExtra("title", item.content);
            it.putExtra("type", item.type);
            it.putExtra("time", item.time);
            it.putExtra("uuid", uuid);
            sendBroadcast(it);
        }
        // Queued on the single sender thread, so a picture's message and any later text keep their
        // order.
        sender.submit(new SendThread(ct, item, json, uuid));
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        if (result.getType() == Constant.MSG_LIST_TYPE) {
            // Shown messages are read.
            Result rs = mConsulationManage.getMsgList(sessionId);
            // readMsg runs only after a successful load, so messages are marked read only once
            // they can be shown.
            if (rs != null && rs.isSucc()) {
                mConsulationManage.readMsg(sessionId);
            }
            return rs;
        }
        return super.doFetchData(param);
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        Result result = (Result) param;
        if (result.getType() == Constant.MSG_LIST_TYPE) {
            // Messages not sent yet stay after the session's.
            List<ChatAdapter.ChatItem> unsent = new ArrayList<>();
            for (ChatAdapter.ChatItem item : datas) {
                // Items without an id are the ones this screen created and that are not yet sent;
                // with 5 loaded messages and 2 such items the list holds 7, with the local ones
                // last.
                if (item.id == null) {
                    unsent.add(item);
                }
            }
            datas.clear();
            datas.addAll((List<ChatAdapter.ChatItem>) result.getData());
            datas.addAll(unsent);
            adapter.notifyDataSetChanged();
            return;
        }
        super.doProcessData(param);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PubConstant.BC_NEW_SESSION.equals(action)) {
                String sid = intent.getStringExtra("sessionId");
                // Only a broadcast tagged with this screen's uuid and carrying a different id sets
                // the session, so another chat's session and this screen's own placeholder
                // broadcast change nothing.
                if (uuid.equals(intent.getStringExtra("uuid")) && !uuid.equals(sid)) {
                    sessionId = sid;
                }
            } else if (PubConstant.BC_SEND_MSG.equals(action)) {
                // The picture is on the server; its message goes out now.
                long time = intent.getLongExtra("time", 0);
                for (ChatAdapter.ChatItem item : datas) {
                    // Every unsent item with that time is sent; items that already have an id are
                    // skipped.
                    if (item.time == time && item.id == null) {
                        send(item);
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (PubConstant.BC_NEW_MSG.equals(action)) {
                // Incoming messages reload the list only once the session is known.
                if (sessionId != null) {
                    doConnection(Constant.MSG_LIST_TYPE);
                }
            } else {
                // The remaining action, BC_RESUMES_TRANSMISSION_AT_BREAK_POINTS, only redraws the
                // rows from the items' current state.
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        sender.shutdown();
        super.onDestroy();
    }
}
