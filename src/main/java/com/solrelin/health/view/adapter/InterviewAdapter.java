/*
 * Lists doctors with name, department, title, avatar and online state, and lets the user start a
 * paid video session with an online doctor. Tapping the camera of an online row stores the doctor
 * and sends CONSUME_VIDEO_PRICE_TYPE with a stored key. doFetchData passes the request to
 * DoctorManage.resumeVideoPrice, and doProcessData hands the answer to alert. alert reads a Doctor
 * and a Video from the answer and shows the fee terms and balance. When the balance suffices, it
 * also offers a button that opens InterviewConnectActivity. After a LOGIN_TASK_TYPE answer, doNext
 * repeats the price query for the same doctor.
 */
package com.solrelin.health.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.bridarix.common.Common;
import com.bridarix.util.TextUtil;
import com.bridarix.view.widget.AlertDialogEx;
import com.selbetor.pw.R;
import com.solrelin.health.Base.CommonAdapter;
import com.solrelin.health.Glide.GlideUtil;
import com.solrelin.health.api.member.DoctorManage;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Doctor;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Video;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.InterviewConnectActivity;

import java.util.List;

/**
 * 视讯 adapter
 *
 */
public class InterviewAdapter extends CommonAdapter {
    private Context ct;

    /**
     * The caller's list, held by reference; getCount treats null as empty.
     */
    private List<Doctor> datas;
    /**
     * Created on each camera tap in goInterview, so it exists before doFetchData handles
     * CONSUME_VIDEO_PRICE_TYPE.
     */
    private DoctorManage mDoctorManage;
    private String key;
    /**
     * Set on the camera tap, then replaced by the Doctor in the price answer. The confirm button
     * and doNext read it.
     */
    private Doctor mDoctor;

