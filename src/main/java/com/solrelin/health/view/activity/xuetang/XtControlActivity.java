/*
 * Edits the user's three blood-sugar control ranges. The rows are built from DEFAULTS and then
 * overwritten by any ranges kept in the xuetang_control table for the current cusId. The server
 * list requested on start replaces that user's table rows, and the screen rows are rebuilt. Saving
 * checks every row and sends the whole list, while restoring sends an empty list. After either
 * save succeeds, the list is requested again, so the table and the rows follow the server.
 */
package com.solrelin.health.view.activity.xuetang;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.XueTang;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.WYBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's blood-sugar ranges, one a type (10039), saved together (10043); "恢复默认" saves none,
 * so the defaults apply again. They are kept in the xuetang_control table.
 */
public class XtControlActivity extends WYBaseActivity {
    /**
     * Position is the type value stored and sent, and also the row's position in llMain.
     */
    private static final String[] TYPES = {"空腹及餐前", "餐后", "睡前"};
    /** What the chart pages use while the user has saved no range of a type. */
    private static final float[][] DEFAULTS = {{3.3f, 5.3f}, {4.4f, 6.7f}, {3.3f, 6.7f}};
    private LinearLayout llMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xt_control);
        initActionBar("血糖控制范围", -1);
        llMain = findViewById(R.id.ll_main);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_recover).setOnClickListener(this);
        showCache();
        showDialog("正在加载...");
        doConnection(Constant.XT_CONTROL_LIST_TYPE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;
            case R.id.btn_recover:
                showDialog("正在保存...");
                // An empty list clears the user's saved ranges; the next list result then empties
                // the table, and the rows fall back to DEFAULTS.
                doConnection(Constant.DATA_XT_CONTROL_SAVE_TYPE, new ArrayList<XueTang>());
                break;
            default:
                break;
        }
    }

    /**
     * A blank or non-numeric field gives NaN; every comparison with NaN is false, so the check in
     * save rejects it.
     */
    private static float number(View row, int id) {
        try {
            return Float.parseFloat(((EditText) row.findViewById(id)).getText().toString().trim());
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    private void save() {
        List<XueTang> list = new ArrayList<XueTang>();
        for (int i = 0; i < llMain.getChildCount(); i++) {
            View row = llMain.getChildAt(i);
            XueTang xt = new XueTang();
            // Rows are added in TYPES order, so the child position is the type.
            xt.setType(i);
            xt.setStart(number(row, R.id.left));
            xt.setEnd(number(row, R.id.right));
            // Requires 0 < start < end; for example, 5.0 to 3.0, 0 to 4 and a blank field are all
            // rejected. The first bad row stops the save, and nothing is sent.
            if (!(xt.getStart() > 0 && xt.getStart() < xt.getEnd())) {
                CommonUtil.makeCustomToast(ct, "请输入正确的" + TYPES[i] + "血糖范围");
                return;
            }
            list.add(xt);
        }
        showDialog("正在保存...");
        doConnection(Constant.DATA_XT_CONTROL_SAVE_TYPE, list);
    }

    /** Puts the user's saved ranges in place of the kept ones. */
    private void keep(List<XueTang> list) {
        String[] user = {WYSp.getString("cusId", "")};
        SQLiteDatabase db = WYDbHelper.getInstance(ct).getWritableDatabase();
        // All of the user's rows are deleted before the new ones are inserted, so a range missing
        // from the list reverts to its default on the next showCache.
        db.delete("xuetang_control", "user=?", user);
        for (XueTang xt : list) {
            ContentValues cv = new ContentValues();
            cv.put("user", user[0]);
            cv.put("start", xt.getStart());
            cv.put("end", xt.getEnd());
            cv.put("type", xt.getType());
            db.insert("xuetang_control", null, cv);
        }
    }

    private static void showRange(View row, float start, float end) {
        ((EditText) row.findViewById(R.id.left)).setText(String.valueOf(start));
        ((EditText) row.findViewById(R.id.right)).setText(String.valueOf(end));
    }

    /** A row a type: the kept range, else the default. */
    private void showCache() {
        // Rebuilt from scratch each time, so a refresh never leaves stale rows.
        llMain.removeAllViews();
        for (int i = 0; i < TYPES.length; i++) {
            View row = getLayoutInflater().inflate(R.layout.item_xt_time, llMain, false);
            ((TextView) row.findViewById(R.id.tv_type)).setText(TYPES[i]);
            showRange(row, DEFAULTS[i][0], DEFAULTS[i][1]);
            llMain.addView(row);
        }
        Cursor c = WYDbHelper.getInstance(ct).getReadableDatabase().rawQuery(
                "SELECT type, start, end FROM xuetang_control WHERE user=?", new String[] {WYSp.getString("cusId", "")});
        while (c.moveToNext()) {
            // The type column picks the row to overwrite; when a type appears twice, the row read
            // last wins.
            showRange(llMain.getChildAt(c.getInt(0)), c.getFloat(1), c.getFloat(2));
        }
        c.close();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.XT_CONTROL_LIST_TYPE:
                return new ProductManage(ct).getXtControlList();
            case Constant.DATA_XT_CONTROL_SAVE_TYPE:
                return new ProductManage(ct).saveXTControl((List<XueTang>) result.getObjs()[0]);
            default:
                return super.doFetchData(param);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.XT_CONTROL_LIST_TYPE:
                closeDialog();
                // The server list becomes the kept copy, and the rows are redrawn from the table,
                // not from the result.
                keep((List<XueTang>) result.getData());
                showCache();
                break;
            case Constant.DATA_XT_CONTROL_SAVE_TYPE:
                closeDialog();
                CommonUtil.makeCustomToast(ct, "保存成功");
                // Requests the list again so the kept table matches what the server now holds.
                doConnection(Constant.XT_CONTROL_LIST_TYPE);
                break;
            default:
                break;
        }
    }
}
