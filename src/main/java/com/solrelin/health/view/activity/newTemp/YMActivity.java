/*
 * Abstract base that sends network requests through CommonAsyncTask and receives their outcome
 * through the OnDataListener callbacks. Each doConnection call builds a new task bound to this
 * activity. doFetchData is left to subclasses. doProcessData and doErrorData both close the
 * progress dialog. On an error, the activity either logs in again with saved credentials or shows
 * the server message, depending on the result code. showDialog creates the progress dialog lazily
 * and reuses it until closeDialog dismisses it.
 */
package com.solrelin.health.view.activity.newTemp;

import android.app.Dialog;
import android.os.Bundle;

import com.bridarix.view.activity.BaseActivity;
import com.bridarix.view.widget.ProgressDialog;
import com.solrelin.health.api.member.UserManage;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.listener.OnDataListener;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.User;
import com.solrelin.health.task.CommonAsyncTask;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;

public abstract class YMActivity extends BaseActivity implements OnDataListener {

    private Dialog dialog;
    protected ProgressDialog mDialog;

    //网络访问处理工具类
    protected UserManage mUserManage;
    protected User mUser;
    private CommonAsyncTask task;

    protected int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are created here, so they stay null until onCreate has run.
        this.mUserManage = new UserManage(this);
        this.mUser = new User();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        closeDialog();
    }

    @Override
    public void doErrorData(Object param) throws Exception {
        closeDialog();
        Result result = (Result) param;
        // SYS_000106 starts a re-login. WEI_000003 shows nothing. Any other code shows its message
        // as a toast.
        if ("SYS_000106".equals(result.getResultCode())) {
            getLogin();
        } else if (!"WEI_000003".equals(result.getResultCode())) {
            CommonUtil.makeCustomToast(this, result.getMsg());
        }
    }

    /**
     * 用保存的账号密码重新登录
     */
    protected void getLogin() {
        String account = WYSp.getString("sp.accout", "");
        String pwd = WYSp.getString("sp.password", "");
        mUser.setUsername(account);
        mUser.setPassword(pwd);
        // Each login attempt stamps the user with the current time.
        mUser.setTimestamp(System.currentTimeMillis());
        // WYBaseActivity handles the login request.
        doConnection(Constant.LOGIN_TASK_TYPE);
    }

    protected void doNext() {
    }

    protected void doConnection(int type){
        // Each call makes a new task. The field keeps only the latest one.
        task = new CommonAsyncTask(this);
        task.doConnection(type);
    }

    @Override
    public abstract Result doFetchData(Object param) throws Exception;

    protected void doConnection(int type, Object... obj){
        task = new CommonAsyncTask(this);
        task.doConnection(type, obj);
    }

    protected void showDialog(String message) {
        if (mDialog == null) {
            // The message and the cancel setting apply only when the dialog is first created. A
            // reused dialog keeps its first text until closeDialog clears it.
            mDialog = ProgressDialog.createDialog(ct, message, true);
        }
        mDialog.show();
    }

    protected void showDialog(String message,boolean canCancelable) {
        if (mDialog == null) {
            mDialog = ProgressDialog.createDialog(ct, message, canCancelable);
        }
        mDialog.show();
    }

    protected void closeDialog() {
        if (mDialog != null) {
            // While the activity is finishing, the dialog is neither dismissed nor cleared.
            if (!this.isFinishing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
