/*
 * Takes the user's feedback text and submits it. The submit button wraps the trimmed text in a
 * Customer and passes it to doConnection. doFetchData takes it back from the Result's objects and
 * sends it, and doProcessData then thanks the user and closes the screen.
 */
package com.solrelin.health.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.CustomerManage;
import com.solrelin.health.model.Customer;
import com.solrelin.health.model.Result;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;

/**
 * 吐槽（意见反馈）: the text goes out with CustomerManage.addAdvice (10009).
 */
public class FeedbackActivity extends WYBaseActivity {
	private EditText mEdtFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initActionBar("吐槽", -1);
		mEdtFeedback = findViewById(R.id.edt_feedback);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_submit) {
			String text = mEdtFeedback.getText().toString().trim();
			// Whitespace-only text counts as empty: a toast asks for input and nothing is sent.
			if (text.length() == 0) {
				CommonUtil.makeCustomToast(ct, "请输入您的意见");
				return;
			}
			Customer c = new Customer();
			c.setSaContent(text);
			doConnection(Constant.ADVICE_ADD_TYPE, c);
		}
	}

	@Override
	public Result doFetchData(Object param) throws Exception {
		Result result = (Result) param;
		if (result.getType() == Constant.ADVICE_ADD_TYPE) {
			// objs[0] is the Customer given to doConnection in onClick.
			return new CustomerManage(ct).addAdvice((Customer) result.getObjs()[0]);
		}
		return super.doFetchData(param);
	}

	@Override
	public void doProcessData(Object param) throws Exception {
		Result result = (Result) param;
		if (result.getType() == Constant.ADVICE_ADD_TYPE) {
			CommonUtil.makeCustomToast(ct, "提交成功，谢谢您的意见");
			finish();
			return;
		}
		super.doProcessData(param);
	}
}
