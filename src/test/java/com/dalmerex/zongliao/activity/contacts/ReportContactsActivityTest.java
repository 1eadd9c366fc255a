/*
 * Opens a group's settings screen as a plain member and reports the group twice. The first attempt
 * has no type, which must be refused with a toast and send nothing. The second has the ad type
 * chosen, which finishes the screen and records one report.
 */
package com.dalmerex.zongliao.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalmerex.zongliao.ChatTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.talk.TalkDetailActivity;

import org.junit.Test;

import java.util.Arrays;

import stubserver.ChatStore;
import stubserver.Store;

/** C11: report a group from its settings screen; a type is required first. */
public class ReportContactsActivityTest extends ChatTestCase {

	@Test
	public void reportsAGroup() {
		connected("13800000001", "小明");
		// li creates the group, so this user is only a member of it.
		Store.User li = other("13800000002", "李雷", true);
		final ChatStore.Group g = store.chat.newGroup(li.cust_id);
		g.members.add(me.cust_id);
		g.name = "广告群";
		final TalkDetailActivity detail = start(TalkDetailActivity.class, new Intent(ZongLiaoApplication.getAppContext(), TalkDetailActivity.class)
				.putExtra("to_id", "" + g.id).putExtra("chatType", "2"));
		click(detail, R.id.talk_detail_report_layout);
		final ReportContactsActivity a = open(detail, ReportContactsActivity.class);
		type(a, R.id.editText, "天天发广告");
		click(a, R.id.title_right_layout);
		assertEquals("请选择举报类型!", lastToast());
		click(a, R.id.ad_layout);
		click(a, R.id.title_right_layout);
		waitFinished(a);
		// The stub records a report as reporter>group:type:text, and choosing ad_layout is
		// recorded as type 4.
		assertEquals(Arrays.asList(me.cust_id + ">" + g.id + ":4:天天发广告"), store.chat.reports);
		assertTrue(lastToast().length() > 0);
	}
}
