/*
 * Lists a tribe's audience. Two users are added as audience through the stub tribe API, and
 * AudienceListActivity loads them by tribe id. A tap on a row starts UserDetailActivity for that
 * person, and asking for more once everything is shown gives a toast.
 */
package com.dalmerex.zongliao.activity.tribe;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.audience.AudienceListActivity;
import com.dalmerex.zongliao.activity.contacts.UserDetailActivity;

import org.junit.Test;


import stubserver.Store;
import stubserver.TribeApi;

/** T14: a tribe's audience (observers) listed by name; a tap opens the person. */
public class AudienceTest extends TribeTestCase {

	@Test
	public void audienceListed() throws Exception {
		Store.User me = signedIn("13800000001", "阿明");
		Store.User li = other("13800000002", "小李"), zhang = other("13800000003", "小张");
		TribeApi.Tribe t = tribe(me, "登山部落", 30, 120);
		call(me, TRIBE, "addTribeAudience", "tribe_id", "" + t.id, "receive_cust_id", li.cust_id);
		call(me, TRIBE, "addTribeAudience", "tribe_id", "" + t.id, "receive_cust_id", zhang.cust_id);
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AudienceListActivity.class).putExtra("tribe_id", "" + t.id);
		final AudienceListActivity list = start(AudienceListActivity.class, i);
		// Waiting for the second added name makes sure the list has loaded before the title and
		// rows are read.
		waitText(list, "小张");
		assertEquals("观察员", text(list, R.id.title_textview));
		clickRow((ListView) list.findViewById(R.id.my_groups_list), "小李");
		assertEquals(li.cust_id, nextStarted(list, UserDetailActivity.class).getStringExtra("cust_id"));
		// Both entries are already shown, so loading more yields the "已显示全部" toast.
		list.onLoadMore();
		waitToast("已显示全部");
	}
}
