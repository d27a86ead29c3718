/*
 * Base activity that fetches the signed-in user's account info each time it resumes. It skips the
 * fetch when info is already loaded, and on the welcome, guide and lock screens. doFetchData picks
 * the login or user-info call by the Result's type. doProcessData and doErrorData act on the
 * outcome. The loading flag, mirrored to app-wide state, records whether user info has loaded. A
 * successful login starts a new user-info fetch, and a failed fetch clears the flag.
 */
package com.solrelin.health.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bridarix.PWYApp;
import com.bridarix.cache.PWYSp;
import com.solrelin.health.api.WYApp;
import com.solrelin.health.model.Result;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.newTemp.YMActivity;

public class WYBaseActivity extends YMActivity {
    protected String key;
    protected int type = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is re-read from app-wide state on every resume. A fetch already finished by
        // another activity therefore stops this one from fetching again.
        this.loading = PWYApp.getInstance().getLoading();
        checkAndUpdate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // On recreation, the saved flag is read back and written to WYApp.
            this.loading = savedInstanceState.getBoolean("loading");
            WYApp.getInstance().putLoading(this.loading);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is cleared before it is saved, so the bundle always holds false.
        this.loading = false;
        outState.putBoolean("loading", this.loading);
    }

    private void checkAndUpdate() {
        if (!this.loading && !(this instanceof WelcomeActivity) && !(this instanceof GuideActivity) && !(this instanceof LockScreenActivity)) {
            this.key = PWYSp.getString("sp.key", "");
            // ACCOUNT_INFO_TYPE fetches user info using the key kept in preferences.
            doConnection(Constant.ACCOUNT_INFO_TYPE, null, this.key);
        }
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        // The Result's type selects the call. Any other type returns the same Result unchanged.
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.LOGIN_TASK_TYPE:
                return this.mUserManage.login(this.mUser);
            case Constant.ACCOUNT_INFO_TYPE:
                return this.mUserManage.getUserInfo(result);
            default:
                return result;
        }
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.LOGIN_TASK_TYPE:
                // After a login succeeds, the key is re-read from preferences and user info
                // is requested again.
                this.key = PWYSp.getString("sp.key", "");
                doConnection(Constant.ACCOUNT_INFO_TYPE, null, this.key);
                // type goes back to 0 once the login round is done.
                this.type = 0;
                return;
            case Constant.ACCOUNT_INFO_TYPE:
                // Marks user info as loaded app-wide, so later resumes skip the fetch, and
                // notifies listeners with "solrelin.data.update".
                this.loading = true;
                PWYApp.getInstance().putLoading(this.loading);
                this.ct.sendBroadcast(new Intent("solrelin.data.update"));
                return;
            default:
                return;
        }
    }

    @Override
    public void doErrorData(Object param) throws Exception {
        // The base class first closes the progress dialog. For code SYS_000106 it logs in again
        // with the saved credentials.
        super.doErrorData(param);
        switch (((Result) param).getType()) {
            case Constant.ACCOUNT_INFO_TYPE:
                // A failed user-info fetch clears the flag app-wide, so the next resume tries
                // again.
                this.loading = false;
                PWYApp.getInstance().putLoading(this.loading);
                return;
            default:
                return;
        }
    }
}
