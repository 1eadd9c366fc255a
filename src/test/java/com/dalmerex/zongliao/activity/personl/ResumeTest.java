/*
 * Drives the profile screen's four resume sections (experience, education, skills, honours)
 * through their list and add screens, and checks what the store and the lists end up holding. Each
 * section takes the same path: list() opens the section's list from its profile row and taps the
 * title-bar button. On the add screen, name() fills text rows through the shared editor and date()
 * confirms date rows in the picker. save() taps the title-bar button, hands the add screen's
 * result back to the list and polls for the new row. The second test opens another user's lists by
 * passing that user's cust_id as the show_cust_id extra, and checks that they show only.
 */
package com.dalmerex.zongliao.activity.personl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalmerex.zongliao.CoreTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.EditActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Store;

/** P5: experience, education, skills and honours: added through their screens, listed; another user's list is read-only. */
public class ResumeTest extends CoreTestCase {
	/**
	 * Confirming a picker without changing it yields today's date, so the expected row texts are
	 * built from this yyyy-MM-dd string.
	 */
	final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Test
	public void entriesAreAddedAndListed() {
		Store.User u = signedIn("13800000001", "张三");
		MeDetailActivity me = start(MeDetailActivity.class);

		Activity list = list(me, R.id.me_detail_experience_layout, MyExperienceActivity.class);
		AddExperienceActivity exp = open(list, AddExperienceActivity.class);
		name(exp, R.id.company_name_layout, "纵聊科技");
		click(exp, R.id.title_right_layout);
		// With only the first text row filled, save is refused with a toast and the screen stays
		// open for the remaining fields.
		assertTrue(toasted("所有信息不能为空"));
		date(exp, R.id.start_date_layout);
		date(exp, R.id.end_date_layout);
		name(exp, R.id.top_job_layout, "工程师");
		// The expected row joins the list's texts with "|"; the period is start/end, and both are
		// today because each picker was confirmed as offered.
		save(list, exp, "纵聊科技|工程师|" + today + "/" + today);
		// The store keeps resume entries per section and cust_id under keys such as
		// "Experience/<cust_id>"; after one save, index 0 is the only entry.
		assertEquals("工程师", store.resume.get("Experience/" + u.cust_id).get(0).get("top_job"));

		list = list(me, R.id.me_detail_education_experience_layout, MyEducationActivity.class);
		AddEducationActivity edu = open(list, AddEducationActivity.class);
		name(edu, R.id.school_name_layout, "北京大学");
		date(edu, R.id.start_date_layout);
		date(edu, R.id.end_date_layout);
		save(list, edu, "北京大学|" + today + "/" + today);

		list = list(me, R.id.me_detail_special_skills_layout, SkillListActivity.class);
		AddSkillActivity skill = open(list, AddSkillActivity.class);
		name(skill, R.id.skill_name_layout, "驾驶");
		date(skill, R.id.start_date_layout);
		save(list, skill, "驾驶|" + today);

		list = list(me, R.id.me_detail_honor_layout, HonourListActivity.class);
		AddHonourActivity honour = open(list, AddHonourActivity.class);
		name(honour, R.id.honour_name_layout, "劳动模范");
		date(honour, R.id.start_date_layout);
		save(list, honour, "劳动模范|" + today);
		assertEquals(1, store.resume.get("Honour/" + u.cust_id).size());
	}

	@Test
	public void anotherUsersListIsReadOnly() {
		signedIn("13800000001", "张三");
		Store.User v = store.addUser("13800000002", "123456", "李四");
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("skill_name", "游泳");
		e.put("get_time", "2001-02-03");
		// Seeds one skill directly under the second user's "Skill/" key, so that user's list has
		// content without going through an add screen.
		store.resume.put("Skill/" + v.cust_id, new java.util.ArrayList<Map<String, Object>>(java.util.Collections.singletonList(e)));
		final SkillListActivity other = start(SkillListActivity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SkillListActivity.class).putExtra("show_cust_id", v.cust_id));
		shows(other, "游泳|2001-02-03");
		// When show_cust_id names another user, the title-bar add button must be hidden.
		assertEquals(View.GONE, other.findViewById(R.id.title_right_layout).getVisibility());
		final HonourListActivity none = start(HonourListActivity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HonourListActivity.class).putExtra("show_cust_id", v.cust_id));
		// The second user has no honours, so the screen must end up showing its no_data view; the
		// check is polled because the list is filled after a load.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return none.findViewById(R.id.no_data).getVisibility() == View.VISIBLE;
			}
		});
	}

	/**
	 * Taps the profile row, picks up the list screen it started, then taps that list's title-bar
	 * button to start the add screen; the list is returned so save() can hand the result back to
	 * it.
	 */
	private Activity list(MeDetailActivity me, int row, Class<? extends Activity> cls) {
		click(me, row);
		Activity list = open(me, cls);
		click(list, R.id.title_right_layout);
		return list;
	}

	/** Fills a text row through the editor screen. */
	private void name(Activity add, int row, String text) {
		click(add, row);
		EditActivity edit = open(add, EditActivity.class);
		type(edit, R.id.edit_info_edittext, text);
		click(edit, R.id.title_right_layout);
		// The editor's result goes back to the add screen, and that is how the typed text reaches
		// the row.
		giveBack(add, edit);
	}

	/** Picks the date the picker offers (today for an empty row). */
	private void date(Activity add, int row) {
		click(add, row);
		clickInDialog("确定");
	}

	private void save(Activity list, Activity add, String row) {
		// The list is checked only after the add screen has finished and its result has been
		// handed to the list, so the order of these steps matters.
		click(add, R.id.title_right_layout);
		waitFinished(add);
		giveBack(list, add);
		shows(list, row);
	}

	private void shows(final Activity list, final String row) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// All four list screens use the same experiences_layout container id, which is why
				// this one helper serves every section.
				return texts(list.findViewById(R.id.experiences_layout)).contains(row);
			}
		});
	}
}
