/*
 * Edits the user's profile on three tabs that share parallel tables: TABS, PAGES, FIELDS, KEYS,
 * GET_URLS and GET_TYPES are all indexed by tab number. Each request carries its tab index and
 * other inputs as objects, and keep copies them onto the answer so doProcessData knows which page
 * to fill or which save finished. onCreate starts one read per tab. Save sends the current tab's
 * fields as JSON. A picked head image goes through two chained requests, first the upload and then
 * the save.
 */
package com.solrelin.health.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridarix.common.Common;
import com.bridarix.common.PubConstant;
import com.bridarix.util.ImageUtil;
import com.bridarix.util.FilePathUtils;
import com.bridarix.util.TextUtil;
import com.google.gson.Gson;
import com.selbetor.pw.R;
import com.solrelin.health.api.member.CustomerManage;
import com.solrelin.health.cache.WYCache;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Customer;
import com.solrelin.health.model.Result;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;

import java.io.File;

import org.json.JSONObject;

/**
 * 个人信息: the customer's own info, the husband's and the checkup info, each read with
 * CustomerManage.getInfo and saved with saveCustomerInfo (curTab 0, 1, 2); and the head picture,
 * a picked image uploaded with updateHeader and kept with saveHeader.
 */
public class PersonalActivity extends WYBaseActivity {
	private static final String[] GET_URLS = { PubConstant.CUSTOMER_INFO_GET_MY,
			PubConstant.CUSTOMER_INFO_GET_HUSBAND, PubConstant.CUSTOMER_INFO_GET_CJ };
	private static final int[] GET_TYPES = { Constant.CUSTOMER_INFO_GET_MY_TYPE,
			Constant.CUSTOMER_INFO_GET_HUSBAND_TYPE, Constant.CUSTOMER_INFO_GET_CJ_TYPE };
	private static final int[] TABS = { R.id.tv_grxx, R.id.tv_zfxx, R.id.tv_cccjxx };
	private static final int[] PAGES = { R.id.llayout_grxx, R.id.llayout_zfxx, R.id.llayout_cccjxx };
	/**
	 * FIELDS[t][i] is the edit box for JSON key KEYS[t][i]; both reading and saving walk each pair
	 * of rows together, so the two must keep the same length and order.
	 */
	private static final int[][] FIELDS = {
			{ R.id.edt_name, R.id.edt_nl, R.id.edt_zjhm, R.id.edt_mz, R.id.edt_zy, R.id.edt_xjzdz },
			{ R.id.edt_zf_xm, R.id.edt_zf_nl, R.id.edt_zf_mz, R.id.edt_zf_zjhm, R.id.edt_zf_gz, R.id.edt_zf_sg,
					R.id.edt_zf_tz },
			{ R.id.edt_hycs, R.id.edt_cs, R.id.edt_cjyz, R.id.edt_cj_sg, R.id.edt_yqtz, R.id.edt_dqtz, R.id.edt_gy,
					R.id.edt_dy } };
	private static final String[][] KEYS = { { "xm", "nl", "zjhm", "mz", "zy", "jzdz" },
			{ "xm", "nl", "mz", "zjhm", "zy", "sg", "tz" },
			{ "cusHycs", "cusCs", "cusCjzs", "cusSg", "cusYqtz", "cusDqtz", "cusXygy", "cusXydy" } };
	/**
	 * Request code for the image picker, checked in onActivityResult.
	 */
	private static final int PICK_IMAGE = 1;

