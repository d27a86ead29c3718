/*
 * Builds the home tab, which holds pregnancy details read from WYCache, a carousel sized to the
 * screen and four entries that each open another screen. onCreateView inflates the layout and
 * finds the views. It then fills them from the cache and registers a receiver that refreshes those
 * fields or toggles the message dot. Each onResume requests the carousel through the inherited
 * doConnection. doFetchData maps a request type to a manager call, and doProcessData maps the
 * returned type to its UI step, re-requesting through doNext after a login result. onDestroy
 * clears the cache and removes the receiver.
 */
package com.solrelin.health.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bridarix.common.Common;
import com.bridarix.view.widget.ViewPagerAd;
import com.selbetor.pw.R;
import com.solrelin.health.api.engine.JPushEngine;
import com.solrelin.health.api.member.TaixinManage;
import com.solrelin.health.cache.WYCache;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Taixin;
import com.solrelin.health.util.ActivitySwitcher;
import com.solrelin.health.util.AndroidUtils;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.ConsultationActivity;
import com.solrelin.health.view.activity.HealthMonitorActivity;
import com.solrelin.health.view.activity.InterviewActivity;
import com.solrelin.health.view.activity.SelectServiceActivity;
import com.solrelin.health.view.activity.newTemp.TaixinJianhuActivity;

import java.util.List;

/**
 * 首页
 */
@NBSInstrumented
public class HomeFragment extends BaseFragment {

	private View mContentView;

	private RelativeLayout mRlLeft;
	private RelativeLayout mRlRight;
	private TextView mTvTitle;

	/**
	 * Message dot on the consultation entry: hidden at start, shown by the solrelin.new.msg
	 * broadcast, hidden again by solrelin.read.msg or by tapping the consultation entry.
	 */
	private TextView tvDot;
	/**
	 * 产检日期
	 */
	private TextView mTvChJTime;
	/**
	 * 孕周
	 */
	private TextView mTvYZTime;
	/**
	 * 健康小贴士
	 */
	private TextView mTvInfo;
	/**
	 * 产检提示
	 */
	private TextView mTvCheckTips;
	
	/**
	 * Created in onCreateView and used only by doFetchData for FETALMONITOR_CHECK_TYPE.
	 */
	private TaixinManage mTaixinManage;
	
	/**
	 * 轮播图
	 * */
	private ViewPagerAd vpTop;

	/**
	 * initView must find the views before fillData writes to them, and the receiver is registered
	 * last, once the views it updates exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_home, null);
		mTaixinManage = new TaixinManage(getActivity());
		initView();
		fillData();
		initFilter();
		return mContentView;
	}

	private void initView() {
		mRlLeft = mContentView.findViewById(R.id.action_bar_layout_left);
		mRlLeft.setVisibility(View.GONE);

		mTvTitle = mContentView.findViewById(R.id.action_bar_tv_title);
		mRlRight = mContentView.findViewById(R.id.action_bar_layout_right);
		mRlRight.setVisibility(View.GONE);
		mTvTitle.setText("");

		mTvChJTime = mContentView.findViewById(R.id.tv_chanjian_time);
		mTvYZTime = mContentView.findViewById(R.id.yunzhou_time);
		mTvInfo = mContentView.findViewById(R.id.tv_info);
		mTvCheckTips = mContentView.findViewById(R.id.tv_check_tips);
		vpTop = mContentView.findViewById(R.id.vp);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		// The product is taken before dividing, so integer division cuts only the final result: a
		// 1280-pixel-high screen gives 1280 * 715 / 1920 = 476 pixels.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) vpTop.getLayoutParams();
		// 轮播图高度按 1920 像素高的屏幕上 715 像素等比缩放
		linearParams.height = screenHeight * 715 / 1920;
		vpTop.setLayoutParams(linearParams);
		
		tvDot=mContentView.findViewById(R.id.tv_dot);
		tvDot.setVisibility(View.GONE);

		mContentView.findViewById(R.id.llayout_consultation).setOnClickListener(this);
		mContentView.findViewById(R.id.llayout_interview).setOnClickListener(this);
		mContentView.findViewById(R.id.llayout_registration).setOnClickListener(this);
		mContentView.findViewById(R.id.llayout_monitoring).setOnClickListener(this);
		// The push alias is set from the stored "sp.accout" value only while "jpush.successed" is
		// false; with nothing stored, the alias is the empty string.
		if(!WYSp.getBoolean("jpush.successed", false)){
			JPushEngine.getInstance().setAlias(getActivity(), WYSp.getString("sp.accout",""));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// With type 0, a re-login makes doNext request the carousel (MAIN_LUNBO_TU_TYPE) again
		// instead of the fetal monitor check (FETALMONITOR_CHECK_TYPE).
		type=0;
		doConnection(Constant.MAIN_LUNBO_TU_TYPE);
	}

	/**
	 * Each handled click lies between the NBSEventTraceEngine enter and exit calls; an id not
	 * listed goes straight to the exit call.
	 */
	@Override
	public void onClick(View v) {
	    NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.llayout_registration:
			ActivitySwitcher.getINSTANCE().gotoActivity(getActivity(), SelectServiceActivity.class);
			break;
		case R.id.llayout_monitoring:
			startActivity(new Intent(getActivity(), HealthMonitorActivity.class));
			break;
		case R.id.llayout_consultation:
			tvDot.setVisibility(View.GONE);
			startActivity(new Intent(getActivity(), ConsultationActivity.class));
			break;
		case R.id.llayout_interview:
			startActivity(new Intent(getActivity(), InterviewActivity.class));
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Replaces the request Result with the one the manager returns for its type; an unlisted type
	 * returns the request object unchanged.
	 */
	@Override
	public Result doFetchData(Object obj) throws Exception {
		Result result=(Result)obj;
		switch(result.getType()){
			case Constant.LOGIN_TASK_TYPE:
				result=mUserManage.login(mUser);
				break;
			case Constant.MAIN_LUNBO_TU_TYPE:
				result=mUserManage.getCarouseList();
				break;
			case Constant.FETALMONITOR_CHECK_TYPE:
				result=mTaixinManage.fetalMonitorCheck();
				break;
		}
		return result;
	}

	/**
	 * A login result re-sends the request doNext picks from type, a carousel result fills the
	 * pager, and a fetal monitor check result opens the screen goNext picks, with tj true.
	 */
	@Override
	public void doProcessData(Object obj) throws Exception {
		super.doProcessData(obj);
		Result result=(Result)obj;
		switch(result.getType()){
			case Constant.LOGIN_TASK_TYPE:
				doNext();
				break;
			case Constant.MAIN_LUNBO_TU_TYPE:
				initTop(result);
				break;
			case Constant.FETALMONITOR_CHECK_TYPE:
				goNext(getActivity(), result, true);
				break;
		}
	}

	@Override
	public void doErrorData(Object obj) throws Exception {
		super.doErrorData(obj);
	}
	
	private void initFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("solrelin.data.update");
		filter.addAction("solrelin.new.msg");
		filter.addAction("solrelin.read.msg");
		AndroidUtils.registerReceiver(getActivity(), receiver, filter);
	}
	
