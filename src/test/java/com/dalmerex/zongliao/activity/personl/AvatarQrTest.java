/*
 * Tests the profile avatar change and the QR code screen. A made-up crop activity is registered so
 * the app's crop intent resolves, and the test then acts in turn as camera, album and crop screen
 * by writing JPEG files to the URIs the app hands out and returning results. Each upload must land
 * in store.avatars under "4/" plus the user id, and must be served back byte for byte at the
 * user's avatar URL. The QR screen is checked for the user's code, sized to half the screen width,
 * and for a tribe code passed in by URL.
 */
package com.dalmerex.zongliao.activity.personl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dalmerex.zongliao.CoreTestCase;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.photo.TakePhotoActivity;
import com.dalmerex.zongliao.utilities.ZLUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.Store;

/** P3 avatar from the camera or the album, cropped and uploaded; P4 the QR code screen. */
public class AvatarQrTest extends CoreTestCase {

	@Test
	public void avatarFromCameraAndAlbumIsUploadedAndServed() throws Exception {
		final Store.User u = signedIn("13800000001", "张三");
		ResolveInfo cropper = new ResolveInfo();
		cropper.activityInfo = new ActivityInfo();
		cropper.activityInfo.packageName = "com.example.gallery";
		cropper.activityInfo.name = "com.example.gallery.CropActivity";
		cropper.activityInfo.applicationInfo = new ApplicationInfo();
		cropper.activityInfo.applicationInfo.packageName = "com.example.gallery";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), cropper);
		MeDetailActivity me = start(MeDetailActivity.class);
		// The avatar URL is set asynchronously after the profile loads, so it is polled for.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ZongLiaoApplication.config.getUserAvatar().length() > 0;
			}
		});
		String url = ZongLiaoApplication.config.getUserAvatar();
		assertEquals(ZLUtils.getAvatarUrl(4, u.cust_id, "l4", ""), url);

		click(me, R.id.me_detail_avatar);
		clickInDialog("拍照");
		TakePhotoActivity take = open(me, TakePhotoActivity.class);
		Intent camera = shadowOf(take).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The capture intent names the file the camera should write; the test writes a 1200x900
		// JPEG there itself.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		jpeg(shot, 1200, 900);
		// The camera answers with no data, since the picture is already in the output file;
		// giveBack then passes the photo screen's result on to the profile screen.
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);
		giveBack(me, take);
		crop(me, 800, 800);
		waitToast("头像修改成功");
		// Both upload paths write to the same key, and the bytes must decode as an image.
		assertNotNull(ImageIO.read(new java.io.ByteArrayInputStream(store.avatars.get("4/" + u.cust_id))));
		assertArrayEquals(store.avatars.get("4/" + u.cust_id), get(url));
		// The camera's temporary file is gone after the upload.
		assertTrue(!shot.exists());

		click(me, R.id.me_detail_avatar);
		// The album picker is asked for a single photo.
		assertEquals(1, pickFromAlbum(me, 1).getIntExtra("max_select_count", 0));
		byte[] before = store.avatars.get("4/" + u.cust_id);
		crop(me, 300, 300);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Reference comparison: waits until the store holds a different array object than
				// the one from the first upload.
				return store.avatars.get("4/" + u.cust_id) != before;
			}
		});
		assertArrayEquals(store.avatars.get("4/" + u.cust_id), get(url));
		// Unlike the camera shot, the picked album photo is kept.
		assertTrue("the album's photo stays", gallery.get(0).exists());
	}

	/** Acts as the system crop screen: writes a cropped picture to the output it was given and answers OK. */
	private void crop(MeDetailActivity me, int w, int h) throws Exception {
		// The crop must be the next activity started by the profile screen.
		Intent crop = shadowOf(me).getNextStartedActivity();
		assertNotNull("crop not started", crop);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra("output");
		jpeg(new File(out.getPath()), w, h);
		// Writes a w by h JPEG to the given output URI and answers OK with that URI under
		// "output".
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", out));
	}

	@Test
	public void qrCodeShowsTheServersImage() throws Exception {
		signedIn("13800000001", "张三");
		MeDetailActivity me = start(MeDetailActivity.class);
		click(me, R.id.me_detail_code_layout);
		final MyQRCodeActivity qr = open(me, MyQRCodeActivity.class);
		assertEquals("张三", text(qr, R.id.user_name));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) qr.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable;
			}
		});
		BitmapDrawable d = (BitmapDrawable) ((ImageView) qr.findViewById(R.id.imageView)).getDrawable();
		// The QR bitmap must be half the screen width.
		int size = com.evmetro.control.utilities.DensityUtils.getScreenWidth(qr) / 2;
		assertEquals(size, d.getBitmap().getWidth());

		// the tribe's QR code (TribalDetailActivity hands over its image URL) shows in the same place
		String tribeQr = servers.api.saveFile("png", get(com.dalmerex.zongliao.configuration.ZLConfiguration.getApiRootUrl()
				+ "type=getCustQRCode&method=eliteall.customer&size=200"));
		final MyQRCodeActivity tribe = start(MyQRCodeActivity.class, new Intent(qr, MyQRCodeActivity.class).putExtra("type", 2).putExtra("avatar_QRCode", tribeQr));
		assertEquals("部落二维码", text(tribe, R.id.title_textview));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) tribe.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable;
			}
		});
	}

	static byte[] get(String url) throws Exception {
		// Reads the whole response body of a URL from the stub server into bytes.
		InputStream in = new URL(url).openStream();
		byte[] b = in.readAllBytes();
		in.close();
		return b;
	}
}
