/*
 * Lists fetal monitoring recordings ("tj" true, type 4) or fetal heart recordings (type 1), from
 * either the local taixin table or the server, depending on the base class's dataType tab.
 * getLocal builds the local items newest first, together with a parallel FileInfo list with one
 * entry per row; a FileInfo's position is the dataId that upload callbacks use. On the cloud tab,
 * server records are matched to local rows by start time. Each server record's report status and
 * id are written back into the local row with the same id. The inherited type field keeps the last
 * request so that a re-login can repeat it.
 */
package com.solrelin.health.view.activity.newTemp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.TaixinManage;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.FileInfo;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Taixin;
import com.solrelin.health.model.TaixinList;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.adapter.TaixinDataAdapter;
import com.solrelin.health.view.adapter.TaixinDataAdapter.TaixinDataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 监护数据 (activity_taixin_data): the fetal monitoring ("tj", default) or fetal heart recordings,
 * kept on the phone (taixin table) and in the cloud (TaixinManage.getList, 10024), in
 * TaixinDataAdapter; "auto" sends the newest local one straight away.
 */
public class TaixinDataActivity extends BaseDataActivity {
    /**
     * tj picks the recording kind and defaults to true. auto goes only to the local adapter; the
     * monitoring screen sets it after saving a session.
     */
    private boolean tj, auto;
    private TaixinManage mTaixinManage;
    /**
     * locItems and infos are filled together row by row, so index i in one belongs to index i in
     * the other.
     */
    private final List<TaixinDataItem> locItems = new ArrayList<>();
    private final List<FileInfo> infos = new ArrayList<>();
    private TaixinDataAdapter adapter;
    private Taixin mTaixin;

    @Override
    protected void initView() {
        tj = getIntent().getBooleanExtra("tj", true);
        auto = getIntent().getBooleanExtra("auto", false);
        mTaixinManage = new TaixinManage(ct);
        setContentView(R.layout.activity_taixin_data);
        initActionBar(tj ? "胎监数据" : "胎心数据", -1);
        super.initView();
    }

    @Override
    protected void loadData() {
        getLocal();
        refresh();
    }

    @Override
    protected void getLocal() {
        locItems.clear();
        infos.clear();
        SQLiteDatabase db = WYDbHelper.getInstance(ct).getReadableDatabase();
        // Rows are limited to the current cusId and to type "4" for monitoring or "1" for fetal
        // heart, the same codes the monitoring screen inserts. Newest start time comes first.
        Cursor c = db.rawQuery("select * from taixin where user = ? and type = ? order by start_time desc",
                new String[]{WYSp.getString("cusId", ""), tj ? "4" : "1"});
        while (c.moveToNext()) {
            long start = c.getLong(c.getColumnIndex("start_time"));
            TaixinDataItem item = item(start, c.getLong(c.getColumnIndex("end_time")), c.getInt(c.getColumnIndex("reportStatus")), false);
            item.id = c.getString(c.getColumnIndex("id"));
            item.upload_status = c.getInt(c.getColumnIndex("upload_status"));
            item.voice_status = c.getInt(c.getColumnIndex("voice_status"));
            item.download_status = c.getInt(c.getColumnIndex("download_status"));
            item.txy = c.getString(c.getColumnIndex("txy"));
            item.connerType = c.getInt(c.getColumnIndex("connerType"));
            item.reportId = c.getString(c.getColumnIndex("reportId"));
            locItems.add(item);
            // The FileInfo id is its own position. The sound file is named by the start time plus
            // ".wav", the same name the monitoring screen records to.
            infos.add(new FileInfo(infos.size(), null, start + ".wav", c.getInt(c.getColumnIndex("progress")), 0,
                    c.getInt(c.getColumnIndex("count"))));
        }
        c.close();
    }

    private static TaixinDataItem item(long start, long end, int status, boolean check) {
        // The day is the first ten characters of getDate's text, and the time range uses each text
        // from index 11 on, so both texts must be at least 12 characters long.
        String from = CommonUtil.getDate(start);
        TaixinDataItem item = new TaixinDataItem(from.substring(0, 10),
                from.substring(11) + "-" + CommonUtil.getDate(end).substring(11), status, check);
        // The start time is kept in param; progress updates and cloud matching find an item by it.
        item.param = start;
        item.end = end;
        return item;
    }

