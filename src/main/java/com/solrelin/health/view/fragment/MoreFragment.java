/*
 * Builds the "我的" tab: a profile header filled from WYCache, entries that open other screens or
 * web pages, a logout button, and a dot shown when the server reports a newer version.
 * onCreateView wires the views and shows the cached profile. It registers a receiver that re-reads
 * the cache on update broadcasts, then starts two requests through the inherited doConnection: the
 * version list and the customer info for the stored key. doFetchData turns each request type into
 * a CustomerManage or login call, and doProcessData routes each result to compareVersion,
 * fillData(Result) or doNext.
 */
package com.solrelin.health.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bridarix.common.Common;
import com.bridarix.util.ImageUtil;
import com.bridarix.util.TextUtil;
import com.bridarix.view.widget.CircleImageView;
import com.selbetor.pw.R;
import com.solrelin.health.api.WYApp;
import com.solrelin.health.api.engine.JPushEngine;
import com.solrelin.health.api.member.CustomerManage;
import com.solrelin.health.cache.WYCache;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Customer;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Version;
import com.solrelin.health.util.ActivitySwitcher;
import com.solrelin.health.util.AndroidUtils;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.AccountActivity;
import com.solrelin.health.view.activity.ContactUsActivity;
import com.solrelin.health.view.activity.FeedbackActivity;
import com.solrelin.health.view.activity.HighRiskAssessmentActivity;
import com.solrelin.health.view.activity.ManualActivity;
import com.solrelin.health.view.activity.PersonalActivity;
import com.solrelin.health.view.activity.ReportActivity;
import com.solrelin.health.view.activity.newTemp.NewLoginActivity;

import java.util.List;

/**
 * 更多选项页
 *
 */

@NBSInstrumented
public class MoreFragment extends BaseFragment {

	private View mContentView;
	
	private RelativeLayout mRlLeft;
	private RelativeLayout mRlRight;
	private TextView mTvTitle;
	
	/**
	 * Read from "sp.key" in loadData and reused by doNext, so a repeated customer info request
	 * sends the same key.
	 */
	private String key;
	
	private CircleImageView ivHead;
	private TextView mTvName;
	private TextView mTvYunzhou;
	
	private TextView mTvYuchanqi;
	//提醒信息
	private TextView mTvInfo;
	//最新版本
    private View mViewDot;
	
	//客户信息接口
	private CustomerManage mCustomerManage;
	/**
	 * Holds an empty Customer from onCreateView until fillData(Result) replaces it with the one
	 * the server returned.
	 */
	private Customer mCustomer;
	
