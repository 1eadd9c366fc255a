/*
 * Walks the tribe election screens against the stub TribeApi. The creator sets up a tribe, adds
 * two members and creates a single-choice election from the list screen, then votes in the detail
 * screen. A second vote is cast straight through the API. Counts are read back from the stub's
 * Tribe.elections through votes.
 */
package com.dalmerex.zongliao.activity.tribe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.tribe.election.AddElectionActivity;
import com.dalmerex.zongliao.activity.tribe.election.ElectionDetailActivity;
import com.dalmerex.zongliao.activity.tribe.election.ElectionListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;


import stubserver.Store;
import stubserver.TribeApi;

/** T12: the creator sets up a single-choice election of two members; votes are counted, one per voter. */
public class ElectionTest extends TribeTestCase {

	/**
	 * Reads one candidate's select_count from elections index 0, where addTribeElection inserts
	 * the newest election; it returns -1 when cust_id is not a candidate.
	 */
	int votes(TribeApi.Tribe t, String cust_id) throws Exception {
		JSONArray c = t.elections.get(0).getJSONArray("candidates");
		for (int i = 0; i < c.length(); i++)
			if (c.getJSONObject(i).getString("candidate_cust_id").equals(cust_id))
				return c.getJSONObject(i).getInt("select_count");
		return -1;
	}

	@Test
	public void createElectionAndVote() throws Exception {
		Store.User me = signedIn("13800000001", "阿明");
		final Store.User li = other("13800000002", "小李"), zhang = other("13800000003", "小张");
		final TribeApi.Tribe t = tribe(me, "登山部落", 30, 120);
		call(me, TRIBE, "addTribeCusts", "tribe_id", "" + t.id, "receive_cust_id", li.cust_id + "," + zhang.cust_id);
		// join_identity 3 is CREATOR in TribeApi's numbering.
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ElectionListActivity.class).putExtra("tribal_id", "" + t.id)
				.putExtra("chat_id", "" + t.chat_id).putExtra("join_identity", 3);
		ElectionListActivity list = start(ElectionListActivity.class, i);
		click(list, R.id.title_right_layout);
		Intent addIntent = nextStarted(list, AddElectionActivity.class);
		final AddElectionActivity add = start(AddElectionActivity.class, addIntent);
		type(add, R.id.election_title_et, "选族长");
		type(add, R.id.election_rule_et, "每人一票");
		// Selects single choice, which the stub later records as radio_or_multiple 1.
		click(add, R.id.election_sigle_layout);
		click(add, R.id.choose_election_layout);
		clickInDialog("确定");
		click(add, R.id.title_right_layout);
		// Saving before any candidate is picked is refused with a toast.
		assertEquals("请选择候选人", lastToast());
		click(add, R.id.add_election_candidate_layout);
		pick(add, ChooseTribalMemberActivity.class, "小李", "小张");
		type(add, R.id.intro_et, "我来当族长"); // the first candidate's declaration
		click(add, R.id.title_right_layout);
		waitFinished(add);
		JSONObject e = t.elections.get(0);
		assertEquals(1, e.getInt("radio_or_multiple"));
		// The add screen's result is delivered by hand so the list reloads and shows the new
		// title.
		shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
		waitText(list, "选族长");

		// vote in the detail
		clickRow((ListView) list.findViewById(R.id.trial_list), "选族长");
		ElectionDetailActivity detail = open(list, ElectionDetailActivity.class);
		waitText(detail, "小张");
		waitText(detail, "我来当族长");
		clickRow((ListView) detail.findViewById(R.id.election_content_list), "小李");
		click(detail, R.id.submit_btn);
		waitToast("投票成功");
		assertEquals(1, votes(t, li.cust_id));
		// the other member votes too: the detail shows both votes
		String id = e.getString("election_id");
		// li votes for himself through the API. The stub's ChoiceCandidate refuses a second vote
		// from the same voter, so the count of 2 comes from two different voters: the creator
		// through the screen and li here.
		call(li, TRIBE, "ChoiceCandidate", "election_id", id, "cust_ids", li.cust_id);
		detail = start(ElectionDetailActivity.class, new Intent(list, ElectionDetailActivity.class).putExtra("election_id", id));
		waitText(detail, "2");
		assertEquals(2, votes(t, li.cust_id));
		assertEquals(0, votes(t, zhang.cust_id));
	}
}
