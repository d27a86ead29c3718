/*
 * Runs in one of two modes, chosen by the "his" extra. Live mode starts an LMTPDecoder on the
 * device passed in and shows each reading. Between start and stop it collects readings for the
 * curves, movement marks and a sound file. Stop writes the session into the taixin table and hands
 * over to TaixinDataActivity with "auto" set. History mode draws the curves of a saved recording,
 * loaded through CommonUtil.getData, and shows its report state. From there, a fetal monitoring
 * recording can be sent for reading. This runs as a chain of requests, each started by next, where
 * each success starts the next one: price, order, order total, payment, check, reading request.
 */
package com.solrelin.health.view.activity.newTemp;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridarix.util.FilePathUtils;
import com.bridarix.view.widget.AlertDialogEx;
import com.luckcome.lmtpdecorder.LMTPDecoder;
import com.luckcome.lmtpdecorder.data.FhrData;
import com.selbetor.pw.R;
import com.solrelin.health.api.member.PayMentManage;
import com.solrelin.health.api.member.TaixinManage;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.PayMent;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Taixin;
import com.solrelin.health.model.TaixinEntity;
import com.solrelin.health.util.ActivitySwitcher;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.util.JsonUtil;
import com.solrelin.health.view.activity.BluetoothConnectActivity;
import com.solrelin.health.view.activity.taxin.TaijianReportDetailActivity;
import com.solrelin.health.view.widget.CurveView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 胎心监护 (activity_tx_jianhu), fetal monitoring or, with "tj" false, fetal heart. Live: with the
 * monitor from the device list (BluetoothDevice.EXTRA_DEVICE, "first", "connerType", "tj") its
 * fhr1, afm and toco show as they come;
 * a session from start to stop, with the movements the user marks, is kept in the taixin table
 * and its sound in <start>.wav, then the records screen sends it. "his": a kept recording's
 * curves (startTime, endTime, reportStatus, id, reportId, connerType); one without a report can
 * order a reading (price, order, payment, check, request) and a read one opens its report.
 */
