/*
 * Covers votes and surveys end to end. Tests create votes and surveys through AddVoteActivity and
 * AddSurveyActivity and then read what the stub FeedStore recorded. Other tests build votes
 * straight in the store with vote(), sign in as another account and answer through
 * VoteDetailActivity, checking counts, refusals and friends-only results. openRow finds a list row
 * by title and starts the detail it opens. answered waits for an answer request to return.
 * chooseAndSubmit ticks options and submits.
 */
package com.dalmerex.zongliao.activity.votesurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalmerex.zongliao.AppTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.movement.ChoosePowerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.FeedStore;
import stubserver.Store;

/** S10-S12: votes and surveys, created, listed and answered. */
public class VoteSurveyTest extends AppTestCase {

	/** S11: a vote with a cover, two image options, friends-only results; A's list then shows it. */
	@Test
	public void createVoteWithImageOptions() throws Exception {
		Store.User a = signedIn("13800000001", "Ann");
		VoteSurveyListActivity list = start(VoteSurveyListActivity.class);
		click(list, R.id.create_newvote_tv);
		final AddVoteActivity add = open(list, AddVoteActivity.class);
		type(add, R.id.vote_title_et, "午饭吃什么");
		// The date dialog is confirmed with its preset date. The test only checks that end_time is
		// stored as yyyy-MM-dd.
		click(add, R.id.date_layout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(add, R.id.vote_jurisdiction_layout);
		Intent powerReq = nextStarted(add, ChoosePowerActivity.class);
		ChoosePowerActivity power = start(ChoosePowerActivity.class, powerReq);
		// Choosing the private option in the visibility picker is what ends up as validate_type 2
		// on the stored vote.
		click(power, R.id.choose_private_layout);
		click(power, R.id.title_right_layout);
		shadowOf(add).receiveResult(powerReq, Activity.RESULT_OK, shadowOf(power).getResultIntent());
		// This picks the vote's cover. Each option's image is then picked the same way before its
		// text is typed.
		click(add, R.id.add_vote_iv_layout);
		pickFromAlbum(add, 1);
		click(add, R.id.vote_content_iv1);
		pickFromAlbum(add, 1);
		type(add, R.id.vote_content_et1, "面条");
		click(add, R.id.vote_content_iv2);
		pickFromAlbum(add, 1);
		type(add, R.id.vote_content_et2, "米饭");
		click(add, R.id.submit_btn);
		waitFinished(add);
		assertEquals("添加成功", lastToast());

		// The store keeps the newest vote at index 0.
		FeedStore.Vote v = store.feed.votes.get(0);
		assertEquals(a.cust_id, v.cust_id);
		assertEquals("午饭吃什么", v.title);
		assertEquals(2, v.validate_type);
		// timu_type 1 is what a vote stores, and a survey stores 2.
		assertEquals(1, v.timu_type);
		assertTrue(v.end_time.matches("\\d{4}-\\d{2}-\\d{2}"));
		assertEquals("面条", v.options.get(0).text);
		assertEquals("米饭", v.options.get(1).text);
		for (FeedStore.Option o : v.options) // option pictures are kept and served
			assertTrue(store.files.containsKey(o.pic_url.substring(o.pic_url.lastIndexOf('/') + 1)));

		// A new list instance loads from the server again, so the vote must appear there.
		final VoteSurveyListActivity again = start(VoteSurveyListActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(again.findViewById(R.id.vote_list)).contains("午饭吃什么");
			}
		});
	}

	/** S12: a survey from the survey tab: cover, title, date, content and text options. */
	@Test
	public void createSurvey() throws Exception {
		signedIn("13800000001", "Ann");
		VoteSurveyListActivity list = start(VoteSurveyListActivity.class);
		// Switching to the survey tab relabels the create button.
		click(list, R.id.survey_tv);
		assertEquals("新建调研", text(list, R.id.create_newvote_tv));
		click(list, R.id.create_newvote_tv);
		AddSurveyActivity add = open(list, AddSurveyActivity.class);
		click(add, R.id.add_survey_iv_layout);
		pickFromAlbum(add, 1);
		type(add, R.id.survey_title_et, "加班意见");
		// The date field accepts typed text here, so the exact end date can be checked.
		type(add, R.id.survey_date_tv, "2099-01-01");
		type(add, R.id.survey_content_et, "周末加班吗");
		type(add, R.id.survey_content_et1, "愿意");
		// The second field is left empty. Only filled fields become options, in order, so 不愿意 is
		// the second option.
		type(add, R.id.survey_content_et3, "不愿意");
		click(add, R.id.submit_btn);
		waitToast("添加成功");

		FeedStore.Vote v = store.feed.votes.get(0);
		assertEquals(2, v.timu_type);
		assertEquals("周末加班吗", v.content);
		assertEquals("2099-01-01", v.end_time);
		assertEquals("愿意", v.options.get(0).text);
		assertEquals("不愿意", v.options.get(1).text);
		assertTrue(v.cover_url.contains("/files/"));
	}

	/** S10: another account lists the votes, opens one, answers it and sees the counts. */
	@Test
	public void answerVoteFromOtherAccount() throws Exception {
		// Ann is added straight to the store and never signs in, so the vote belongs to another
		// account.
		Store.User ann = store.addUser("13800000001", "123456", "Ann");
		FeedStore.Vote v = vote(ann, "周末去哪", 1, 1, 1, "公园", "海边");
		signedIn("13800000002", "Bo");
		final VoteSurveyListActivity list = start(VoteSurveyListActivity.class);
		VoteDetailActivity detail = openRow(list, "周末去哪");
		assertEquals("周末去哪", text(detail, R.id.vote_title_tv));
		chooseAndSubmit(detail, 1);
		waitToast("投票成功");
		// answers maps each user to the list of option ids they chose. Bo's only answer is the
		// second option.
		assertEquals(Arrays.asList(v.options.get(1).id), v.answers.values().iterator().next());
		assertEquals(1, v.options.get(1).count);

		VoteDetailActivity again = openRow(list, "周末去哪");
		ListView opts = (ListView) again.findViewById(R.id.vote_content_list);
		// getView with no convert view builds a fresh row from the adapter's data, without waiting
		// for layout.
		View row = opts.getAdapter().getView(1, null, opts);
		assertEquals("1", text(row, R.id.vote_count_tv));
		// 1 vote out of 1 gives a full progress bar.
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.vote_progressBar)).getProgress());
	}

	/** The rules the answer rests on: one answer per user, one option on a single-choice vote, results only for those allowed. */
	@Test
	public void answerRules() throws Exception {
		Store.User ann = store.addUser("13800000001", "123456", "Ann");
		FeedStore.Vote single = vote(ann, "单选", 1, 1, 1, "甲", "乙");
		// This vote has friends-only results. Its first option already holds 3 votes, so hiding
		// the results shows up as a different number.
		FeedStore.Vote hidden = vote(ann, "好友可见", 2, 2, 1, "丙", "丁");
		hidden.options.get(0).count = 3;
		signedIn("13800000002", "Bo");
		VoteSurveyListActivity list = start(VoteSurveyListActivity.class);

		VoteDetailActivity d = openRow(list, "单选");
		// The screen lets both options be ticked, so it is up to the server to refuse two answers
		// on a single-choice vote.
		chooseAndSubmit(d, 0, 1); // the screen lets several be ticked: the server refuses
		waitFor(answered(d));
		assertFalse("投票成功".equals(lastToast()));
		assertTrue(single.answers.isEmpty());
		// Clicking option 1 again unticks it, leaving only option 0 chosen.
		chooseAndSubmit(d, 1); // untick the second
		waitToast("投票成功");
		// A second answer from the same user is refused, and the refusal leaves lastToast empty.
		d.findViewById(R.id.submit_btn).performClick(); // a second answer is refused
		waitFor(answered(d));
		assertEquals("", lastToast());
		// The refused resubmission must not change the count or add a second answer.
		assertEquals(1, single.options.get(0).count);
		assertEquals(1, single.answers.size());

		// friends-only results: Bo (not a friend) sees no counts; after befriending he does
		VoteDetailActivity h = openRow(list, "好友可见");
		ListView opts = (ListView) h.findViewById(R.id.vote_content_list);
		// Bo is not a friend, so the stored 3 is shown as 0.
		assertEquals("0", text(opts.getAdapter().getView(0, null, opts), R.id.vote_count_tv));
		store.chat.befriend(ann.cust_id, store.byPhone("13800000002").cust_id, true);
		// The detail is opened again, because the visibility of results comes from the server when
		// the screen loads.
		h = openRow(list, "好友可见");
		opts = (ListView) h.findViewById(R.id.vote_content_list);
		assertEquals("3", text(opts.getAdapter().getView(0, null, opts), R.id.vote_count_tv));
	}

	/** An empty vote tab must not hide the survey tab's rows; leaving the visibility picker with Back keeps the survey screen. */
	@Test
	public void emptyTabAndCancelledPicker() throws Exception {
		Store.User ann = store.addUser("13800000001", "123456", "Ann");
		// Only a survey exists (timu 2), so the vote tab is empty while the survey tab has a row.
		vote(ann, "调研一", 1, 1, 2, "是", "否");
		signedIn("13800000002", "Bo");
		final VoteSurveyListActivity list = start(VoteSurveyListActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.no_data_tv).getVisibility() == View.VISIBLE;
			}
		});
		click(list, R.id.survey_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(list.findViewById(R.id.vote_list)).contains("调研一");
			}
		});
		assertEquals(View.GONE, list.findViewById(R.id.no_data_tv).getVisibility());

		click(list, R.id.create_newvote_tv);
		AddSurveyActivity add = open(list, AddSurveyActivity.class);
		click(add, R.id.survey_jurisdiction_layout);
		// Leaving the picker with RESULT_CANCELED and no data must leave AddSurveyActivity open.
		shadowOf(add).receiveResult(nextStarted(add, ChoosePowerActivity.class), Activity.RESULT_CANCELED, null);
		assertFalse(add.isFinishing());
	}

	/**
	 * Builds a vote straight in the stub store, without going through the app. Ids come from the
	 * feed's counter, and the end date is far off so the vote stays open. The vote goes to index
	 * 0, in the same place as one created by the app. voteType, validate and timu are stored as
	 * they are given.
	 */
	private FeedStore.Vote vote(Store.User by, String title, int voteType, int validate, int timu, String... options) {
		FeedStore.Vote v = new FeedStore.Vote();
		v.vote_id = store.feed.nextId();
		v.cust_id = by.cust_id;
		v.title = title;
		v.content = "";
		v.end_time = "2099-12-31";
		v.add_time = "2026-01-01 10:00";
		v.vote_type = voteType;
		v.validate_type = validate;
		v.timu_type = timu;
		v.cover_url = servers.api.base() + "/files/none.jpg";
		for (String o : options) {
			FeedStore.Option op = new FeedStore.Option();
			op.id = store.feed.nextId();
			op.text = o;
			v.options.add(op);
		}
		store.feed.votes.add(0, v);
		return v;
	}

	/** Taps the list row with that title (as the list's item click does) and starts the detail it asks for. */
	private VoteDetailActivity openRow(final VoteSurveyListActivity list, final String title) {
		final ListView lv = (ListView) list.findViewById(R.id.vote_list);
		// A one-element array lets the callable record the position it found.
		final int[] pos = {-1};
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Adapter items that are not VoteSurveyEntity are skipped. If several rows share
				// the title, the last one wins.
				for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
					if (lv.getAdapter().getItem(i) instanceof VoteSurveyEntity && title.equals(((VoteSurveyEntity) lv.getAdapter().getItem(i)).title))
						pos[0] = i;
				return pos[0] >= 0;
			}
		});
		// The position is also passed as the id.
		lv.performItemClick(null, pos[0], pos[0]);
		final VoteDetailActivity d = open(list, VoteDetailActivity.class);
		// The detail is returned only once its options have loaded, so callers can click them
		// straight away.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView o = (ListView) d.findViewById(R.id.vote_content_list);
				return o.getAdapter() != null && o.getAdapter().getCount() > 0;
			}
		});
		return d;
	}

	/** The answer's request came back (the screen hides its loading view). */
	private Callable<Boolean> answered(final VoteDetailActivity d) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return d.findViewById(R.id.loading).getVisibility() == View.GONE;
			}
		};
	}

	private void chooseAndSubmit(VoteDetailActivity d, int... positions) {
		ListView o = (ListView) d.findViewById(R.id.vote_content_list);
		// Each item click toggles that option, so passing a position already ticked unticks it.
		for (int p : positions)
			o.performItemClick(null, p, p);
		d.findViewById(R.id.submit_btn).performClick();
	}
}
