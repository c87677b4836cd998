/*
 * A broadcast receiver that, on every broadcast it is given, creates an IWXAPI instance and
 * registers Constants.APP_ID with it. The intent's contents are not read.
 */
package com.obvetec.school.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvetec.school.common.Constants;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null, false);

		// 将该app注册到微信
		msgApi.registerApp(Constants.APP_ID);
	}

}
