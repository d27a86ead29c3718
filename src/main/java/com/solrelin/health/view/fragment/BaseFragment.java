/*
 * Gives each tab fragment its shared request plumbing: doConnection hands a request to a new
 * CommonAsyncTask with the fragment as its OnDataListener. doProcessData and doErrorData both
 * close the progress dialog that showDialog opens, so subclasses call super to keep that behavior.
 */
package com.solrelin.health.view.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.bridarix.view.widget.ProgressDialog;
import com.solrelin.health.api.member.UserManage;
import com.solrelin.health.listener.OnDataListener;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.User;
import com.solrelin.health.task.CommonAsyncTask;
import com.solrelin.health.util.Constant;

/**
 * Base of the main screen's tabs: runs requests through CommonAsyncTask as YMActivity does, and
 * signs in again with the stored account when the token has expired.
 */
public abstract class BaseFragment extends Fragment implements OnDataListener, View.OnClickListener {
    protected UserManage mUserManage;
    protected User mUser;
    protected ProgressDialog mDialog;
    protected int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are made in onCreate and are null before it runs; mUser starts as an empty User and
        // is the user that expired() receives.
        mUserManage = new UserManage(getActivity());
        mUser = new User();
    }

    protected void doConnection(int type, Object... obj) {
        // Builds a new task object on each call rather than reusing one.
        new CommonAsyncTask(this).doConnection(type, obj);
    }

    protected void doNext() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        closeDialog();
    }

    @Override
    public void doErrorData(Object param) throws Exception {
        closeDialog();
        // Only an answer that expired() accepts starts the login request; any other error ends
        // with just the dialog closed.
        if (CommonAsyncTask.expired(getActivity(), (Result) param, mUser)) {
            doConnection(Constant.LOGIN_TASK_TYPE);
        }
    }

    protected void showDialog(Activity activity, String message, boolean cancelable) {
        // A dialog is made only when none is held, so a second call while one is open shows the
        // old message and ignores the new one; a null activity with no dialog shows nothing.
        if (mDialog == null && activity != null) {
            mDialog = ProgressDialog.createDialog(activity, message, cancelable);
        }
        if (mDialog != null) {
            mDialog.show();
        }
    }

    protected void closeDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Dropping the reference lets the next showDialog build a new dialog with its own
            // message.
            mDialog = null;
        }
    }
}
