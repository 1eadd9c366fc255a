package com.dalmerex.zongliao.activity;

import com.dalmerex.zongliao.AppTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.dynamic.DynamicActivity;
import com.dalmerex.zongliao.activity.votesurvey.VoteSurveyListActivity;

import org.junit.Test;

/** Where the tab menu's fragments lead into votes and the dynamics feed (S10, S13). */
public class FeedEntriesTest extends AppTestCase {

	@Test
	public void tabsOpenVotesAndFeed() {
		signedIn("13800000001", "Ann");
		TabMenuActivity tabs = start(TabMenuActivity.class);
		click(tabs, R.id.tab_my);
		click(tabs, R.id.vote_and_research_tv);
		nextStarted(tabs, VoteSurveyListActivity.class);
		click(tabs, R.id.personal_dynamics_tv);
		nextStarted(tabs, DynamicActivity.class);
		click(tabs, R.id.tab_talk);
		click(tabs, R.id.dynamic_layout);
		nextStarted(tabs, DynamicActivity.class);
	}
}
