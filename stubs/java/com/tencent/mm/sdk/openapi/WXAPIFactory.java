// Stand-in for the WeChat pay SDK (billing): answers unpaid. No WeChat here takes a payment, so
// every pay request is refused (sendReq is false) and nothing is ever paid through it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return id != null && !id.isEmpty();
			}

			@Override
			public boolean sendReq(PayReq req) {
				System.out.println("[wechat-pay] unpaid: prepayid " + req.prepayId);
				return false;
			}
		};
	}
}
