/*
 * Lists the customer's consultation sessions and keeps the list current while the screen is open.
 * onCreate loads the list through doConnection and also listens for new-session broadcasts; a
 * broadcast either updates the matching row or puts a new row at the top. A row opens
 * ConsultationDetailActivity with its session id, and the action bar's right button opens it with
 * none. The datas list is shared with ConsultationAdapter, so each change is followed by
 * notifyDataSetChanged.
 */
package com.solrelin.health.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridarix.common.PubConstant;
import com.selbetor.pw.R;
import com.solrelin.health.api.member.ConsulationManage;
import com.solrelin.health.model.Result;
import com.solrelin.health.util.AndroidUtils;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.adapter.ConsultationAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's consultations (10052). A row opens its chat, the right button a new one; a
 * message sent from a chat adds or updates its row ("solrelin.new.session").
 */
public class ConsultationActivity extends WYBaseActivity implements AdapterView.OnItemClickListener {
    private final List<ConsultationAdapter.ConsultationItem> datas = new ArrayList<>();
    private ConsultationAdapter adapter;
    private ConsulationManage mConsulationManage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation);
        initActionBar("问诊", R.drawable.ic_add);
        ListView lv = findViewById(R.id.lv_list);
        adapter = new ConsultationAdapter(this, datas);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        mConsulationManage = new ConsulationManage(this);
        IntentFilter filter = new IntentFilter(PubConstant.BC_NEW_SESSION);
        AndroidUtils.registerReceiver(this, receiver, filter);
        // The replies are being looked at: the home screen's dot goes.
        sendBroadcast(new Intent(PubConstant.BC_READ_MSG));
        doConnection(Constant.SESSION_LIST_TYPE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.action_bar_layout_right) {
            startActivity(new Intent(this, ConsultationDetailActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent(this, ConsultationDetailActivity.class);
        it.putExtra("sessionId", datas.get(position).id);
        startActivity(it);
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        if (((Result) param).getType() == Constant.SESSION_LIST_TYPE) {
            return mConsulationManage.getSessionList();
        }
        return super.doFetchData(param);
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        Result result = (Result) param;
        if (result.getType() == Constant.SESSION_LIST_TYPE) {
            // The server list replaces every row, including rows that broadcasts added before it
            // arrived.
            datas.clear();
            datas.addAll((List<ConsultationAdapter.ConsultationItem>) result.getData());
            adapter.notifyDataSetChanged();
            return;
        }
        super.doProcessData(param);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The row is found by the session id, or by the chat's uuid while the session was new.
            String sessionId = intent.getStringExtra("sessionId");
            String uuid = intent.getStringExtra("uuid");
            String title = intent.getStringExtra("title");
            int type = intent.getIntExtra("type", 1);
            ConsultationAdapter.ConsultationItem item = null;
            for (ConsultationAdapter.ConsultationItem i : datas) {
                // The loop does not stop at a match, so the last matching row wins.
                if (i.id.equals(sessionId) || i.id.equals(uuid)) {
                    item = i;
                }
            }
            if (item == null) {
                // Only a text message (type 1) passes its text to the new row; other types pass an
                // empty string and keep their content in the row's lists.
                item = new ConsultationAdapter.ConsultationItem(sessionId, type == 1 ? title : "");
                if (type == 2) {
                    // Keeps what follows the first semicolon: a title of "a;b" adds "b", and a
                    // title with no semicolon is added whole, since indexOf then gives -1.
                    item.ivs.add(title.substring(title.indexOf(";") + 1));
                } else if (type == 3) {
                    // recordTime falls back to 0 when the broadcast lacks it.
                    item.records.add(intent.getIntExtra("recordTime", 0));
                }
                datas.add(0, item);
            }
            // A row first added under the chat's uuid takes the server's session id once a later
            // broadcast carries both.
            item.id = sessionId;
            // Without a time extra, the row keeps its old time.
            item.time = intent.getLongExtra("time", item.time);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
