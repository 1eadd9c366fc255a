/*
 * Manages a tribe's members as its creator. Two users apply and one is added directly. The member
 * list refuses a long press on the creator, removes the added member after confirmation, and opens
 * the applications from its header. There one applicant is accepted through the accept button in
 * its row, the other stays pending, and accepting the same user again through the API answers with
 * another code.
 */
package com.dalmerex.zongliao.activity.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.tribe.customer.TribalApplyListActivity;
import com.dalmerex.zongliao.activity.tribe.customer.TribalCustomerListActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.TribeApi;

/** T7: the creator removes a member and accepts an application. */
public class MemberReviewTest extends TribeTestCase {

	@Test
	public void removeMemberAndAcceptApplicant() throws Exception {
		Store.User me = signedIn("13800000001", "阿明");
		final Store.User li = other("13800000002", "小李"), zhang = other("13800000003", "小张"), zhao = other("13800000004", "小赵");
		final TribeApi.Tribe t = tribe(me, "登山部落", 30, 120);
		call(li, TRIBE, "applyJoin", "tribe_id", "" + t.id);
		call(zhang, TRIBE, "applyJoin", "tribe_id", "" + t.id);
		call(me, TRIBE, "addTribeCusts", "tribe_id", "" + t.id, "receive_cust_id", zhao.cust_id);
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TribalCustomerListActivity.class).putExtra("tribal_id", "" + t.id);
		final TribalCustomerListActivity members = start(TribalCustomerListActivity.class, i);
		waitText(members, "小赵");
		ListView list = (ListView) members.findViewById(R.id.listview);
		longClickRow(list, "阿明");
		// The creator's own row can't be removed, and a toast says so.
		assertEquals("不能删除自己", lastToast());
		longClickRow(list, "小赵");
		clickInDialog("是");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !texts(members.getWindow().getDecorView()).contains("小赵");
			}
		});
		assertFalse(t.members.containsKey(zhao.cust_id));

		list.getChildAt(0).performClick(); // the header: applications
		TribalApplyListActivity applies = open(members, TribalApplyListActivity.class);
		waitText(applies, "小张");
		ListView rows = (ListView) applies.findViewById(R.id.listview);
		String day = "\\d{4}-\\d\\d-\\d\\d";
		// Each row's texts must show the name, then a day with a time, a slash and another day,
		// where a day is four digits, two and two joined by dashes.
		assertTrue(texts(rows), texts(rows).matches(".*小李\\|" + day + " [0-9:]+/" + day + "\\|.*"));
		for (int n = 0; n < rows.getChildCount(); n++)
			if (texts(rows.getChildAt(n)).contains("小李"))
				rows.getChildAt(n).findViewById(R.id.accept_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return t.members.containsKey(li.cust_id);
			}
		});
		assertTrue(t.applies.containsKey(zhang.cust_id));
		// A second acceptance of li through the API answers with code 2002.
		assertEquals(2002, call(me, TRIBE, "acceptJoin", "tribe_id", "" + t.id, "to_cust_id", li.cust_id).getInt("code"));
	}
}
