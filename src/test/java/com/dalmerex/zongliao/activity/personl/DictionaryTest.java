/*
 * Walks DictionaryActivity through a region dictionary, from top level down to the third. Rows
 * that lead further show ">", a row without one ends the pick, and the back button returns one
 * level. The picked path comes back as an OK result holding one key/value item per level. shows()
 * lays the list out before each read, so that choose() has child views to click.
 */
package com.dalmerex.zongliao.activity.personl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

import com.dalmerex.zongliao.CoreTestCase;
import com.dalmerex.zongliao.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** P10: the dictionary picker (rows that lead further show ">") drills getDictionary levels (also back up one) and returns the path picked. */
public class DictionaryTest extends CoreTestCase {

	@Test
	public void regionIsPickedLevelByLevel() {
		signedIn("13800000001", "张三");
		// Type region3 from parent 0 at level 1; is_all is 0.
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), DictionaryActivity.class).putExtra("type", "region3").putExtra("parent_id", 0)
				.putExtra("level", 1).putExtra("is_all", 0);
		DictionaryActivity dict = start(DictionaryActivity.class, pick);
		assertEquals(dict.getString(R.string.parea), text(dict, R.id.title_textview));
		ListView list = (ListView) dict.findViewById(R.id.listView);
		shows(list, "北京市|>|广东省|>|");
		// 广东省 at index 1 drills into its cities. Back returns to the top level, and the path
		// actually picked runs 北京市, 北京市, 朝阳区.
		choose(list, 1);
		shows(list, "广州市|>|深圳市|>|");
		click(dict, R.id.back_layout);
		shows(list, "北京市|>|广东省|>|");
		choose(list, 0);
		shows(list, "北京市|>|");
		choose(list, 0);
		shows(list, "东城区|朝阳区|");
		// 朝阳区 has no ">", so choosing it finishes the screen.
		choose(list, 1);
		assertTrue(dict.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dict).getResultCode());
		// the result crosses to the caller as a parcel, as Android delivers it
		Parcel p = Parcel.obtain();
		shadowOf(dict).getResultIntent().writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent back = Intent.CREATOR.createFromParcel(p);
		back.setExtrasClassLoader(GetDictionaryInvokeItem.Dictionary.class.getClassLoader());
		ArrayList<GetDictionaryInvokeItem.Dictionary> value = back.getParcelableArrayListExtra("value");
		assertEquals(3, value.size());
		// One key and value per level in order: province, city, district.
		assertEquals("110000 北京市 110100 北京市 110105 朝阳区", value.get(0).key + " " + value.get(0).value + " " + value.get(1).key + " " + value.get(1).value
				+ " " + value.get(2).key + " " + value.get(2).value);
	}

	private void choose(ListView list, int pos) {
		// Needs the list laid out, since getChildAt returns a view only for rows that have been
		// laid out.
		list.performItemClick(list.getChildAt(pos), pos, pos);
	}

	private void shows(final ListView list, final String rows) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Measures and lays the list out on every poll, so rows loaded since the last
				// check become children whose text can be read.
				list.measure(0, 0);
				list.layout(0, 0, 480, 800);
				return list.getAdapter() != null && texts(list).equals(rows);
			}
		});
	}
}
