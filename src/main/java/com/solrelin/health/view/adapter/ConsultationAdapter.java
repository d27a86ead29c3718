/*
 * Shows consultation entries from the caller's list, one row each with a status badge, the time,
 * the title, the first image, the first voice record and a delete button. Delete goes through a
 * confirmation dialog that stores the row in mConsultationItem and sends SESSION_DELETE_TYPE
 * through the inherited doConnection. doFetchData turns each request type into a Result, and
 * doProcessData applies it by removing the stored row from the list and refreshing. A
 * LOGIN_TASK_TYPE answer leads to doNext, which sends the delete request again for the same stored
 * row. The list is held by reference, so removals change the caller's list as well.
 */
package com.solrelin.health.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.bridarix.common.Common;
import com.bridarix.util.ImageUtil;
import com.bridarix.util.PubUtil;
import com.bridarix.view.widget.AlertDialogEx;
import com.selbetor.pw.R;
import com.solrelin.health.Base.CommonAdapter;
import com.solrelin.health.api.member.ConsulationManage;
import com.solrelin.health.model.Result;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.util.FaceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 问诊列表ADAPTER
 *
 */
public class ConsultationAdapter extends CommonAdapter {
    /**
     * Used to inflate rows, build the confirmation dialog and toast, and create the manager.
     */
    private Context ct;

    /**
     * Held by reference, not copied. getCount treats null as empty, but getItem and getView index
     * it directly, so they need a non-null list.
     */
    private List<ConsultationItem> datas;
    /**
     * Null until a deletion is first confirmed.
     */
    private ConsulationManage mConsulationManage;
    private String id;
    /**
     * Holds the row whose deletion is pending. Confirming the dialog sets it, and doFetchData and
     * doProcessData read it for SESSION_DELETE_TYPE. Only one deletion can be pending, so
     * confirming another row's deletion replaces it; merely opening another row's dialog does not.
     */
    private ConsultationItem mConsultationItem;

