package com.dalmerex.zongliao;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmerex.zongliao.choosemorepic.PhotoActivity;
import com.evmetro.control.choosemorepic.PhotoItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.Store;

/** Helpers of the feed tests (votes, dynamics, albums): picking pictures through the picker's result, dialogs, toasts. */
public abstract class FeedTestCase extends AppTestCase {
	private int pictures;

	/** Signs this device in as an existing server user (a new session, as a login would make). */
	protected void signIn(Store.User u) {
		store.newSession(u);
		ZongLiaoApplication.getInstance().setLoginInfo(u.cust_id, u.display_id, u.token, u.auth);
		ZongLiaoApplication.setUserName(u.phone);
		ZongLiaoApplication.setAuth(u.auth);
		ZongLiaoApplication.setIsLogoutConfig(false);
		ZongLiaoApplication.config.setUserName(u.name());
	}

	/** A small real JPEG file of one colour, as the gallery would hold it. */
	protected String jpeg() throws Exception {
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++)
				img.setRGB(x, y, 0x203040 * (pictures + 1));
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + (pictures++) + ".jpg");
		ImageIO.write(img, "jpg", f);
		return f.getAbsolutePath();
	}

	/** Chooses "从手机相册选择" in the open bottom dialog and answers the picker the screen started with count new pictures. */
	protected void pickFromAlbum(Activity a, int count) throws Exception {
		clickDialogText("从手机相册选择");
		Intent sent = nextStarted(a, PhotoActivity.class);
		ArrayList<PhotoItem> list = new ArrayList<PhotoItem>();
		for (int i = 0; i < count; i++)
			list.add(new PhotoItem(i, jpeg()));
		shadowOf(a).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("gl_arr", list));
		waitFor(idle());
	}

	/** Clicks the view showing the given text in the latest dialog. */
	protected void clickDialogText(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		View v = find(d.getWindow().getDecorView(), text);
		assertNotNull("no \"" + text + "\" in dialog: " + texts(d.getWindow().getDecorView()), v);
		v.performClick();
	}

	protected static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Text of the app's last toast (ZongLiaoApplication.showToast puts it in a custom view), or "". */
	protected String lastToast() {
		if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null)
			return "";
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
	}

	/** Waits for a toast with that text; once seen, the toasts are cleared so the next wait needs a new one. */
	protected Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				if (!text.equals(lastToast()))
					return false;
				ShadowToast.reset();
				return true;
			}
		};
	}

	protected Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	protected Callable<Boolean> idle() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		};
	}
}
