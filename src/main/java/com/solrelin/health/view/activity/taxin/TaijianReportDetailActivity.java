/*
 * Shows a doctor's report on a fetal monitoring recording. onCreate puts the intent's reportId
 * into mTaixin and starts the ANALYSIS_GET_TJ_TYPE task. doFetchData serves that task through
 * TaixinManage.getTjDetail, and doProcessData hands the report to show. A LOGIN_TASK_TYPE result
 * starts the report task again. show fills the text fields and turns the report's pairs into a
 * heart-rate curve drawn from 50 to 210 and a contraction curve drawn from 0 to 100.
 */
package com.solrelin.health.view.activity.taxin;

import android.os.Bundle;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.TaixinManage;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Taixin;
import com.solrelin.health.model.TjReport;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.newTemp.YMActivity;
import com.solrelin.health.view.widget.CurveView;

import java.util.ArrayList;
import java.util.List;

/**
 * 胎监报告详情: the doctor's reading of a fetal monitoring recording ("reportId") from
 * TaixinManage.getTjDetail (10036), with the recording's heart rate and contraction curves.
 */
public class TaijianReportDetailActivity extends YMActivity {
	/**
	 * Indexed by resultOption; entry 0 is never shown, because show accepts only options 1 to 4.
	 */
	private static final String[] RESULTS = {"", "NST正常", "NST异常", "NST可疑性", "NST无法判断"};
	private TaixinManage mTaixinManage;
	private final Taixin mTaixin = new Taixin();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tjreportdetail);
		initActionBar("胎监报告", -1);
		mTaixinManage = new TaixinManage(ct);
		mTaixin.setReportId(getIntent().getStringExtra("reportId"));
		showDialog("正在加载中...");
		doConnection(Constant.ANALYSIS_GET_TJ_TYPE, WYSp.getString("sp.key", ""));
	}

	@Override
	public Result doFetchData(Object param) throws Exception {
		Result result = (Result) param;
		switch (result.getType()) {
			case Constant.LOGIN_TASK_TYPE:
				return mUserManage.login(mUser);
			case Constant.ANALYSIS_GET_TJ_TYPE:
				// mTaixin carries only the reportId set in onCreate.
				return mTaixinManage.getTjDetail(mTaixin, result);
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
				// After a login result, the report is requested again with the same argument as in
				// onCreate.
				doConnection(Constant.ANALYSIS_GET_TJ_TYPE, WYSp.getString("sp.key", ""));
				break;
			case Constant.ANALYSIS_GET_TJ_TYPE:
				show((TjReport) result.getData());
				break;
		}
	}

	private void show(TjReport r) {
		text(R.id.tv_name, "姓名：" + r.getName());
		text(R.id.tv_age, "年龄：" + r.getAge() + "岁");
		text(R.id.tv_yz, "孕周：" + r.getYz());
		text(R.id.tv_jhh, "监护号：" + r.getJhh());
		text(R.id.tv_jhsj, "监护时间：" + r.getJhsj());
		text(R.id.tv_jh, "监护时长：" + r.getJhsc() + "分钟");
		int option = r.getResultOption();
		// A reading appears only when status is 1 and the option is in range; for example, status
		// 1 with option 5, or status 0 with any option, shows "医生解读中".
		text(R.id.tv_result, r.getStatus() == 1 && option > 0 && option < RESULTS.length ? "结果：" + RESULTS[option] : "医生解读中");
		text(R.id.tv_detail, r.getResultDetail() == null ? "" : r.getResultDetail());
		text(R.id.sctv_zxsj, r.getZxsj() == null ? "" : "解读时间：" + r.getZxsj());
		((CurveView) findViewById(R.id.cv_tx)).setData(column(r.getDataOfTxl()), 50, 210);
		((CurveView) findViewById(R.id.cv_gs)).setData(column(r.getDataOfGs()), 0, 100);
	}

	/** The values of [time, value] pairs. */
	private static List<Double> column(List<List<Double>> pairs) {
		List<Double> values = new ArrayList<>();
		// A null list gives an empty curve; each inner pair must hold at least two entries.
		for (int i = 0; pairs != null && i < pairs.size(); i++) {
			// Keeps entry 1, the value, and drops entry 0, the time.
			values.add(pairs.get(i).get(1));
		}
		return values;
	}

	private void text(int id, String s) {
		((TextView) findViewById(id)).setText(s);
	}
}