	/**
	 * loadData comes last, so both requests start after the views and the receiver are ready;
	 * fillData first shows the cached profile while the server reply is still to come.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_more, null);
		mCustomerManage = new CustomerManage(getActivity());
		mCustomer=new Customer();
		initView();
		fillData();
		initListener();
		initFilter();
		loadData();
		return mContentView;
	}
	
	private void initView() {
		mRlLeft = mContentView.findViewById(R.id.action_bar_layout_left);
		mRlLeft.setVisibility(View.GONE);

		mTvTitle = mContentView.findViewById(R.id.action_bar_tv_title);
		mRlRight = mContentView.findViewById(R.id.action_bar_layout_right);
		mRlRight.setVisibility(View.GONE);
		mTvTitle.setText("我的");
		
		ivHead = mContentView.findViewById(R.id.iv_head);
		mTvName=mContentView.findViewById(R.id.tv_name);
		mTvYunzhou = mContentView.findViewById(R.id.tv_yunzhou);
		mTvYuchanqi=mContentView.findViewById(R.id.tv_yuchanqi);
		
		mTvInfo=mContentView.findViewById(R.id.tv_info);
		mViewDot=mContentView.findViewById(R.id.dot);
	}
	
	private void initListener() {
		mContentView.findViewById(R.id.rl_head).setOnClickListener(this);
		mContentView.findViewById(R.id.llayout_manual).setOnClickListener(this);
		mContentView.findViewById(R.id.llayout_report).setOnClickListener(this);
		mContentView.findViewById(R.id.llayout_account).setOnClickListener(this);
		mContentView.findViewById(R.id.llayout_order).setOnClickListener(this);
		mContentView.findViewById(R.id.llayout_tucao).setOnClickListener(this);
		mContentView.findViewById(R.id.llayout_pingce).setOnClickListener(this);
		mContentView.findViewById(R.id.llayout_solrelin).setOnClickListener(this);
		mContentView.findViewById(R.id.btn_logout).setOnClickListener(this);
	}
	
	private void loadData() {
	    doConnection(Constant.SYSTEM_ENUM_VAL_LIST_TYPE);
		// The version check (SYSTEM_ENUM_VAL_LIST_TYPE) is sent first and does not depend on
		// type. Setting type to 0 makes a re-login repeat the customer info request
		// (CUSTOMER_INFO_GET_MY_TYPE) through doNext.
		type=0;
		// A missing "sp.key" gives the empty string, which is then sent with the customer info
		// request.
		key = WYSp.getString("sp.key", "");
		doConnection(Constant.CUSTOMER_INFO_GET_MY_TYPE, null,key);
	}

	/**
	 * super.onClick runs before the switch, so the base class sees every id, logout included.
	 */
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_head:
			ActivitySwitcher.getINSTANCE().gotoActivity(getActivity(), PersonalActivity.class);
			break;
		case R.id.llayout_report:
			startActivity(new Intent(getActivity(), ReportActivity.class));
			break;
		case R.id.llayout_order:
			ActivitySwitcher.getINSTANCE().gotoWebActivity(getActivity(), null, Common.HOST+"page/oprt/index.html#/myorder");
			break;
		case R.id.llayout_account:
			startActivity(new Intent(getActivity(), AccountActivity.class));
			break;
		case R.id.llayout_manual:
			ActivitySwitcher.getINSTANCE().gotoActivity(getActivity(), ManualActivity.class);
			break;
		case R.id.llayout_pingce:
			ActivitySwitcher.getINSTANCE().gotoActivity(getActivity(), HighRiskAssessmentActivity.class);
			break;
		case R.id.llayout_tucao:
			ActivitySwitcher.getINSTANCE().gotoActivity(getActivity(), FeedbackActivity.class);
            break;
		case R.id.llayout_solrelin:
			ActivitySwitcher.getINSTANCE().gotoActivity(getActivity(), ContactUsActivity.class);
			break;
		case R.id.btn_logout:
			// Logout clears the stored password, the push alias and the app-wide "user info loaded"
			// flag, then opens the login screen and finishes the host activity, so Back does not return here.
			WYSp.putString("sp.password", "");
			WYApp.getInstance().putLoading(false);
			JPushEngine.getInstance().setAlias(getActivity(),"");
			ActivitySwitcher.getINSTANCE().gotoActivity(getActivity(), NewLoginActivity.class);
			getActivity().finish();
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Only the customer info request passes its own Result into the manager, together with the API
	 * path; the version call takes no request data, and an unlisted type returns the request
	 * unchanged.
	 */
	@Override
	public Result doFetchData(Object obj) throws Exception {
		Result result=(Result)obj;
		switch(result.getType()){
            case Constant.LOGIN_TASK_TYPE:
                result=mUserManage.login(mUser);
                break;
            case Constant.CUSTOMER_INFO_GET_MY_TYPE:
				result=mCustomerManage.getInfo(result, "/api/customer/info/get/my");
				break;
            case Constant.SYSTEM_ENUM_VAL_LIST_TYPE:
                result = mCustomerManage.getVersionCode();
                break;
		}
		return result;
	}

	/**
	 * A login result re-sends through doNext, a customer info result sets mTvYuchanqi from getYcq,
	 * and a version list may show the update dot.
	 */
	@Override
	public void doProcessData(Object obj) throws Exception {
		super.doProcessData(obj);
		Result result=(Result)obj;
		switch(result.getType()){
		case Constant.LOGIN_TASK_TYPE:
			doNext();
			break;
		case Constant.CUSTOMER_INFO_GET_MY_TYPE:
			fillData(result);
			break;
		case Constant.SYSTEM_ENUM_VAL_LIST_TYPE:
		    compareVersion(result);
		    break;
		}
	}

