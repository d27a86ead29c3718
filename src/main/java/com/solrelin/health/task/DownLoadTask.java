package com.solrelin.health.task;

import android.content.Context;
import android.os.AsyncTask;

import com.bridarix.net.Http;
import com.solrelin.health.model.Taixin;
import com.solrelin.health.util.CommonUtil;

/**
 * Downloads a recording's sound: execute(url, path) saves url to path off the main thread, then
 * tells the UpdateUI with the recording, or shows that the download failed.
 */
public class DownLoadTask extends AsyncTask<String, Integer, Boolean> {

    public interface UpdateUI {
        void updateUI(Taixin taixin);
    }

    private final Context ct;
    private final Taixin taixin;
    private UpdateUI updateUI;

    public DownLoadTask(Context ct, Taixin taixin) {
        this.ct = ct;
        this.taixin = taixin;
    }

    public void setUpdateUI(UpdateUI updateUI) {
        this.updateUI = updateUI;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return Http.downloadFile(params[0], params[1]);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (ok && updateUI != null) {
            updateUI.updateUI(taixin);
        } else if (!ok) {
            CommonUtil.makeCustomToast(ct, "下载失败");
        }
    }
}
