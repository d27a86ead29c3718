/*
 * Collects one reading on this screen and sends it through two chained requests: save() fills the
 * XueTang kept in xt, doFetchData runs the ProductManage call that matches each request type, and
 * doProcessData starts the add only once the check's answer arrives. The chosen period and the
 * picked time stay in jcsjd and time between clicks and are read only when save() runs. They carry
 * over from one save to the next, while the value and memo fields are cleared.
 */
package com.solrelin.health.view.activity.xuetang;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bridarix.util.TextUtil;
import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.XueTang;
import com.solrelin.health.util.ActivitySwitcher;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.WYBaseActivity;

import java.util.Calendar;

/**
 * Blood-sugar entry: a value, its period (0 fasting to 6 before sleep) and time, and a memo. The
 * server checks it (10040) before it is saved (10041). Opens the table, the charts and the ranges.
 */
public class XueTangActivity extends WYBaseActivity {
    private static final String TAG = "XueTangActivity";
    /**
     * Position in this array is the period number, so tv_1 is period 0 and tv_7 is period 6.
     */
    private static final int[] PERIOD_IDS = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7};
    private final TextView[] periods = new TextView[PERIOD_IDS.length];
    /**
     * Set to the moment the screen is created; the pickers overwrite its parts, and nothing resets
     * it after a save.
     */
    private final Calendar time = Calendar.getInstance();
    private EditText etValue, etMemo;
    private TextView tvTime;
    private int jcsjd;
    /**
     * Kept in a field because the check request and the add request both send this same object,
     * which each save() builds once.
     */
    private XueTang xt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xuetang);
        initActionBar("血糖", -1);
        etValue = findViewById(R.id.tv_xt_zhi);
        etMemo = findViewById(R.id.et_beizhu_detail);
        tvTime = findViewById(R.id.tv_time);
        for (int i = 0; i < PERIOD_IDS.length; i++) {
            periods[i] = findViewById(PERIOD_IDS[i]);
            periods[i].setOnClickListener(this);
        }
        int[] clickable = {R.id.tv_time, R.id.btn_save, R.id.tv_detail, R.id.tv_line, R.id.tv_franges};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
        // Period 0 is preselected, so a save without any tab tap still sends a period.
        selectPeriod(0);
        showTime();
    }

    private void selectPeriod(int p) {
        jcsjd = p;
        for (int i = 0; i < periods.length; i++) {
            // Recolors every tab on each selection, so only the tab at index p shows the selected
            // color.
            periods[i].setTextColor(getResources().getColor(i == p ? R.color.font_tab_selected_color : R.color.font_tab_unselected_color));
        }
    }

    private void showTime() {
        tvTime.setText(CommonUtil.getDate(time.getTimeInMillis()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A period tab also reaches the switch below, where its id matches no case and falls to
        // default.
        for (int i = 0; i < periods.length; i++) {
            if (v == periods[i]) {
                selectPeriod(i);
            }
        }
        switch (v.getId()) {
            case R.id.tv_time:
                pickTime();
                break;
            case R.id.btn_save:
                save();
                break;
            case R.id.tv_detail:
                ActivitySwitcher.getINSTANCE().gotoActivity(ct, XtFormActivity.class);
                break;
            case R.id.tv_line:
                ActivitySwitcher.getINSTANCE().gotoActivity(ct, XtChartActivity.class);
                break;
            case R.id.tv_franges:
                ActivitySwitcher.getINSTANCE().gotoActivity(ct, XtControlActivity.class);
                break;
            default:
                break;
        }
    }

    /** The date, then the time of day. */
    private void pickTime() {
        // DatePickerDialog and Calendar both count months from 0, so the values pass straight
        // through in both directions.
        new DatePickerDialog(ct, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Only year, month and day change here; hour and minute keep their old values
                // until the time dialog sets them.
                time.set(year, month, day);
                // The time dialog opens only after a date is chosen, preset to the hour and minute
                // held in time, in 24-hour mode.
                new TimePickerDialog(ct, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        time.set(Calendar.HOUR_OF_DAY, hour);
                        time.set(Calendar.MINUTE, minute);
                        // The label is refreshed only after both the date and the time have been
                        // set.
                        showTime();
                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true).show();
            }
        }, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void save() {
        String value = etValue.getText().toString().trim();
        float v;
        try {
            // Any text that Float.parseFloat rejects, e.g. "5,6", ends the save before anything is
            // sent; blank input gets the ask-for-a-value message and other text the
            // ask-for-a-correct-value one.
            v = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            CommonUtil.makeCustomToast(ct, TextUtil.isEmpty(value) ? "请输入血糖值" : "请输入正确的血糖值");
            return;
        }
        // A fresh object on each save, so a later tap never changes the object an earlier request
        // is still using.
        xt = new XueTang();
        xt.setXtValue(v);
        xt.setXtJcsjStamp(time.getTimeInMillis());
        xt.setXtJcsjd(jcsjd);
        xt.setXtMemo(etMemo.getText().toString().trim());
        showDialog("正在保存...");
        // Only the check request starts here; the add follows from doProcessData.
        doConnection(Constant.DATA_VALIDATE_XT_TYPE, xt);
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.DATA_VALIDATE_XT_TYPE:
                return new ProductManage(ct).validateXt(xt, TAG);
            case Constant.DATA_ADD_XT_TYPE:
                return new ProductManage(ct).addXt(xt);
            default:
                return super.doFetchData(param);
        }
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.DATA_VALIDATE_XT_TYPE:
                // The add carries no argument because doFetchData reads the same xt field.
                doConnection(Constant.DATA_ADD_XT_TYPE);
                break;
            case Constant.DATA_ADD_XT_TYPE:
                closeDialog();
                CommonUtil.makeCustomToast(ct, "保存成功");
                // Value and memo are cleared only after the add's answer, so the entry stays on
                // screen while a request runs; period and time are kept for the next reading.
                etValue.setText("");
                etMemo.setText("");
                break;
            default:
                break;
        }
    }
}