    @Override
    protected void refresh() {
        // The local tab needs no request: it shows the rows getLocal has already read.
        if (dataType == TYPE.loc) {
            adapter = new TaixinDataAdapter(ct, TYPE.loc, locItems, tj, infos, auto);
            lvData.setAdapter(adapter);
        } else {
            // type is set first so that a login answer can repeat this request.
            type = Constant.DATA_LIST_TJ_TYPE;
            doConnection(Constant.DATA_LIST_TJ_TYPE);
        }
    }

    @SuppressWarnings("unchecked")
    private void showCloud(List<TaixinList> list) {
        SQLiteDatabase db = WYDbHelper.getInstance(ct).getWritableDatabase();
        List<TaixinDataItem> items = new ArrayList<>();
        for (TaixinList t : list) {
            // Each server record updates the local row with the same user and id, so the local tab
            // later shows the server's report state.
            db.execSQL("update taixin set reportStatus = ?, reportId = ? where user = ? and id = ?",
                    new Object[]{t.getReportStatus(), t.getReportId(), WYSp.getString("cusId", ""), t.getId()});
            TaixinDataItem local = null;
            // The loop has no break, so when several rows share a start time, the last one wins.
            for (TaixinDataItem l : locItems) {
                if (((Long) l.param) == t.getStart()) {
                    local = l;
                }
            }
            // check is true only for server records with no local copy at that start time.
            TaixinDataItem item = item(t.getStart(), t.getEnd(), t.getReportStatus(), local == null);
            item.id = t.getId();
            item.reportId = t.getReportId();
            if (local != null) {
                // Download state, connection type and analysis text exist only locally, so they
                // are copied from the matching row.
                item.download_status = local.download_status;
                item.connerType = local.connerType;
                item.txy = local.txy;
            }
            items.add(item);
        }
        // Cloud items get no file infos, and auto is false for them.
        adapter = new TaixinDataAdapter(ct, TYPE.cloud, items, tj, null, false);
        lvData.setAdapter(adapter);
    }

    @Override
    protected void updateProgressBar(int dataId, int progress, long startTime, int count) {
        // On the cloud tab nothing is updated. On the local tab, every item whose start time
        // equals startTime gets the progress; dataId is not used.
        for (int i = 0; dataType == TYPE.loc && i < locItems.size(); i++) {
            if (((Long) locItems.get(i).param) == startTime) {
                adapter.updateProgressBar(i, progress, count);
            }
        }
    }

    @Override
    protected void updateUpLoadStatus(int dataId, int status) {
        // Here dataId is the position in infos, and ids outside the list are ignored.
        if (dataType == TYPE.loc && dataId < infos.size()) {
            adapter.updateItemUpLoadStatus(dataId, status);
        }
    }

    @Override
    protected void saveTxy(boolean tj, String dataid, String jsonRes) {
        mTaixin = new Taixin();
        mTaixin.setTj(tj);
        mTaixin.setTjId(dataid);
        mTaixin.setTxy(jsonRes);
        // The request is recorded in type so that a re-login repeats the save.
        type = Constant.SAVE_TXY_TYPE;
        doConnection(Constant.SAVE_TXY_TYPE);
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.LOGIN_TASK_TYPE:
                return mUserManage.login(mUser);
            case Constant.DATA_LIST_TJ_TYPE:
                return mTaixinManage.getList(tj ? 4 : 1);
            case Constant.SAVE_TXY_TYPE:
                return mTaixinManage.saveTxy(mTaixin);
            default:
                return result;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.LOGIN_TASK_TYPE:
                // After a re-login, the request stored in type is sent again.
                doConnection(type);
                break;
            case Constant.DATA_LIST_TJ_TYPE:
                // If the user left the cloud tab before the answer arrived, the answer is dropped.
                if (dataType == TYPE.cloud) {
                    showCloud((List<TaixinList>) result.getData());
                }
                break;
            case Constant.SAVE_TXY_TYPE:
                // After the server has stored the analysis, the same text is written to the local
                // row with that id.
                WYDbHelper.getInstance(ct).getWritableDatabase().execSQL("update taixin set txy = ? where user = ? and id = ?",
                        new Object[]{mTaixin.getTxy(), WYSp.getString("cusId", ""), mTaixin.getTjId()});
                break;
        }
    }
}
