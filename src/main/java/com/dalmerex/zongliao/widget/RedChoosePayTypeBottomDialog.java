/*
 * Builds and shows a BottomDialog.Sheet in one static call: a heading, three pay options in one
 * shared text color, and a cancel row. Each option hands its listener straight to the sheet, so
 * what a tap does is up to the caller.
 */
package com.dalmerex.zongliao.widget;

import android.content.Context;

import com.evmetro.control.callback.OnBottomDialogListener;

/**
 * The pay-method sheet of a red envelope: balance (showing the balance), WeChat Pay, Alipay and
 * a cancel row.
 */
public class RedChoosePayTypeBottomDialog {

	public static void showBottomDialog(Context context, String balance,
			OnBottomDialogListener balancePay, OnBottomDialogListener weixinPay,
			OnBottomDialogListener aliPay) {
		BottomDialog.Sheet sheet = new BottomDialog.Sheet(context);
		sheet.addMessage("选择支付方式");
		// balance goes into the label exactly as given, with no formatting; a null shows as "null"
		// through string concatenation.
		sheet.addOption("余额支付（余额：" + balance + "元）", BottomDialog.TEXT_COLOR, balancePay);
		sheet.addOption("微信支付", BottomDialog.TEXT_COLOR, weixinPay);
		sheet.addOption("支付宝支付", BottomDialog.TEXT_COLOR, aliPay);
		sheet.setCancel("取消");
		sheet.show();
	}
}
