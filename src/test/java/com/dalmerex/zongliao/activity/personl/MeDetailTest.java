/*
 * Checks the signed-in user's profile screen against the stub server's user record. Invalid edits
 * must be refused with a toast and leave the shown value alone, while valid ones show at once and
 * are saved. Sex, birthday and address go through their own screens or dialog. A freshly loaded
 * screen must then show every saved value, proving they came back from the server.
 */
package com.dalmerex.zongliao.activity.personl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalmerex.zongliao.CoreTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.mrwujay.cascade.activity.ChooseAddressActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import stubserver.Store;

/** P2: own profile shown from getCustInfo; fields edited through their screens are saved and shown again. */
public class MeDetailTest extends CoreTestCase {

	@Test
	public void profileIsShownEditedAndReloaded() {
		final Store.User u = signedIn("13800000001", "张三");
		// Seeded before the screen opens, so the first load shows them: sex 2 shows as "女".
		u.info.put("sex", 2);
		u.info.put("birthday", "1990-05-12");
		final MeDetailActivity me = loaded("张三");
		assertEquals("女", text(me, R.id.me_detail_sex));
		assertEquals(u.cust_id, text(me, R.id.me_detail_tribal_number_tv));

		// Eleven characters, one over the ten the toast names.
		editField(me, R.id.me_detail_name_layout, "一二三四五六七八九十一");
		assertTrue(toasted("姓名不能超过10个字符"));
		assertEquals("张三", text(me, R.id.me_detail_name_tv));
		editField(me, R.id.me_detail_name_layout, "李四");
		assertEquals("李四", text(me, R.id.me_detail_name_tv));
		// The new name is also kept in the app configuration.
		assertEquals("李四", ZongLiaoApplication.config.getUserName());
		editField(me, R.id.me_detail_email_layout, "li@si");
		assertTrue(toasted("邮箱地址不合法"));
		editField(me, R.id.me_detail_email_layout, "li@si.cn");
		assertEquals("li@si.cn", text(me, R.id.me_detail_email));
		editField(me, R.id.me_detail_introduces_layout, "视频");
		assertTrue(toasted("请输入正确的地址"));
		editField(me, R.id.me_detail_introduces_layout, "http://v.example.cn/1");
		editField(me, R.id.me_detail_individual_signature_layout, "天天向上");

		click(me, R.id.me_detail_sex_layout);
		UpdateSexActivity sex = open(me, UpdateSexActivity.class);
		click(sex, R.id.update_sex_boy_layout);
		// The sex screen must finish before giveBack hands its result to the profile screen.
		waitFinished(sex);
		giveBack(me, sex);
		assertEquals("男", text(me, R.id.me_detail_sex));

		click(me, R.id.me_detail_birthday_layout);
		// Confirming the dialog unchanged saves the date it shows, so the stored birthday stays
		// 1990-05-12.
		clickInDialog("确定");
		waitToast("修改成功");
		assertEquals("1990-05-12", u.info.get("birthday"));

		click(me, R.id.me_detail_now_address_layout);
		ChooseAddressActivity area = open(me, ChooseAddressActivity.class);
		type(area, android.R.id.edit, "广东省 深圳市");
		click(area, android.R.id.button1);
		giveBack(me, area);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "广东省 深圳市".equals(u.info.get("area"));
			}
		});

		assertEquals("李四", u.name());
		// Choosing the boy row stored sex 1, which shows as "男".
		assertEquals(1, u.info.get("sex"));
		MeDetailActivity again = loaded("李四");
		assertEquals("li@si.cn", text(again, R.id.me_detail_email));
		assertEquals("http://v.example.cn/1", text(again, R.id.me_detail_intro_by_video_tv));
		assertEquals("天天向上", text(again, R.id.me_detail_individual_signature));
		assertEquals("男", text(again, R.id.me_detail_sex));
		assertEquals("1990-05-12", text(again, R.id.me_detail_birthday));
		assertEquals("广东省 深圳市", text(again, R.id.me_detail_now_address));
	}

	/**
	 * Starts a new profile screen and polls until the loaded name shows, since the profile arrives
	 * asynchronously.
	 */
	private MeDetailActivity loaded(final String name) {
		final MeDetailActivity me = start(MeDetailActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(me, R.id.me_detail_name_tv).equals(name);
			}
		});
		return me;
	}
}
