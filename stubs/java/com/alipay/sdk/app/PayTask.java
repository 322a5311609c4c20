// Stand-in for the Alipay SDK's PayTask (a billing service, not served here): every payment answers
// unpaid, as a user who cancelled it (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