public class TaixinJianhuActivity extends YMActivity implements LMTPDecoder.LMTPDecoderListener {
    /**
     * monitoring is true only between a successful start and the following stop; readings are kept
     * only while it is set.
     */
    private boolean his, tj, monitoring;
    private long startTime, endTime;
    private int reportStatus, connerType;
    private String reportId;
    private LMTPDecoder decoder;
    private TaixinManage mTaixinManage;
    private PayMentManage mPayMentManage;
    /**
     * In history mode this is replaced by the loaded recording. The order chain reads its tj id
     * and stores the order id on it.
     */
    private Taixin mTaixin = new Taixin();
    private final PayMent mPayMent = new PayMent();
    private final List<TaixinEntity> data = new ArrayList<>();
    /**
     * Movement marks, stored as click times in milliseconds.
     */
    private final List<Long> tdList = new ArrayList<>();
    /**
     * The fhr and toco values are kept apart from data so that the curve views can be redrawn from
     * them.
     */
    private final List<Integer> fhrs = new ArrayList<>(), tocos = new ArrayList<>();
    private TextView tvFhr, tvAfm, tvToco, tvTime, tvTd, tvStatus, btnStart;
    private CurveView cvTx, cvGs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tx_jianhu);
        his = getIntent().getBooleanExtra("his", false);
        tj = getIntent().getBooleanExtra("tj", true);
        // connerType defaults to 1; showStatus hides the submit button when it is 2.
        connerType = getIntent().getIntExtra("connerType", 1);
        // Only live mode gets the right action-bar icon, which opens the recordings list in
        // onClick.
        initActionBar(his ? "监护记录" : "胎心监护", his ? -1 : R.drawable.icon_tj_history);
        tvFhr = findViewById(R.id.tv_taixin_lv);
        tvAfm = findViewById(R.id.tv_taidong);
        tvToco = findViewById(R.id.tv_gongsuo);
        tvTime = findViewById(R.id.tv_record_time);
        tvTd = findViewById(R.id.tv_td_times);
        tvStatus = findViewById(R.id.tv_status);
        btnStart = findViewById(R.id.btn_start_jc);
        cvTx = findViewById(R.id.cv_tx);
        cvGs = findViewById(R.id.cv_gs);
        for (int id : new int[]{R.id.btn_start_jc, R.id.record_td, R.id.ll_start_blue_tooth, R.id.btn_submit, R.id.btn_see_report}) {
            findViewById(id).setOnClickListener(this);
        }
        mTaixinManage = new TaixinManage(ct);
        mPayMentManage = new PayMentManage(ct);
        if (his) {
            showHis();
        } else {
            startLive();
        }
    }

    private void startLive() {
        BluetoothDevice device = getIntent().getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Without a device no decoder is made. The start and movement buttons are hidden, and only
        // the link to the device list is offered.
        if (device == null) {
            // 未连接设备
            findViewById(R.id.ll_start_blue_tooth).setVisibility(View.VISIBLE);
            btnStart.setVisibility(View.GONE);
            findViewById(R.id.record_td).setVisibility(View.GONE);
            return;
        }
        decoder = new LMTPDecoder(device);
        decoder.setLMTPDecoderListener(this);
        decoder.startWork();
        // The tip dialog shows only when the caller passes "first" as true, and its button only
        // dismisses it.
        if (getIntent().getBooleanExtra("first", false)) {
            final Dialog tip = new Dialog(ct, R.style.popProgressDialog);
            tip.setContentView(R.layout.dlg_taixin_tip);
            tip.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tip.dismiss();
                }
            });
            tip.show();
        }
    }

    @Override
    public void fhrDataChanged(FhrData d) {
        // The live numbers update on every reading, whether monitoring or not.
        tvFhr.setText(String.valueOf(d.fhr1));
        tvAfm.setText(String.valueOf(d.afm));
        tvToco.setText(String.valueOf(d.toco));
        if (monitoring) {
            data.add(new TaixinEntity(d));
            fhrs.add(d.fhr1);
            tocos.add(d.toco);
            // Curves are redrawn from the whole list on each reading: fetal heart rate on a 50 to
            // 210 scale, and toco on 0 to 100.
            cvTx.setData(fhrs, 50, 210);
            cvGs.setData(tocos, 0, 100);
            // Shows the time elapsed since start, as formatted by getDuration.
            tvTime.setText(CommonUtil.getDuration(System.currentTimeMillis() - startTime));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_bar_layout_right:
                // Opens the list of recordings of the same kind.
                startActivity(new Intent(ct, TaixinDataActivity.class).putExtra("tj", tj));
                break;
            case R.id.ll_start_blue_tooth:
                startActivity(new Intent(ct, BluetoothConnectActivity.class).putExtra("connerType", connerType).putExtra("tj", tj));
                break;
            case R.id.btn_start_jc:
                if (monitoring) {
                    stop();
                } else {
                    start();
                }
                break;
            case R.id.record_td:
                if (monitoring) {
                    // Marks are taken only while monitoring; the count shown is the size of the
                    // list.
                    tdList.add(System.currentTimeMillis());
                    tvTd.setText("胎动 " + tdList.size() + " 次");
                }
                break;
            case R.id.btn_submit:
                // Starts the report order chain with the price request.
                next(Constant.ANALYSIS_REPORT_PRICE_TYPE);
                break;
            case R.id.btn_see_report:
                ActivitySwitcher.getINSTANCE().gotoTaijianReportDetailActivity(ct, reportId, startTime, TaijianReportDetailActivity.class);
                break;
        }
    }

    private void start() {
        // startTime is set first because the sound file is named after it.
        startTime = System.currentTimeMillis();
        // The lists are cleared so that a new session never carries readings from an earlier one.
        data.clear();
        tdList.clear();
        fhrs.clear();
        tocos.clear();
        try {
            decoder.startRecordWave(wave());
        } catch (Exception e) {
            CommonUtil.makeCustomToast(ct, "无法录制胎心音");
            return;
        }
        monitoring = true;
        btnStart.setText("结束监护");
        tvTd.setText("胎动 0 次");
    }

    private File wave() {
        return new File(FilePathUtils.getIntance(ct).getDefaultFilePath(), startTime + ".wav");
    }

    /**
     * Keeps the session (not yet uploaded) and opens the records screen, which sends it.
     */
    private void stop() {
        // monitoring is cleared before the empty check, so even an empty session ends.
        endTime = System.currentTimeMillis();
        monitoring = false;
        decoder.finishRecordWave();
        btnStart.setText("开始监护");
        // A session with no readings keeps nothing: the sound file is deleted and no row is
        // written.
        if (data.isEmpty()) {
            wave().delete();
            CommonUtil.makeCustomToast(ct, "监护时间过短，未保存");
            return;
        }
        SQLiteDatabase db = WYDbHelper.getInstance(ct).getWritableDatabase();
        // The row is inserted with report, upload, voice and download status all 0, which
        // showStatus shows as "未上传". Type 4 or 1 follows tj, and the readings and movement marks
        // are stored as JSON.
        db.execSQL("insert into taixin (user, type, start_time, end_time, txData, tdData, reportStatus, upload_status,"
                + " voice_status, download_status, connerType) values (?,?,?,?,?,?,0,0,0,0,?)",
                new Object[]{WYSp.getString("cusId", ""), tj ? 4 : 1, startTime, endTime, JsonUtil.bean2Json(data),
                        JsonUtil.bean2Json(tdList), connerType});
        // The records screen starts with auto set so that it sends the new session. This screen
        // then finishes, and onDestroy stops the decoder.
        startActivity(new Intent(ct, TaixinDataActivity.class).putExtra("tj", tj).putExtra("auto", true));
        finish();
    }

    private void showHis() {
        startTime = getIntent().getLongExtra("startTime", 0);
        endTime = getIntent().getLongExtra("endTime", 0);
        reportStatus = getIntent().getIntExtra("reportStatus", 0);
        reportId = getIntent().getStringExtra("reportId");
        btnStart.setVisibility(View.GONE);
        findViewById(R.id.record_td).setVisibility(View.GONE);
        // The recording is loaded from its start and end times. An "id" extra replaces its tj id,
        // so the order request, which sends getTjId, uses the passed id.
        mTaixin = CommonUtil.getData(ct, null, tj, startTime, endTime);
        if (getIntent().getStringExtra("id") != null) {
            mTaixin.setTjId(getIntent().getStringExtra("id"));
        }
        for (TaixinEntity e : mTaixin.getData()) {
            fhrs.add(e.fhr1);
            tocos.add(e.toco);
        }
        cvTx.setData(fhrs, 50, 210);
        cvGs.setData(tocos, 0, 100);
        // The duration is the difference of the two extras; with both missing it is 0.
        tvTime.setText(CommonUtil.getDuration(endTime - startTime));
        tvTd.setText("胎动 " + mTaixin.getTdTdsj().size() + " 次");
        showStatus();
    }

    private void showStatus() {
        String[] texts = {"未上传", "未解读", "解读中", "已解读", "已解读"};
        // The status is clamped to 0..4 before indexing, so for example 7 shows "已解读" and -1 shows
        // "未上传".
        tvStatus.setText(texts[Math.max(0, Math.min(reportStatus, 4))]);
        // A reading can be ordered only for fetal monitoring, only when the status is 1 ("未解读"),
        // and not when connerType is 2.
        findViewById(R.id.btn_submit).setVisibility(tj && reportStatus == 1 && connerType != 2 ? View.VISIBLE : View.GONE);
        // A status of 3 or higher shows the report button.
        findViewById(R.id.btn_see_report).setVisibility(reportStatus >= 3 ? View.VISIBLE : View.GONE);
    }

    /** The next request of the report order; a re-login repeats it. */
    private void next(int request) {
        // type is set before the request so that a login answer can repeat this step through next.
        type = request;
        showDialog("正在加载中...");
        // Every step sends the stored "sp.key" value with its request.
        doConnection(request, WYSp.getString("sp.key", ""));
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.LOGIN_TASK_TYPE:
                return mUserManage.login(mUser);
            case Constant.ANALYSIS_REPORT_PRICE_TYPE:
                return mTaixinManage.queryPrice();
            case Constant.ORDER_SAVE_TYPE:
                return mTaixinManage.saveOrder(null, result, 2, mTaixin.getTjId());
            case Constant.QUERY_TOTAL_MONEY_TYPE:
                return mPayMentManage.getTotalMoneyAndBalance(mTaixin.getOrderId());
            case Constant.ORDER_PAY_TYPE:
                return mPayMentManage.payOrder(mPayMent, result);
            case Constant.ANALYSIS_REPORT_CHECK_TYPE:
                return mTaixinManage.checkTimes(mTaixin);
            case Constant.ANALYSIS_IWANT_TYPE:
                return mTaixinManage.analysisReport(mTaixin);
            default:
                return result;
        }
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.LOGIN_TASK_TYPE:
                // After a re-login, the pending step is sent again.
                next(type);
                break;
            case Constant.ANALYSIS_REPORT_PRICE_TYPE:
                // The order is placed only if the user accepts the price; cancel ends the chain.
                new AlertDialogEx.Builder(ct)
                        .setMessage("胎监报告解读费用：" + ((Taixin) result.getData()).getPrice() + "元，是否提交解读？")
                        .setNegativeButton("取消", null, true)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                next(Constant.ORDER_SAVE_TYPE);
                            }
                        }, true).show();
                break;
            case Constant.ORDER_SAVE_TYPE:
                // The order id from this answer is kept for the total and payment steps.
                mTaixin.setOrderId(((Taixin) result.getData()).getOrderId());
                next(Constant.QUERY_TOTAL_MONEY_TYPE);
                break;
            case Constant.QUERY_TOTAL_MONEY_TYPE:
                mPayMent.setOrderId(mTaixin.getOrderId());
                // Pay type 3 is the only one this screen uses; the dialog says the order is paid
                // from the account balance.
                mPayMent.setPayType(3);
                new AlertDialogEx.Builder(ct)
                        .setMessage("订单金额：" + ((PayMent) result.getData()).getMoney() + "元，使用账户余额支付")
                        .setNegativeButton("取消", null, true)
                        .setPositiveButton("支付", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                next(Constant.ORDER_PAY_TYPE);
                            }
                        }, true).show();
                break;
            case Constant.ORDER_PAY_TYPE:
                next(Constant.ANALYSIS_REPORT_CHECK_TYPE);
                break;
            case Constant.ANALYSIS_REPORT_CHECK_TYPE:
                next(Constant.ANALYSIS_IWANT_TYPE);
                break;
            case Constant.ANALYSIS_IWANT_TYPE:
                // Status 2 shows as "解读中". The local row is found by user and start time, and the
                // broadcast announces the changed history before the buttons are refreshed.
                reportStatus = 2;
                WYDbHelper.getInstance(ct).getWritableDatabase().execSQL("update taixin set reportStatus = ? where user = ? and start_time = ?",
                        new Object[]{2, WYSp.getString("cusId", ""), startTime});
                sendBroadcast(new Intent("solrelin.data.update.his"));
                CommonUtil.makeCustomToast(ct, "提交成功，请等待医生解读");
                showStatus();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // There is no decoder in history mode or when no device was passed.
        if (decoder != null) {
            decoder.stopWork();
        }
    }
}
