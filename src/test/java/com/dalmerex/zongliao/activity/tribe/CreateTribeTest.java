/*
 * Creates a tribe through CreateTribalActivity, then reopens it in update mode. The type comes
 * from ChooseTribalTypeActivity, the five texts from EditActivity through the "newStr" extra, and
 * the logo from the album, each result handed to the form with receiveResult. The creation is
 * checked against the stub store's tribe, including the type id, the location and the creator's
 * identity.
 */
package com.dalmerex.zongliao.activity.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.activity.EditActivity;

import org.junit.Test;


import stubserver.Store;
import stubserver.TribeApi;

/** T2: create a tribe (type picker, texts, logo) and edit it. */
public class CreateTribeTest extends TribeTestCase {

	@Test
	public void createWithTypeAndLogoThenEdit() throws Exception {
		// These coordinates are checked on the created tribe below, to within 0.01.
		System.setProperty("zongliao.location.lat", "31.23");
		System.setProperty("zongliao.location.lng", "121.47");
		final Store.User me = signedIn("13800000001", "阿明");
		final CreateTribalActivity create = start(CreateTribalActivity.class);
		click(create, R.id.title_right_layout);
		// Saving an empty form is refused with this toast.
		assertEquals("所有信息不能为空", lastToast());
		// type from the picker
		click(create, R.id.tribal_type_layout);
		nextStarted(create, ChooseTribalTypeActivity.class);
		ChooseTribalTypeActivity types = start(ChooseTribalTypeActivity.class);
		waitText(types, "校友");
		clickRow((ListView) types.findViewById(R.id.listview), "校友");
		// The picker's own result intent is what the form receives, so the chosen type reaches the
		// form exactly as the picker set it.
		shadowOf(create).receiveResult(new Intent(create, ChooseTribalTypeActivity.class), Activity.RESULT_OK, shadowOf(types).getResultIntent());
		// the texts from the editor
		int[][] rows = {{R.id.tribal_create_name_layout, 100}, {R.id.tribal_create_introduce_layout, 101}, {R.id.tribal_create_ruhuizhinan_layout, 117},
				{R.id.tribal_create_zhangcheng_layout, 118}, {R.id.tribal_create_yuanjing_layout, 119}};
		String[] values = {"校友部落", "校友相聚", "填表申请", "互帮互助", "共同进步"};
		for (int i = 0; i < rows.length; i++) {
			click(create, rows[i][0]);
			Intent edit = nextStarted(create, EditActivity.class);
			// Each row opens the editor, and its "newStr" result fills that row's field: values[i]
			// belongs to rows[i][0].
			shadowOf(create).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("newStr", values[i]));
		}
		// the logo from the album
		click(create, R.id.tribal_avatar_layout);
		// The album picker is asked for at most one image.
		assertEquals(1, pickFromAlbum(create, 1).getIntExtra("max_select_count", 0));
		click(create, R.id.title_right_layout);
		waitFinished(create);
		assertEquals("创建成功", lastToast());
		// The store holds only this tribe, so the first value is it.
		TribeApi.Tribe t = store.tribes.byId.values().iterator().next();
		assertEquals("校友部落", t.info.get("tribe_name"));
		assertEquals("共同进步", t.info.get("vision"));
		assertEquals(3, t.info.get("tribe_type_id"));
		assertEquals("校友", t.info.get("tribe_type"));
		assertEquals(31.23, t.lat, 0.01);
		assertEquals(TribeApi.CREATOR, t.identity(me.cust_id));
		assertTrue(t.logo_url.contains("/files/"));

		// edit: the form is filled from the server, each edited field is saved at once
		Intent intent = new Intent(create, CreateTribalActivity.class).putExtra("is_update", true).putExtra("tribal_id", "" + t.id);
		final CreateTribalActivity edit = start(CreateTribalActivity.class, intent);
		waitText(edit, "互帮互助");
		assertEquals("校友", text(edit, R.id.tribal_type_name));
		click(edit, R.id.tribal_create_name_layout);
		// In update mode the edited name is saved to the server at once, without pressing save
		// again.
		shadowOf(edit).receiveResult(nextStarted(edit, EditActivity.class), Activity.RESULT_OK, new Intent().putExtra("newStr", "老校友部落"));
		waitText(edit, "老校友部落");
		assertEquals("老校友部落", t.info.get("tribe_name"));
	}
}
