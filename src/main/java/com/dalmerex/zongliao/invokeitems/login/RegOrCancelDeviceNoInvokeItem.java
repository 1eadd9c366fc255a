/*
 * Registers or cancels this device for push by posting its ANDROID_ID with is_cancel set to 1 or
 * 0. No DeserializeResult is defined here, so parsing the reply is left entirely to
 * BaseHttpInvokeItem.
 */
package com.dalmerex.zongliao.invokeitems.login;

import android.provider.Settings;

import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

/**
 * 注册/注销推送设备号
 * 参数：device_no、is_cancel(1 注销)
 */
public class RegOrCancelDeviceNoInvokeItem extends BaseHttpInvokeItem {

	public RegOrCancelDeviceNoInvokeItem(boolean cancel) {
		String part = "type=setDeviceNo&method=eliteall.login";
		// Settings.Secure.ANDROID_ID serves as the device number, so the same value is sent for
		// registering and for cancelling.
		String device_no = Settings.Secure.getString(ZongLiaoApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		// A null id is sent as an empty string, so the parameter is always present.
		mRequestParams.put("device_no", device_no == null ? "" : device_no);
		mRequestParams.put("is_cancel", cancel ? "1" : "0");
		this.SetRequestParams(mRequestParams);
		this.SetMethod("POST");

		SetUrl(ZLConfiguration.getApiRootUrl() + part);
	}
}