    /**
     * 初始化
     *
     * @param ct
     * @param datas
     */
    public ConsultationAdapter(Context ct, List<ConsultationItem> datas) {
        super(ct);
        this.ct = ct;
        this.datas = datas;

    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so after a deletion every later row's id drops by one.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Holder holder;
        // A row is inflated when there is no recycled view or it carries no Holder; otherwise the
        // views found earlier are taken from the tag.
        if (view == null || view.getTag() == null) {
            holder = new Holder();
            view = View.inflate(ct, R.layout.item_list_consultation, null);

            holder.tvStatus = view.findViewById(R.id.tv_status);
            holder.tvTime = view.findViewById(R.id.tv_time);
            holder.tvDel = view.findViewById(R.id.tv_del);
            holder.tvTitle = view.findViewById(R.id.tv_title);
            holder.llayoutIv = view.findViewById(R.id.llayout_iv);
            holder.iv1 = view.findViewById(R.id.iv_1);
            holder.linearLayoutRecord = view.findViewById(R.id.llayout_record);

            // Only the first record slot gets a RecordView, so a row shows at most one voice
            // record.
            holder.recordView1 = new RecordView();
            holder.recordView1.linearLayout = view.findViewById(R.id.llayout_record_1);
            holder.recordView1.tvTime = holder.recordView1.linearLayout.findViewById(R.id.tv_record_time);
            holder.recordView1.tvSize = holder.recordView1.linearLayout.findViewById(R.id.tv_recode_size);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        final ConsultationItem item = datas.get(position);
        // Status 0, 1 and 2 each set both the label and the background. Any other value sets
        // neither, so a recycled row keeps whatever badge it showed before.
        switch (item.status) {
            case 0:
                holder.tvStatus.setText("未回复");
                holder.tvStatus.setBackgroundResource(R.drawable.ic_circle_green);
                break;
            case 1:
                holder.tvStatus.setText("已回复");
                holder.tvStatus.setBackgroundResource(R.drawable.ic_circle_blue);
                break;
            case 2:
                holder.tvStatus.setText("已结束");
                holder.tvStatus.setBackgroundResource(R.drawable.ic_circle_red);
                break;
        }
        // time is read as milliseconds since the epoch and printed in the device's default time
        // zone.
        holder.tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(item.time)));
        // The listener is set on every bind, so a recycled row deletes the item now at this
        // position rather than the one it showed before.
        holder.tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                del(item);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        holder.tvTitle.setText(FaceUtil.replace(ct, PubUtil.ToDBC(item.title)));
        // Hiding first and showing only when ivs is non-empty keeps a recycled row from showing
        // the previous item's image area.
        holder.llayoutIv.setVisibility(View.GONE);
        if (item.ivs.size() > 0) {
            holder.llayoutIv.setVisibility(View.VISIBLE);
            setImage(item.ivs.get(0), holder.iv1);
        }
        if (item.ivs.size() > 1) {
        }
        if (item.ivs.size() > 2) {
        }
        // The record area gets the same reset. records holds one int per voice record, and only
        // the first is drawn.
        holder.linearLayoutRecord.setVisibility(View.GONE);
        if (item.records.size() > 0) {
            holder.linearLayoutRecord.setVisibility(View.VISIBLE);
            setRecordView(holder.recordView1, item.records.get(0));
        }
        if (item.records.size() > 1) {
        }
        if (item.records.size() > 2) {
        }
        return view;
    }

    /**
     * Asks for confirmation. Confirming sends SESSION_DELETE_TYPE through doConnection, and the
     * answer is handled in doProcessData.
     */
    private void del(final ConsultationItem item) {
        new AlertDialogEx.Builder(ct).setMessage("是否确认删除")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        // a 32-character id marks a message that was never sent
                        if (item.id.length() == 32) {
                            CommonUtil.makeCustomToast(ct, "该消息未发送成功，暂无法删除");
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        }
                        // The manager is created only on confirmation, so the SESSION_DELETE_TYPE
                        // branch of doFetchData needs a confirmation to have happened first.
                        mConsulationManage = new ConsulationManage(ct);
                        // Stored before doConnection so that doFetchData and doProcessData act on
                        // this item.
                        mConsultationItem = item;
                        doConnection(Constant.SESSION_DELETE_TYPE);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                }, true)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                }, true)
                .show();
    }

    /**
     * Paths containing "storage" are decoded as local files; anything else is treated as a server
     * file name, e.g. "a.jpg" loads Common.HOST + "files/a.jpg".
     */
    private void setImage(String path, ImageView iv) {
        iv.setVisibility(View.VISIBLE);
        if (path.contains("storage")) {
            iv.setImageBitmap(ImageUtil.getImage(path));
        } else {
            ImageUtil.setImage(Common.HOST + "files/" + path, iv, 0);
        }
    }

    /**
     * The duration label is size plus a double quote, e.g. 12 shows 12". A size of 0 is shown and
     * sized as 1. The bar is 5 px per unit up to 40 (12 gives 60, 40 gives 200) and a fixed 250 px
     * above 40.
     */
    private void setRecordView(RecordView recordView, int size) {
        recordView.linearLayout.setVisibility(View.VISIBLE);
        if (size == 0) {
            size = 1;
        }
        recordView.tvTime.setText(size + "\"");
        if (size > 40) {
            recordView.tvSize.setWidth(250);
        } else {
            recordView.tvSize.setWidth(5 * size);
        }
    }

    @Override
    public Result doFetchData(Object object) throws Exception {
        // LOGIN_TASK_TYPE logs in again with the inherited mUserManage and mUser.
        // SESSION_DELETE_TYPE deletes the pending item's session. Any other type returns the
        // request unchanged.
        Result data = (Result) object;
        Result result = data;

        switch (data.getType()) {
            case Constant.LOGIN_TASK_TYPE:
                result = mUserManage.login(mUser);
                break;
            case Constant.SESSION_DELETE_TYPE:
                // Needs mConsultationItem and mConsulationManage, which are set only by a
                // confirmed deletion.
                result = mConsulationManage.deleteSession(mConsultationItem.id);
                break;
        }
        return result;
    }

    @Override
    public void doProcessData(Object object) throws Exception {
        super.doProcessData(object);
        Result result = (Result) object;

        switch (result.getType()) {
            case Constant.LOGIN_TASK_TYPE:
                doNext();
                break;
            case Constant.SESSION_DELETE_TYPE:
                // ConsultationItem does not override equals, so this removes the exact object
                // stored at confirmation. If the list no longer holds it, nothing is removed, but
                // the list is still refreshed.
                datas.remove(mConsultationItem);
                notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void doErrorData(Object object) throws Exception {
        super.doErrorData(object);
    }

    @Override
    protected void doNext() {
        // Runs after a LOGIN_TASK_TYPE answer and sends the delete again for the row still held in
        // mConsultationItem.
        doConnection(Constant.SESSION_DELETE_TYPE);
    }

    /**
     * Child views looked up once per inflated row and kept in its tag.
     */
    class Holder {
        TextView tvStatus;
        TextView tvTime;
        TextView tvDel;
        TextView tvTitle;
        LinearLayout llayoutIv;
        ImageView iv1;
        LinearLayout linearLayoutRecord;

        RecordView recordView1;
    }

    /**
     * One voice-record slot: its container, the duration label and the view whose width follows
     * the duration.
     */
    class RecordView {
        LinearLayout linearLayout;
        TextView tvTime;
        TextView tvSize;
    }

    public static class ConsultationItem {
        public String id;
        public String title;
        public int status;
        public long time;
        public List<String> ivs;
        public List<Integer> records;

        /**
         * time starts as the current time in milliseconds and both lists start empty, so getView's
         * size checks work before any images or records are added. status starts at 0.
         */
        public ConsultationItem(String id, String title) {
            this.id = id;
            this.title = title;
            this.time = new Date().getTime();
            this.ivs = new ArrayList<>();
            this.records = new ArrayList<>();
        }
    }
}
