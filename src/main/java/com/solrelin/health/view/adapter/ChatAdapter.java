/*
 * Renders a chat message list in which each row is text, image or voice, shown on the left or
 * right side, and lets the user open images, play voice notes and retry unfinished uploads.
 * getView reuses one inflated layout holding a left and a right set of views. It picks the right
 * set when the sender equals the cusId read at construction, then fills it according to the item's
 * type. Image and voice rows call break_point_resume_upload, which uses getData to query two local
 * tables and decides whether to show the upload marker; tapping the marker flags the message as
 * uploading in the consultation table and hands its file to ChatFileUpload. Voice playback shares
 * one MediaPlayer, a playing flag, the last tapped time and one frame timer across all rows:
 * playRecord downloads and starts a note, updateRecordImage steps the icon each second, and
 * stopPlay resets all of them.
 */
package com.solrelin.health.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.bridarix.common.Common;
import com.bridarix.net.Http;
import com.bridarix.util.AsyncTask;
import com.bridarix.util.FilePathUtils;
import com.bridarix.util.ImageUtil;
import com.bridarix.util.PubUtil;
import com.bridarix.view.activity.ImageViewPagerActivity;
import com.selbetor.pw.R;
import com.solrelin.health.cache.PosBean;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.upload.ChatFileUpload;
import com.solrelin.health.util.FaceUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@NBSInstrumented
public class ChatAdapter extends BaseAdapter {

    private List<ChatItem> datas;

    private Context ct;
    /**
     * Read once when the adapter is built; rows whose sender equals it are drawn on the right, and
     * the upload marker exists only in that right-hand set.
     */
    private String cusId = WYSp.getString("cusId", "");
    class Holder {
        View vLeft;
        View vRight;
        /**
         * Index 0 holds the left (other party) views and index 1 the right (own) views, both
         * inflated in every row.
         */
        ChatView[] chatView = new ChatView[2];

        public Holder() {
            chatView[0] = new ChatView();
            chatView[1] = new ChatView();
        }
    }

    class ChatView {
        LinearLayout llayoutRecord;
        TextView tvRecordSize, tvRecordTime;
        ImageView ivRecord, ivHead, ivImageContent,ivUpload;
        TextView tvTextContent, tvTime;
    }

    /**
     * type is 1 for text, 2 for image and 3 for voice, as handled in getView. time doubles as the
     * message key in the local tables and as the voice row identity.
     */
    public static class ChatItem {
        public String id;
        public String sender;
        public String head;
        public String content;
        public long time;
        public int type;
        public int recordTime = -1;
        public String startRecordTime;
        public int break_points = 0;//判断文件是否已经全部或部分已经上传
        public ChatItem(String sender, String head, long time, int type, String content) {
            super();
            this.sender = sender;
            this.head = head;
            this.time = time;
            this.type = type;
            this.content = content;
        }
    }

