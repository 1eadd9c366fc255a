// Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat's answer to a pay order (delivered to <package>.wxapi.WXPayEntryActivity).
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public String prepayId;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}

	@Override
	public void toBundle(Bundle b) {
		super.toBundle(b);
		b.putString("wx_pay_prepay_id", prepayId);
	}

	@Override
	public void fromBundle(Bundle b) {
		super.fromBundle(b);
		prepayId = b.getString("wx_pay_prepay_id");
	}
}
