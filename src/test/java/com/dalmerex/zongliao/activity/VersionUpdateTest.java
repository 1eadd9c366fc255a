/*
 * Runs the version check twice. Against the default server version, no download starts. With a
 * higher version and a download that is not a real package, the download starts but is refused:
 * the newer-version flag stays set and no apk is left on disk.
 */
package com.dalmerex.zongliao.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalmerex.zongliao.CoreTestCase;
import com.dalmerex.zongliao.ZongLiaoApplication;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.Callable;

/** A8: the tab menu asks for the newest version; a newer one is downloaded and, failing the signer check, refused. */
public class VersionUpdateTest extends CoreTestCase {

	@Test
	public void newerVersionIsDownloadedAndAnApkOfAnotherSignerRefused() {
		signedIn("13800000001", "张三");
		start(TabMenuActivity.class);
		waitFor(new Callable<Boolean>() { // the answer is in (a late one would overwrite the next check's)
			public Boolean call() {
				return ZongLiaoApplication.getAppContext().getSharedPreferences("account_config", 0).contains("hasNewVersion");
			}
		});
		// The first check found no newer version, so the flag is false and no download was
		// announced.
		assertFalse(ZongLiaoApplication.getNewVersion());
		assertFalse(toasted("正在下载新版本…"));

		// Raising the server's version makes the next start of the tab screen take the update
		// path.
		store.appVersion = "1.10";
		// The download body is a short text and not a real package, so its signer check fails.
		store.apk = "PK not this app".getBytes();
		start(TabMenuActivity.class);
		waitToast("新版本下载失败");
		assertTrue(toasted("正在下载新版本…"));
		assertTrue(ZongLiaoApplication.getNewVersion());
		assertFalse(new File(ZongLiaoApplication.config.root_path + "ZongLiao.apk").exists());
	}
}
