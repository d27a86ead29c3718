package com.solrelin.health.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bridarix.common.Common;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.listener.OnDataListener;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.User;
import com.solrelin.health.util.CommonUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one request for a screen, fragment or adapter: doFetchData off the main thread with a
 * Result carrying the type and the objects, then on the main thread doProcessData when the answer
 * succeeded, else doErrorData.
 */
public class CommonAsyncTask {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final OnDataListener listener;

    public CommonAsyncTask(OnDataListener listener) {
        this.listener = listener;
    }

    public void doConnection(final int type, final Object... objs) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Result rs;
                try {
                    rs = listener.doFetchData(new Result(type, objs));
                } catch (Exception e) {
                    e.printStackTrace();
                    rs = null;
                }
                if (rs == null) {
                    rs = new Result(type, objs);
                    rs.setMsg(Common.NO_NETWORK);
                }
                rs.setType(type);
                final Result result = rs;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (result.isSucc()) {
                                listener.doProcessData(result);
                            } else {
                                listener.doErrorData(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * A failed answer as YMActivity.doErrorData takes it: true when the token expired and the user
     * holds the stored account for a new login, as YMActivity.getLogin fills it; otherwise false,
     * after showing the server's message unless the code is "WEI_000003".
     */
    public static boolean expired(Context ct, Result result, User user) {
        if ("SYS_000106".equals(result.getResultCode())) {
            user.setUsername(WYSp.getString("sp.accout", ""));
            user.setPassword(WYSp.getString("sp.password", ""));
            user.setTimestamp(System.currentTimeMillis());
            return true;
        }
        if (!"WEI_000003".equals(result.getResultCode()) && ct != null) {
            CommonUtil.makeCustomToast(ct, result.getMsg());
        }
        return false;
    }
}
