/*
 * Adds fee records to a tribe's chat through TribalFeeManagerActivity, FeeListActivity and
 * AddFeeActivity, keyed by the tribe's chat_id. A negative amount must be rejected without storing
 * anything. A positive one finishes the form, and once its result is handed back the list shows
 * the payer's name and the amount.
 */
package com.dalmerex.zongliao.activity.tribe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.tribe.fee.AddFeeActivity;
import com.dalmerex.zongliao.activity.tribe.fee.FeeListActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.TribeApi;

/** T9: fee records of a tribe's chat: a refused amount, an added payment listed with its payer. */
public class FeeTest extends TribeTestCase {

	@Test
	public void addFeeAndList() throws Exception {
		Store.User me = signedIn("13800000001", "阿明");
		final TribeApi.Tribe t = tribe(me, "登山部落", 30, 120);
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TribalFeeManagerActivity.class).putExtra("chat_id", "" + t.chat_id);
		TribalFeeManagerActivity fees = start(TribalFeeManagerActivity.class, i);
		click(fees, R.id.payment_record_layout);
		FeeListActivity list = open(fees, FeeListActivity.class);
		click(list, R.id.title_right_layout);
		Intent add = nextStarted(list, AddFeeActivity.class);
		final AddFeeActivity form = start(AddFeeActivity.class, add);
		type(form, R.id.moeny_et, "-5");
		click(form, R.id.title_right_layout);
		// The refused save ends with the loading view hidden, and only then is it certain that no
		// fee was stored.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.findViewById(R.id.loading).getVisibility() == View.GONE;
			}
		});
		assertEquals(0, t.fees.size());
		type(form, R.id.moeny_et, "200");
		click(form, R.id.title_right_layout);
		waitFinished(form);
		// Hand the form's result to the list so it reloads.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		waitText(list, "阿明");
		waitText(list, "200");
		assertEquals(1, t.fees.size());
	}
}