	/**
	 * Reads only WYCache, so it can run again on each solrelin.data.update broadcast; the leading
	 * spaces give both lines of mTvInfo the same indent.
	 */
	private void fillData() {
		WYCache cache = WYCache.getInstance();
		mTvCheckTips.setText(cache.testPrompt);
		mTvChJTime.setText(String.format(getString(R.string.chanjian_time), cache.testDate,0));
		mTvYZTime.setText(String.format(getString(R.string.yunqi_time), cache.fetusWeek, cache.fetusWeekDay) );
		mTvInfo.setText("         " + cache.testContent + "\n         " + cache.testNotice);
	}
	
	/**轮播图
	 * @param result
	 */
	private void initTop(Result result){
		// The cast is unchecked, so the carousel Result must carry a list of ViewPagerItem.
		List<ViewPagerAd.ViewPagerItem> topLinks = (List<ViewPagerAd.ViewPagerItem>) result.getData();
		vpTop.init(topLinks);
	}
	
	/**跳转胎心监护
	 * @param result
	 * @param tj fetal monitoring (胎监) or fetal heart (胎心), the "tj" extra of the monitoring screen
	 */
	public static void goNext(Activity activity, Result result, boolean tj){
		// Status 1 opens the index page, status 2 or 4 opens the relet page, and any other status
		// opens the native monitoring screen in the mode tj gives.
		Taixin taixin=(Taixin)result.getData();
		int status=taixin.getStatus();
		if(status==1){
			ActivitySwitcher.getINSTANCE().gotoWebActivity(activity, null, Common.HOST+"page/oprt/index.html#/index");
		}else if(status==2 || status==4){
			ActivitySwitcher.getINSTANCE().gotoWebActivity(activity, null, Common.HOST+"page/oprt/index.html#/relet");
		}else{
			activity.startActivity(new Intent(activity, TaixinJianhuActivity.class).putExtra("tj", tj));
		}
	}

	/**
	 * 监听广播接口
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("solrelin.data.update".equals(intent.getAction())) {
				fillData();
			} else if ("solrelin.new.msg".equals(intent.getAction())){
				tvDot.setVisibility(View.VISIBLE);
			} else if ("solrelin.read.msg".equals(intent.getAction())){
				tvDot.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * The shared WYCache instance is cleared first, then the receiver registered in initFilter is
	 * removed, before the base class handles destruction.
	 */
	@Override
	public void onDestroy() {
		WYCache.getInstance().clear();
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	
	/**
	 * Called after a login result. A type of 0, which onResume sets, requests the carousel, and
	 * any other value requests the fetal monitor check.
	 */
	protected void doNext() {
      	if(type==0){
      		doConnection(Constant.MAIN_LUNBO_TU_TYPE);
      	}else{
      		doConnection(Constant.FETALMONITOR_CHECK_TYPE);
      	}
	}

}