	private CustomerManage mCustomerManage;
	/**
	 * Index of the visible tab, 0 at start; it picks the row of FIELDS and KEYS that the save
	 * button sends.
	 */
	private int curTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		initActionBar("个人信息", -1);
		mCustomerManage = new CustomerManage(ct);
		for (int tab : TABS) {
			findViewById(tab).setOnClickListener(this);
		}
		findViewById(R.id.rl_head).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		WYCache cache = WYCache.getInstance();
		if (!TextUtil.isEmpty(cache.getCusZpSmall())) {
			ImageUtil.setImage(Common.HOST + "files/" + cache.getCusZpSmall(), findViewById(R.id.iv_head), 0);
		}
		String key = WYSp.getString("sp.key", "");
		for (int i = 0; i < GET_TYPES.length; i++) {
			// The tab index i travels as objs[0], which doFetchData uses to pick the URL and fill
			// uses to pick the page.
			doConnection(GET_TYPES[i], i, key);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Shows page i, marks tab i, and hides and unmarks the others.
		for (int i = 0; i < TABS.length; i++) {
			if (v.getId() == TABS[i]) {
				curTab = i;
				for (int j = 0; j < PAGES.length; j++) {
					findViewById(PAGES[j]).setVisibility(j == i ? View.VISIBLE : View.GONE);
					findViewById(TABS[j]).setSelected(j == i);
				}
			}
		}
		if (v.getId() == R.id.btn_save) {
			JSONObject record = new JSONObject();
			try {
				// On tab 0, for example, the record gets xm from edt_name, nl from edt_nl, and so
				// on through jzdz from edt_xjzdz.
				for (int i = 0; i < FIELDS[curTab].length; i++) {
					record.put(KEYS[curTab][i], text(FIELDS[curTab][i]));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The objects are the record, the tab and the key. The tab at click time goes with the
			// request, so switching tabs before the answer doesn't change what doProcessData sees.
			doConnection(Constant.CUSTOMER_INFO_UPDATE_TYPE, record, curTab, WYSp.getString("sp.key", ""));
		} else if (v.getId() == R.id.rl_head) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
		}
	}

	private String text(int id) {
		return ((TextView) findViewById(id)).getText().toString().trim();
	}

	/**
	 * The picked image is copied into the cache folder and uploaded (10025).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled pick and a result without a Uri.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// The fixed name means each pick overwrites the previous copy.
		File file = new File(getCacheDir(), "header.jpg");
		if (!FilePathUtils.copy(ct, data.getData(), file)) {
			CommonUtil.makeCustomToast(ct, "读取图片失败");
			return;
		}
		Customer c = new Customer();
		c.setFile(file);
		showDialog("正在上传头像...");
		doConnection(Constant.FILE_UPLOAD_HEADER, c);
	}

	@Override
	public Result doFetchData(Object param) throws Exception {
		Result result = (Result) param;
		Object[] objs = result.getObjs();
		switch (result.getType()) {
		case Constant.CUSTOMER_INFO_GET_MY_TYPE:
		case Constant.CUSTOMER_INFO_GET_HUSBAND_TYPE:
		case Constant.CUSTOMER_INFO_GET_CJ_TYPE:
			// objs[0] is the tab index sent from onCreate, and it picks the URL from GET_URLS.
			return keep(mCustomerManage.getInfo(result, GET_URLS[(Integer) objs[0]]), objs);
		case Constant.CUSTOMER_INFO_UPDATE_TYPE:
			// objs are the record and the tab index from the save click.
			return keep(mCustomerManage.saveCustomerInfo((JSONObject) objs[0], (Integer) objs[1], result), objs);
		case Constant.FILE_UPLOAD_HEADER:
			// No keep here: the upload answer's data becomes the object of the next request
			// instead.
			return mCustomerManage.updateHeader((Customer) objs[0]);
		case Constant.HEADER_UPDATE_TYPE:
			return keep(mCustomerManage.saveHeader((Customer) objs[0]), objs);
		default:
			return super.doFetchData(param);
		}
	}

	@Override
	public void doProcessData(Object param) throws Exception {
		Result result = (Result) param;
		Object[] objs = result.getObjs();
		switch (result.getType()) {
		case Constant.CUSTOMER_INFO_GET_MY_TYPE:
		case Constant.CUSTOMER_INFO_GET_HUSBAND_TYPE:
		case Constant.CUSTOMER_INFO_GET_CJ_TYPE:
			fill((Integer) objs[0], (Customer) result.getData());
			break;
		case Constant.CUSTOMER_INFO_UPDATE_TYPE:
			closeDialog();
			// Only a save of the own-info tab (0) updates the cached name, from the record's xm
			// field, and broadcasts the change.
			if ((Integer) objs[1] == 0) {
				WYCache.getInstance().setCusName(((JSONObject) objs[0]).optString("xm"));
				sendBroadcast(new Intent(PubConstant.BC_DATA_UPDATE));
			}
			CommonUtil.makeCustomToast(ct, "保存成功");
			break;
		case Constant.FILE_UPLOAD_HEADER:
			// Chains the second request; the dialog stays open until HEADER_UPDATE_TYPE is
			// answered.
			doConnection(Constant.HEADER_UPDATE_TYPE, result.getData());
			break;
		case Constant.HEADER_UPDATE_TYPE:
			closeDialog();
			// objs[0] is the upload answer's data, copied onto this answer by keep; its URLs go
			// into WYCache and the head image view.
			Customer c = (Customer) objs[0];
			WYCache cache = WYCache.getInstance();
			cache.setCusZp(c.getFileUrl());
			cache.setCusZpSmall(c.getFileSmallUrl());
			ImageUtil.setImage(Common.HOST + "files/" + c.getFileSmallUrl(), findViewById(R.id.iv_head), 0);
			sendBroadcast(new Intent(PubConstant.BC_DATA_HEAD_PORTRAIT_SAVE));
			CommonUtil.makeCustomToast(ct, "头像修改成功");
			break;
		default:
			super.doProcessData(param);
		}
	}

	/**
	 * Hands the request's objects on to the answer, for doProcessData.
	 */
	private static Result keep(Result answer, Object[] objs) {
		// A null answer is returned as it is, with nothing attached.
		if (answer != null) {
			answer.setObjs(objs);
		}
		return answer;
	}

	/**
	 * Converts the Customer to JSON with Gson and reads each KEYS name from it, so the keys must
	 * match the Customer field names as Gson writes them. A key that is missing puts an empty
	 * string into its box through optString. A null customer leaves the page unchanged.
	 */
	private void fill(int tab, Customer c) throws Exception {
		if (c == null) {
			return;
		}
		JSONObject o = new JSONObject(new Gson().toJson(c));
		for (int i = 0; i < FIELDS[tab].length; i++) {
			((TextView) findViewById(FIELDS[tab][i])).setText(o.optString(KEYS[tab][i]));
		}
		// Only the own-info tab has the phone and due-date lines.
		if (tab == 0) {
			((TextView) findViewById(R.id.tv_sjh)).setText("手机号：" + TextUtil.fomat(c.getSjhm()));
			((TextView) findViewById(R.id.tv_yuchange_date)).setText("预产期：" + TextUtil.fomat(c.getYcq()));
		}
	}
}
