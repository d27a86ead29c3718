/*
 * Polls the server for unread consultation messages on a self-rescheduling cycle. Each load
 * answer, good or bad, schedules the next request PERIOD later, so only one load is in flight at a
 * time. Fetches run on CommonAsyncTask's worker threads through doFetchData, while handling and
 * rescheduling happen on the main thread. When a load returns items, their ids go back in a second
 * request that marks them loaded.
 */
package com.solrelin.health.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.bridarix.common.PubConstant;
import com.solrelin.health.api.member.ConsulationManage;
import com.solrelin.health.cache.WYCache;
import com.solrelin.health.listener.OnDataListener;
import com.solrelin.health.model.Result;
import com.solrelin.health.task.CommonAsyncTask;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.adapter.ChatAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The consultation message service that WYCache holds. Started after sign-in, it asks the server
 * for the doctors' unread replies every half minute and announces new ones with
 * "solrelin.new.msg".
 */
public class ChatService extends Service implements OnDataListener {
    /**
     * 30 * 1000 ms, so the next load starts 30 s after the previous answer arrives.
     */
    private static final long PERIOD = 30 * 1000;
    private final Handler handler = new Handler();
    private ConsulationManage mConsulationManage;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            new CommonAsyncTask(ChatService.this).doConnection(Constant.MSG_LOAD_TYPE);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        WYCache.getInstance().chatService = this;
        mConsulationManage = new ConsulationManage(this);
        // The first load goes out at once, not after a wait.
        handler.post(poll);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public Result doFetchData(Object object) throws Exception {
        Result result = (Result) object;
        switch (result.getType()) {
            case Constant.MSG_LOAD_TYPE:
                return mConsulationManage.loadMsg();
            case Constant.MSG_LOADED_TYPE:
                // objs[0] is the id list that doProcessData sent with the request.
                return mConsulationManage.loadedMsg((List<String>) result.getObjs()[0]);
        }
        return result;
    }

    @Override
    public void doProcessData(Object object) throws Exception {
        Result result = (Result) object;
        if (result.getType() == Constant.MSG_LOAD_TYPE) {
            List<String> ids = new ArrayList<>();
            for (ChatAdapter.ChatItem item : (List<ChatAdapter.ChatItem>) result.getData()) {
                ids.add(item.id);
            }
            // With no new items nothing is broadcast or marked loaded, but the cycle still
            // continues.
            if (ids.size() > 0) {
                sendBroadcast(new Intent(PubConstant.BC_NEW_MSG));
                // The answer to this marking request is not acted on, because both callbacks check
                // only for MSG_LOAD_TYPE.
                new CommonAsyncTask(this).doConnection(Constant.MSG_LOADED_TYPE, ids);
            }
            handler.postDelayed(poll, PERIOD);
        }
    }

    @Override
    public void doErrorData(Object object) throws Exception {
        if (((Result) object).getType() == Constant.MSG_LOAD_TYPE) {
            handler.postDelayed(poll, PERIOD);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        // Cleared only while the cache still points at this instance, so another instance held
        // there is left in place.
        if (WYCache.getInstance().chatService == this) {
            WYCache.getInstance().chatService = null;
        }
        super.onDestroy();
    }
}