    /**
     * 初始化
     *
     * @param ct
     * @param datas
     */
    public InterviewAdapter(Context ct, List<Doctor> datas) {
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
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;
        // Reuses the tagged Holder of a recycled row; otherwise inflates a row and looks its views
        // up once.
        if (view == null || view.getTag() == null) {
            holder = new Holder();
            view = View.inflate(ct, R.layout.item_list_interview, null);
            holder.llayoutMain = view.findViewById(R.id.llayout_main);
            holder.ivHead = view.findViewById(R.id.iv_head);
            holder.tvName = view.findViewById(R.id.tv_name);
            holder.tvOnline = view.findViewById(R.id.tv_online);
            holder.tvTitle = view.findViewById(R.id.tv_title);
            holder.tvDept = view.findViewById(R.id.tv_dept);
            holder.ivCamera = view.findViewById(R.id.iv_camera);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        final Doctor item = datas.get(position);
        holder.tvName.setText(item.getName());
        holder.tvDept.setText(item.getDepartment());
        boolean isOnline;
        // Status 1 counts as online; every other value is offline.
        if (item.getStatus() == 1) {
            isOnline = true;
            holder.tvOnline.setText("在线");
            holder.ivCamera.setImageResource(R.drawable.ic_shixun_blue);
            // Only online rows get a listener, so only they can start the price query.
            holder.ivCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    goInterview(item);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            holder.tvName.setTextColor(Color.parseColor("#1cb8ef"));
            holder.tvOnline.setTextColor(Color.parseColor("#ff7ca4"));
        } else {
            isOnline = false;
            holder.tvOnline.setText("离线");
            holder.ivCamera.setImageResource(R.drawable.ic_shixun_gray);
            // Clearing the listener keeps a recycled row that was online from starting a session
            // for an offline doctor.
            holder.ivCamera.setOnClickListener(null);
            holder.tvName.setTextColor(Color.parseColor("#999999"));
            holder.tvOnline.setTextColor(Color.parseColor("#999999"));
        }
        // The avatar URL is Common.HOST + "files/" + header, e.g. "d.png" gives Common.HOST +
        // "files/d.png". Whether header is empty and whether the doctor is offline are passed
        // along too.
        GlideUtil.loadImageView(ct, Common.HOST + "files/" + item.getHeader(), holder.ivHead, TextUtil.isEmpty(item.getHeader()), !isOnline);
        holder.tvTitle.setText(item.getJob());
        holder.tvDept.setText(item.getDepartment());
        return view;
    }


    /**
     * Remembers the doctor for doFetchData, reads the stored "sp.key" ("" if absent) and sends
     * CONSUME_VIDEO_PRICE_TYPE.
     */
    private void goInterview(Doctor item) {
        // A new manager is made on each tap. mDoctor and key are set before doConnection so that
        // doFetchData can read them.
        mDoctorManage = new DoctorManage(ct);
        mDoctor = item;
        key = WYSp.getString("sp.key", "");
        doConnection(Constant.CONSUME_VIDEO_PRICE_TYPE, null, key);
    }

    @Override
    public Result doFetchData(Object object) throws Exception {
        Result data = (Result) object;
        Result result = data;

        switch (data.getType()) {
            case Constant.LOGIN_TASK_TYPE:
                result = mUserManage.login(mUser);
                break;
            case Constant.CONSUME_VIDEO_PRICE_TYPE:
                // Uses the doctor stored by goInterview together with the request itself.
                result = mDoctorManage.resumeVideoPrice(mDoctor, data);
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
            case Constant.CONSUME_VIDEO_PRICE_TYPE:
                alert(result);
                break;
        }
    }

    @Override
    public void doErrorData(Object object) throws Exception {
        super.doErrorData(object);
    }

    /**
     * Shows nothing when result is null or its data holds fewer than two entries. The data must be
     * a list whose first entry is a Doctor and whose second is a Video, or the casts throw.
     */
    private void alert(Result result) {
        if (result == null) {
            return;
        }
        List<Object> objects = (List<Object>) result.getData();
        if (objects == null || objects.size() <= 1) {
            return;
        }
        mDoctor = (Doctor) objects.get(0);
        Video video = (Video) objects.get(1);

        String ysbc = video.getYsbc();
        String jbjg = video.getJbjg();
        String ysjg = video.getYsjg();
        String jbsc = video.getJbsc();
        String khye = video.getKhye();
        boolean ok = video.isOk();
        String svId = video.getSvId();
        int kysc = video.getKysc();

        // E.g. jbjg 10, jbsc 30, ysbc 5, ysjg 2 and khye 50 read as: 10 yuan per call, at most 30
        // minutes, 2 yuan per extra 5 minutes with a partial block charged as a full 5, then a
        // balance of 50.
        StringBuffer buff = new StringBuffer();
        buff.append("尊敬的用户您好！您当前所使用的功能为有偿服务，我们的收费标准为").append(jbjg).append("元/次；");
        buff.append("每次视讯的时间不得超过").append(jbsc).append("分钟；");
        buff.append("超过部分按每").append(ysbc).append("分钟").append(ysjg).append("元计费；");
        buff.append("不足").append(ysbc).append("分钟按").append(ysbc).append("分钟计。");
        buff.append("\r\n\r\n您当前的帐户余额为：").append(khye).append("元");
        // When isOk is false, the note about the short balance is added and no confirm button is
        // set below, so the dialog can only be cancelled.
        if (!ok) {
            buff.append("\r\n不足以支付基础花费");
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(ct)
                .setTitle("温馨提示")
                .setMessage(buff.toString())
                .setNegativeButton("取消", null, true);
        if (ok) {
            builder.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // The session length kysc and the session id svId come from the Video. The
                    // doctor is read from mDoctor when the button is pressed.
                    Intent it = new Intent(ct, InterviewConnectActivity.class);
                    it.putExtra("doctor", mDoctor);
                    it.putExtra("time", kysc);
                    it.putExtra("id", svId);
                    ct.startActivity(it);
                    NBSEventTraceEngine.onClickEventExit();
                }
            }, true);
        }

        builder.show();

    }

    @Override
    protected void doNext() {
        // Repeats the CONSUME_VIDEO_PRICE_TYPE query for mDoctor after a re-login.
        goInterview(mDoctor);
    }

    /**
     * Child views found once per inflated row and kept in its tag.
     */
    static class Holder {
        ImageView ivHead;
        TextView tvName;
        TextView tvOnline;
        TextView tvTitle;
        TextView tvDept;
        ImageView ivCamera;
        LinearLayout llayoutMain;
    }
}