	@Override
	public void doErrorData(Object obj) throws Exception {
		super.doErrorData(obj);
	}

	
	/**
	 * Only the customer info request is repeated after login, with the key saved by loadData; when
	 * type is not 0 nothing is sent.
	 */
	protected void doNext() {
      	if(type==0){
      		doConnection(Constant.CUSTOMER_INFO_GET_MY_TYPE, null,key);
      	}
	}
	
	/**
	 * 把数据放到控件上
	 * @param data
	 */
	private void fillData(Result data) {
		// Only mTvYuchanqi comes from the server Customer; the name, week, avatar and info text
		// still come from WYCache through the no-argument fillData.
		mCustomer=(Customer) data.getData();
		mTvYuchanqi.setText(mCustomer.getYcq());
	}

	/**
	 * Both actions lead to the no-argument fillData; the receiver stays registered until
	 * onDestroy.
	 */
	private void initFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("solrelin.data.update");
		filter.addAction("solrelin.data.headportrait.save");
		AndroidUtils.registerReceiver(getActivity(), receiver, filter);
	}

	private void fillData() {
		WYCache cache = WYCache.getInstance();
		// The small photo named in the cache is loaded from Common.HOST + "files/", and when
		// TextUtil.fomat gives an empty string the ic_pic drawable is shown instead.
		if (!TextUtil.fomat(cache.cusZpSmall).equals("")) {
			ImageUtil.setImage(Common.HOST + "files/" + cache.cusZpSmall, ivHead, 0);
		} else {
			ivHead.setImageResource(R.drawable.ic_pic);
		}
		mTvName.setText(cache.cusName);
		// The week is set only when fetusWeek is not the empty string; otherwise the field is left
		// as it was.
		if(!"".equals(cache.fetusWeek))
			mTvYunzhou.setText(cache.fetusWeek + "周");
		// With birthDays "0" or "-3" the welcome text shows; "12" gives 宝宝还有12天就来了哦~~, and an
		// empty birthDays also takes the countdown branch.
		if(!TextUtil.isEmpty(cache.birthDays)&&Integer.valueOf(cache.birthDays)<=0) {
		    mTvInfo.setText("欢迎宝宝的到来！");
		} else {
		    mTvInfo.setText("宝宝还有"+cache.birthDays+"天就来了哦~~");
		}
	}
	
	/**获取新版本
     * @param result
     */
	private void compareVersion(Result result){
	    if(result != null){
	        List<Version> list = (List<Version>) result.getData();
	        // Both versions are compared part by part, a missing part counting as 0, so "2.10" is
	        // newer than "2.9.1". If several entries are named api_version, the last one wins. The
	        // dot appears only when the server's version is the newer.
	        String[] appVersion = CommonUtil.getVersionName(getActivity()).split("\\.");
	        // With no api_version entry the array stays empty, the loop below never runs, and the
	        // dot is not changed.
	        String[] serverVersion = new String[0];
	        for(Version vs:list){
	            if(vs.getValEnName().equals("api_version")){
	                serverVersion=vs.getValValue().split("\\.");
	            }
	        }
	        // d holds the first non-zero difference and ends the loop. Server 1.3 against app
	        // 1.2.5 gives 0, then 3 - 2 = 1, which shows the dot. Server 1.2 against app 1.2.5
	        // ends at 0 with no dot, since app parts past the server's length are never read.
	        for(int i = 0, d = 0; d == 0 && i < serverVersion.length; i++){
	            d = Integer.valueOf(serverVersion[i]) - (i < appVersion.length ? Integer.valueOf(appVersion[i]) : 0);
	            if(d > 0){
	                mViewDot.setVisibility(View.VISIBLE);
	            }
	        }
	    }
	}
	
	 /**
     * 监听广播接口
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // A data-update or head-picture broadcast re-reads the header fields from WYCache.
            if ("solrelin.data.update".equals(intent.getAction())
                    || "solrelin.data.headportrait.save".equals(intent.getAction())) {
                fillData();
            }
        }
    };
    
    /**
     * Leaves WYCache as it is and only removes the receiver registered in initFilter.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }
}
