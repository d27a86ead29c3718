package com.solrelin.health.Base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.bridarix.view.widget.ProgressDialog;
import com.solrelin.health.api.member.UserManage;
import com.solrelin.health.listener.OnDataListener;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.User;
import com.solrelin.health.task.CommonAsyncTask;
import com.solrelin.health.util.Constant;

/**
 * Base of the adapters that call the server: runs requests through CommonAsyncTask as YMActivity
 * does, and signs in again with the stored account when the token has expired.
 */
public abstract class CommonAdapter extends BaseAdapter implements OnDataListener {
    private final Context context;
    protected UserManage mUserManage;
    protected User mUser;
    private ProgressDialog mDialog;

    public CommonAdapter(Context ct) {
        this.context = ct;
        this.mUserManage = new UserManage(ct);
        this.mUser = new User();
    }

    protected void doConnection(int type, Object... obj) {
        new CommonAsyncTask(this).doConnection(type, obj);
    }

    protected void doNext() {
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        closeDialog();
    }

    @Override
    public void doErrorData(Object param) throws Exception {
        closeDialog();
        if (CommonAsyncTask.expired(context, (Result) param, mUser)) {
            doConnection(Constant.LOGIN_TASK_TYPE);
        }
    }

    protected void showDialog(Context ct, String message, boolean cancelable) {
        if (mDialog == null) {
            mDialog = ProgressDialog.createDialog(ct, message, cancelable);
        }
        mDialog.show();
    }

    protected void closeDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /** Which request doNext repeats after a re-login; each adapter sets it before its request. */
    protected int type;
}
