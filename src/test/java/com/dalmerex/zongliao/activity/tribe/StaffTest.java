/*
 * The creator opens the staff list, picks two friends as staff in ElectionCandidateActivity and
 * returns the result to OperatorListActivity. The creator then long-presses one staff row and
 * confirms its removal. The server must drop only that person from managers, keeping them as a
 * member, while the other stays a manager.
 */
package com.dalmerex.zongliao.activity.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.tribe.election.ElectionCandidateActivity;
import com.dalmerex.zongliao.activity.tribe.operator.OperatorListActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.TribeApi;

/** T11: the creator makes two friends staff through the picker, then removes one; staff manage the tribe. */
public class StaffTest extends TribeTestCase {

	@Test
	public void addListAndRemoveStaff() throws Exception {
		Store.User me = signedIn("13800000001", "阿明");
		final Store.User li = other("13800000002", "小李"), zhang = other("13800000003", "小张");
		friends(li, zhang);
		final TribeApi.Tribe t = tribe(me, "登山部落", 30, 120);
		// The screen receives the tribe's chat id under the parent_id key.
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OperatorListActivity.class).putExtra("tribal_id", "" + t.id)
				.putExtra("parent_id", "" + t.chat_id);
		final OperatorListActivity staff = start(OperatorListActivity.class, i);
		click(staff, R.id.title_right_layout);
		Intent pickIntent = nextStarted(staff, ElectionCandidateActivity.class);
		final ElectionCandidateActivity pick = start(ElectionCandidateActivity.class, pickIntent);
		// The shared candidate picker shows this title when opened for adding staff.
		assertEquals("添加工作人员", text(pick, R.id.title_textview));
		clickRow((ListView) pick.findViewById(R.id.listview), "小李");
		clickRow((ListView) pick.findViewById(R.id.listview), "小张");
		click(pick, R.id.title_right_layout);
		waitFinished(pick);
		// The picker writes both managers to the server before it finishes, and that happens
		// before any result reaches the staff list.
		assertEquals(2, t.managers.size());
		// The result has to be delivered by hand so the staff list reloads and shows the new rows.
		shadowOf(staff).receiveResult(pickIntent, Activity.RESULT_OK, null);
		waitText(staff, "小张");
		longClickRow((ListView) staff.findViewById(R.id.trial_list), "小李");
		clickInDialog("是");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !texts(staff.findViewById(R.id.trial_list)).contains("小李");
			}
		});
		assertFalse(t.managers.contains(li.cust_id));
		assertEquals(TribeApi.MANAGER, t.identity(zhang.cust_id));
		// Removing staff only takes away the role: 小李 stays a member of the tribe.
		assertTrue(t.members.containsKey(li.cust_id));
	}
}