    private MediaPlayer mediaPlayer;
    private boolean isPlaying;
    /**
     * Holds the time of the last tapped voice row; this value, not the position, is what marks the
     * same note being tapped again.
     */
    private long lastClickItem;
    /**
     * Current animation frame (0 to 2), shared by every row, so a new playback continues from
     * wherever the last one left off.
     */
    private int index;
    /**
     * Holds the value read from consultation for the last tapped row, or 0 when it has no row.
     */
    private int upload_status = 0;//上传状态 1.正在上传 0.暂停上传
    /**
     * Only one timer is kept; a new playback cancels the previous one before scheduling its own.
     */
    private Timer timerUpdateRecordImage;
    private int[] anim_left= { R.drawable.ic_playvoice_01,R.drawable.ic_playvoice_02,R.drawable.ic_playvoice_03};
    private int[] anim_right = { R.drawable.ic_playvoice_me01,R.drawable.ic_playvoice_me02,R.drawable.ic_playvoice_me03 };
    public ChatAdapter(Context ct, List<ChatItem> datas) {
        this.ct = ct;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled view without a tag is inflated again, because its holder cannot be recovered.
        if (convertView == null || convertView.getTag() == null) {
            holder = new Holder();
            convertView = View.inflate(ct, R.layout.item_list_chat_msg, null);
            holder.vLeft = convertView.findViewById(R.id.llayout_left);
            holder.vRight = convertView.findViewById(R.id.llayout_right);
            holder.chatView[0].ivHead = holder.vLeft.findViewById(R.id.iv_head);
            holder.chatView[0].tvTime = holder.vLeft.findViewById(R.id.tv_time);
            holder.chatView[0].tvTextContent = holder.vLeft.findViewById(R.id.tv_content);
            holder.chatView[0].ivImageContent = holder.vLeft.findViewById(R.id.iv_content);
            holder.chatView[0].llayoutRecord = holder.vLeft.findViewById(R.id.llayout_record);
            holder.chatView[0].ivRecord = holder.vLeft.findViewById(R.id.iv_record);
            holder.chatView[0].tvRecordTime = holder.vLeft.findViewById(R.id.tv_record_time);
            holder.chatView[0].tvRecordSize = holder.vLeft.findViewById(R.id.tv_recode_size);
            holder.chatView[1].ivHead = holder.vRight.findViewById(R.id.iv_head);
            holder.chatView[1].tvTime = holder.vRight.findViewById(R.id.tv_time);
            holder.chatView[1].tvTextContent = holder.vRight.findViewById(R.id.tv_content);
            holder.chatView[1].ivImageContent = holder.vRight.findViewById(R.id.iv_content);
            holder.chatView[1].llayoutRecord = holder.vRight.findViewById(R.id.llayout_record);
            holder.chatView[1].ivRecord = holder.vRight.findViewById(R.id.iv_record);
            holder.chatView[1].tvRecordTime = holder.vRight.findViewById(R.id.tv_record_time);
            holder.chatView[1].tvRecordSize = holder.vRight.findViewById(R.id.tv_recode_size);
            holder.chatView[1].ivUpload = holder.vRight.findViewById(R.id.iv_upload);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final ChatItem item = (ChatItem) getItem(position);

        final ChatView chatView;

        if (cusId.equals(item.sender)) {
            holder.vLeft.setVisibility(View.GONE);
            holder.vRight.setVisibility(View.VISIBLE);
            chatView = holder.chatView[1];
        } else {
            holder.vLeft.setVisibility(View.VISIBLE);
            holder.vRight.setVisibility(View.GONE);
            chatView = holder.chatView[0];
        }

        ImageUtil.setImage(Common.HOST + "files/" + item.head, chatView.ivHead, 0);
        // Formats the epoch-millisecond time, e.g. 0 is shown as the epoch in the device's local
        // time zone.
        chatView.tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(item.time)));
        switch (item.type) {
            case 1:// 文本
                chatView.tvTextContent.setVisibility(View.VISIBLE);
                chatView.tvTextContent.setText(FaceUtil.replace(ct, PubUtil.ToDBC(item.content)));
                chatView.ivImageContent.setVisibility(View.GONE);
                chatView.llayoutRecord.setVisibility(View.GONE);
                // Always hides the right-side marker, even when the left set is shown, so a
                // recycled row does not keep a marker from an image or voice message.
                holder.chatView[1].ivUpload.setVisibility(View.GONE);
                break;
            case 2:// 图片

                chatView.tvTextContent.setVisibility(View.GONE);
                chatView.ivImageContent.setVisibility(View.VISIBLE);
                String[] bmpContent = null;
                if (item.content != null) {
                    // Content with a ";" is split into server file names; the second part is shown
                    // in the row, and the first part is the one the viewer opens on tap. Content
                    // without a ";" is treated as a local path.
                    if (item.content.contains(";")) {
                        bmpContent = item.content.split(";");
                        if (bmpContent != null && bmpContent.length == 2) {
                            ImageUtil.setImage(Common.HOST + "files/" + bmpContent[1], chatView.ivImageContent, 0);
                        }else if(bmpContent != null && bmpContent.length == 1){
                            ImageUtil.setImage(Common.HOST + "files/" + bmpContent[0], chatView.ivImageContent, 0);
                        }
                    } else {
                        // A value with no separator is loaded as a local image rather than fetched
                        // from the server.
                        chatView.ivImageContent.setImageBitmap(ImageUtil.getImage(item.content));
                    }
                }
                chatView.ivImageContent.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Index of the tapped image within the collected list, passed as "cur" to
                        // the pager.
                        int cur = 0;
                        // 获取所有图片
                        ArrayList<String> paths = new ArrayList<>();
                        // Collects every image in the whole conversation so the pager can swipe
                        // through all of them. E.g. with items [text, image A, image B] and B
                        // tapped, paths holds two entries and cur becomes 1.
                        for (int i = 0; i < datas.size(); i++) {
                            ChatItem curItem = datas.get(i);
                            if (curItem.type == 2) {
                                if (curItem.content != null) {
                                    if (curItem.content.contains(";")) {
                                        String imgs[] = curItem.content.split(";");
                                        paths.add(Common.HOST + "files/" + imgs[0]);
                                    } else {
                                        paths.add(curItem.content);
                                    }
                                }
                                // Compared by reference, so it matches only this exact item object
                                // from the list.
                                if (curItem == item) {
                                    cur = paths.size() - 1;
                                }
                            }
                        }

                        Intent it = new Intent(ct, ImageViewPagerActivity.class);
                        it.putExtra("cur", cur);
                        it.putStringArrayListExtra("path", paths);
                        ct.startActivity(it);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                chatView.llayoutRecord.setVisibility(View.GONE);
                // Image rows can carry an unfinished upload, so the marker state is refreshed on
                // each bind.
                break_point_resume_upload(holder, item);
                break;
            case 3:// 录音
                chatView.tvTextContent.setVisibility(View.GONE);
                chatView.ivImageContent.setVisibility(View.GONE);
                chatView.llayoutRecord.setVisibility(View.VISIBLE);
                chatView.tvRecordTime.setText(item.recordTime + "\"");
                // The bar width grows 5 px per second up to 40 s (e.g. 12 s gives 60 px, 40 s
                // gives 200 px); anything longer is fixed at 250 px.
                if (item.recordTime > 40) {
                    chatView.tvRecordSize.setWidth(250);
                } else {
                    chatView.tvRecordSize.setWidth(item.recordTime * 5);
                }

                chatView.llayoutRecord.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // A second tap on the note that is playing stops it; any other tap starts
                        // the tapped note, and playRecord drops whatever was playing.
                        if (mediaPlayer != null) {
                            if (isPlaying) {
                                if (lastClickItem == item.time) {
                                    stopPlay(chatView, item);
                                } else {
                                    playRecord(chatView, item);
                                }
                            } else {
                                playRecord(chatView, item);
                            }
                        } else {
                            playRecord(chatView, item);
                        }
                        // Recorded after the play or stop decision, so the next tap is compared
                        // against this note.
                        lastClickItem = item.time;
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                break_point_resume_upload(holder, item);
                break;
        }

