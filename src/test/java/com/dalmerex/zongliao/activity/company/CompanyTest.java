/*
 * Drives a signed-in user's company screen through field edits, a camera logo upload and a reload,
 * checking each change both on screen and in the stub server's store. It then signs in as a second
 * user who reaches the same company through the first user's profile. The steps must run in this
 * order. The logo upload needs the company screen to receive TakePhotoActivity's result. The
 * read-only checks only hold once someone other than the owner is signed in.
 */
package com.dalmerex.zongliao.activity.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalmerex.zongliao.CoreTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.WebViewActivity;
import com.dalmerex.zongliao.activity.contacts.UserDetailActivity;
import com.dalmerex.zongliao.activity.photo.TakePhotoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.Store;

/** P6: own company edited field by field and its logo uploaded; another user's company is read-only. */
public class CompanyTest extends CoreTestCase {

	@Test
	public void companyIsEditedLogoUploadedAndShownReadOnlyToOthers() throws Exception {
		// The owner's Store.User is kept so later steps can read its server-side company map and
		// logo, and can pass its cust_id to the second user.
		final Store.User u = signedIn("13800000001", "张三");
		CompanyDetailActivity company = start(CompanyDetailActivity.class);
		editField(company, R.id.company_name_layout, "纵聊科技");
		assertEquals("纵聊科技", text(company, R.id.company_name));
		// The name is held in the app's config as well as on screen, so both places are checked.
		assertEquals("纵聊科技", ZongLiaoApplication.config.getCompanyNameName());
		editField(company, R.id.company_suoshuhangye_layout, "软件");
		// A value that is not a URL is refused with a toast, and only the valid URL that follows
		// reaches the store under "weburl".
		editField(company, R.id.company_url_layout, "纵聊网");
		assertTrue(toasted("请输入正确的地址"));
		editField(company, R.id.company_url_layout, "http://www.zongliao.example");
		assertEquals("软件", u.company.get("industry"));
		assertEquals("http://www.zongliao.example", u.company.get("weburl"));

		click(company, R.id.company_avatar_layout);
		clickInDialog("拍照");
		TakePhotoActivity take = open(company, TakePhotoActivity.class);
		Intent camera = shadowOf(take).getNextStartedActivity();
		// The camera intent carries the output file's URI in EXTRA_OUTPUT. Writing a 400x300 JPEG
		// there before returning RESULT_OK gives TakePhotoActivity a finished shot to hand on.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		jpeg(shot, 400, 300);
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);
		// giveBack returns TakePhotoActivity's result to the company screen, which then uploads
		// it. The store must end with exactly one file and a logo path under /files/.
		giveBack(company, take);
		waitToast("保存成功");
		assertTrue(u.company_logo.contains("/files/"));
		assertTrue(store.files.size() == 1);

		// A new activity loads from the server, so waiting for the name shows that the saved
		// values came back rather than lingering in the old screen.
		final CompanyDetailActivity again = start(CompanyDetailActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(again, R.id.company_name).equals("纵聊科技");
			}
		});
		assertEquals("软件", text(again, R.id.company_belong_industry));

		// another user opens it from the user's profile: no editing, the website opens
		signedIn("13800000002", "李四");
		final UserDetailActivity user = start(UserDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("cust_id", u.cust_id));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(user.getWindow().getDecorView()).contains("张三");
			}
		});
		// Opened from someone else's profile, the company screen disables its editable rows, and a
		// tap on the URL row starts WebViewActivity with the URL in the "url" extra.
		click(user, R.id.company_layout);
		CompanyDetailActivity view = open(user, CompanyDetailActivity.class);
		assertEquals("纵聊科技", text(view, R.id.company_name));
		assertEquals("http://www.zongliao.example", text(view, R.id.company_url));
		assertFalse(view.findViewById(R.id.company_name_layout).isEnabled());
		assertFalse(view.findViewById(R.id.company_avatar_layout).isEnabled());
		click(view, R.id.company_url_layout);
		assertEquals("http://www.zongliao.example", nextStarted(view, WebViewActivity.class).getStringExtra("url"));
	}
}