        return convertView;
    }

    /**
     * 断点续传
     * @param holder
     * @param item
     */

    private void break_point_resume_upload(Holder holder, final ChatItem item) {
        // The break_points result is always overwritten below: the marker ends up visible exactly
        // when either table holds rows for this message.
        if (item.break_points == 1) {
            holder.chatView[1].ivUpload.setVisibility(View.VISIBLE);//显示正在上传的标志
        } else {
            holder.chatView[1].ivUpload.setVisibility(View.GONE);//上传完成以后隐藏标志
        }
        // tuwen_consult rows go into data and tuwen_consult_1 rows into firstOrData; both are
        // keyed by the current user and this message's time.
        List<PosBean> firstOrData = new ArrayList<>();
        List<PosBean> data = new ArrayList<>();
        getData(item,firstOrData,data);//从数据库中获取数据
        if (data.size() > 0) {//说明文本图文会话部分数据提交失败
            holder.chatView[1].ivUpload.setVisibility(View.VISIBLE);//未上传完成的标志
        }
        if(firstOrData.size() > 0){
            holder.chatView[1].ivUpload.setVisibility(View.VISIBLE);
        }
        if (data.size() == 0 && firstOrData.size() ==0) {
            holder.chatView[1].ivUpload.setVisibility(View.GONE);
        }
        // The listener is attached even when the marker is hidden, so it takes effect once the
        // marker becomes visible.
        holder.chatView[1].ivUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                SQLiteDatabase db = WYDbHelper.getInstance(ct).getReadableDatabase();
                // The time is bound as a string, so it must match the stored value exactly.
                String[] args = new String[]{cusId, item.time + ""};
                Cursor cursor;
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery("select upload_status from consultation where user = ? and time = ?", args);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, "select upload_status from consultation where user = ? and time = ?", args);
                }
                // Reset before the query, so a message with no consultation row counts as not
                // uploading.
                upload_status = 0;
                if (cursor != null && cursor.moveToNext()) {
                    upload_status = cursor.getInt(cursor.getColumnIndex("upload_status"));
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Status 0 starts a retry; any other value only shows a toast, which blocks
                // duplicate retries while the flag is 1.
                if (upload_status == 0) {//未在上传
                    Toast.makeText(ct, "续传中...", Toast.LENGTH_SHORT).show();
                    if (db.isOpen()) {
                        // The status is written before the upload starts, so a quick second tap
                        // already sees 1.
                        db.execSQL("update consultation set upload_status = ? where user = ? and time = ?", new Object[]{1, cusId, item.time});//将上传状态改成正在上传 便于用户再次点击的时候进行提示
                    }
                    // Queried again at tap time, because the tables may have changed since the row
                    // was bound.
                    List<PosBean> firstOrData = new ArrayList<>();
                    List<PosBean> data = new ArrayList<>();
                    getData(item,firstOrData,data);
                    String path = null;
                    File file = null;
                    // Image files are named by the message time and voice files by
                    // startRecordTime, both under the default file directory. Text items leave
                    // path null.
                    if(item.type ==2){//图片
                        path = FilePathUtils.getIntance(ct).getDefaultFilePath() + "/" + item.time + ".jpg";
//                        音频
                    }else if(item.type ==3){
                        path = FilePathUtils.getIntance(ct).getDefaultFilePath() + "/" + item.startRecordTime + ".amr";
                    }

                    // A file is built only when either table still holds pending rows; otherwise
                    // null is passed to the upload.
                    if (data.size() > 0) {//说明文本图文会话部分数据提交失败
                        file = new File(path);
                    }else if(firstOrData.size() >0){
                        file = new File(path);
                    }
                    ChatFileUpload.fileUpload(ct, file, "msg",item );//"msg"为信道类型
                }else {
                    Toast.makeText(ct, "正在上传中,请勿再点击", Toast.LENGTH_SHORT).show();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * 从数据库中获取会话的部分的数据
     * @param item
     * @param firstOrData
     * @param data
     */

    private void getData(ChatItem item, List<PosBean> firstOrData, List<PosBean> data) {
        // Both queries use the same readable database and read cusId from WYSp again, not from the
        // field.
        SQLiteDatabase db = WYDbHelper.getInstance(ct).getReadableDatabase();
        String[] args = new String[]{WYSp.getString("cusId", ""), item.time + ""};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery("select * from tuwen_consult where user = ? and time = ?", args);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select * from tuwen_consult where user = ? and time = ?", args);
        }
        // Each row becomes a PosBean holding its pos, fileName and content columns, kept in query
        // order.
        while (cursor != null && cursor.moveToNext()) {
            PosBean pb = new PosBean();
            int pos = cursor.getInt(cursor.getColumnIndex("pos"));
            String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            pb.pos = pos;
            pb.fileName = fileName;
            pb.content = content;
            data.add(pb);
        }
        if (cursor != null) {
            cursor.close();
        }

        String[] args1 = new String[]{WYSp.getString("cusId", ""), item.time + ""};
        Cursor cursor1;
        if (!(db instanceof SQLiteDatabase)) {
            cursor1 = db.rawQuery("select * from tuwen_consult_1 where user = ? and time = ?", args1);
        } else {
            cursor1 = NBSSQLiteInstrumentation.rawQuery(db, "select * from tuwen_consult_1 where user = ? and time = ?", args1);
        }
        while (cursor1 != null && cursor1.moveToNext()) {
            PosBean pb = new PosBean();
            int pos = cursor1.getInt(cursor1.getColumnIndex("pos"));
            String fileName = cursor1.getString(cursor1.getColumnIndex("fileName"));
            String content = cursor1.getString(cursor1.getColumnIndex("content"));
            pb.pos = pos;
            pb.fileName = fileName;
            pb.content = content;
            firstOrData.add(pb);
        }
        if (cursor1 != null) {
            cursor1.close();
        }

    }

    /**
     * Stops and releases the current player. Errors from a player that is already released are
     * swallowed.
     */
    private void releasePlayer() {
        // Both calls are tried even on a player that is already released, and any exception is
        // ignored. The field keeps pointing at the released player.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Downloads the note from the server file path in item.content and then plays the local result
     * on the main thread.
     */
    private void playRecord(final ChatView view, final ChatItem item) {
        // The previous player is stopped before the next download.
        releasePlayer();
        // 用客户端Http去请求播放
        new AsyncTask<String, String, String>() {
            protected String doInBackground(String... params) {
                // Http.download returns the string that is later used as the player's data source.
                return Http.download(ct, params[0]);
            }

            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // A download of an earlier tap may have finished first and started its player.
                releasePlayer();
                // A fresh player per note, assigned to the shared field, so stopPlay and the next
                // tap act on it.
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(s);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    // On completion stopPlay runs, which clears the flag, stops the timer and
                    // resets the icon.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer arg0) {
                            stopPlay(view, item);
                        }
                    });
                    isPlaying = true;
                    if (timerUpdateRecordImage != null) {
                        timerUpdateRecordImage.cancel();
                    }
                    // Frames advance once a second, starting one second after playback begins.
                    timerUpdateRecordImage = new Timer();
                    timerUpdateRecordImage.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            updateRecordImage(view, item);
                        }
                    }, 1000, 1000 );
                } catch (Exception e) {
                    // Any failure while preparing or starting is handled as a stop, which resets
                    // the icon and flag.
                    stopPlay(view, item);
                }
            }
        }.execute(Common.HOST + "files/" + item.content);

    }

    /**
     * 更新播放录音的效果图
     *
     * @param view
     * @param item
     */
    private void updateRecordImage(final ChatView view, final ChatItem item) {
        // Timer callbacks run on a background thread, so the icon change is posted to the main
        // looper.
        Handler h = new Handler(ct.getMainLooper());
        h.post(new Runnable() {

            @Override
            public void run() {
                // The other party's frames are used unless the sender is the current user,
                // matching the side chosen in getView.
                int rid = anim_left[index];
                if (cusId.equals(item.sender)) {
                    rid = anim_right[index];
                }
                view.ivRecord.setImageResource(rid);
                // Cycles the frame 0, 1, 2, 0 across ticks.
                index++;
                if (index > 2) {
                    index = 0;
                }
            }
        });

    }

    private void stopPlay(final ChatView view, final ChatItem item) {
        // Cleared first, so a tap arriving during teardown starts a new note instead of stopping
        // again.
        isPlaying = false;
        releasePlayer();
        if (timerUpdateRecordImage != null) {
            timerUpdateRecordImage.cancel();
        }
        // Posted to the main looper because this also runs from the player's completion callback
        // and from the failure path.
        Handler h = new Handler(ct.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                // The last frame is the resting icon shown when nothing is playing.
                int rid = anim_left[2];
                if (cusId.equals(item.sender)) {
                    rid = anim_right[2];
                }
                view.ivRecord.setImageResource(rid);
            }
        });
    }
}
