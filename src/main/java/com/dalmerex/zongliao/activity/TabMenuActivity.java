package com.dalmerex.zongliao.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.callback.OnGetAllClassmate;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.database.FriendDB;
import com.dalmerex.zongliao.fragment.ContactsFragment;
import com.dalmerex.zongliao.fragment.MovementFragment;
import com.dalmerex.zongliao.fragment.MyFragment;
import com.dalmerex.zongliao.fragment.TalkListFragment;
import com.dalmerex.zongliao.fragment.TribeFragment;
import com.dalmerex.zongliao.invokeitems.friends.GetFriends;
import com.evmetro.control.callback.FragmentCallBack;
import com.evmetro.control.callback.OnGetNewVersion;

/**
 * The main screen after login: five tabs (talk, contacts, tribe, movement, me), each a fragment
 * kept for the life of the screen and shown or hidden. The talk tab carries the unread count the
 * fragments report, the contacts tab a mark for new friend requests.
 */
public class TabMenuActivity extends FragmentActivity implements FragmentCallBack {

	private static final int[] TAB_IDS = { R.id.tab_talk, R.id.tab_contacts, R.id.tab_tribe, R.id.tab_movement, R.id.tab_my };
	private final Fragment[] fragments = { new TalkListFragment(), new ContactsFragment(), new TribeFragment(), new MovementFragment(), new MyFragment() };
	private TextView unread_count;
	private View new_friends_dot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_menu);
		ZongLiaoApplication.mApplication.addActivity(this);
		unread_count = (TextView) findViewById(R.id.unread_count);
		new_friends_dot = findViewById(R.id.new_friends_dot);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			transaction.add(R.id.tab_content, fragment);
		}
		transaction.commit();
		for (int i = 0; i < TAB_IDS.length; i++) {
			final int index = i;
			findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		showTab(0);
		updateMsgCount("add", ZongLiaoApplication.config.getUnreadChatMsgCount());
		loadFriends();
		checkNewVersion();
	}

	/** Stores the friend list from the server and has the contacts tab reread it. */
	private void loadFriends() {
		ZongLiaoApplication.getAllClassmate(new OnGetAllClassmate() {
			@Override
			public void onSucceeful(GetFriends.getAllFriendResult result) {
				if (result.friends != null) {
					FriendDB.updateFriends(result.friends);
					sendBroadcast(new Intent("com.dalmerex.zongliao.refresh.friend.action"));
				}
			}
		});
	}

	private void showTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				transaction.show(fragments[i]);
			} else {
				transaction.hide(fragments[i]);
			}
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
		transaction.commit();
	}

	/** "add" shows the unread chat count on the talk tab; "show" sets the new-friends mark, "gone" clears it. */
	@Override
	public void updateMsgCount(String str, int count) {
		if ("add".equals(str)) {
			unread_count.setText(count > 99 ? "99+" : String.valueOf(count));
			unread_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		} else if ("gone".equals(str)) {
			new_friends_dot.setVisibility(View.GONE);
		} else if ("show".equals(str)) {
			new_friends_dot.setVisibility(View.VISIBLE);
		}
	}

	/** Asks the server for the newest version and downloads it when it is newer than this one. */
	private void checkNewVersion() {
		ZongLiaoApplication.mApplication.getNewVersion(new OnGetNewVersion() {
			@Override
			public void onSucceeful(int is_force_update, String version) {
				boolean newer = isNewer(version, currentVersion());
				ZongLiaoApplication.setHasNewVersion(newer);
				if (newer) {
					ZongLiaoApplication.mApplication.UpdateApk(ZLConfiguration.getApkPathUrl());
				}
			}
		});
	}

	private String currentVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Compares dotted versions part by part as numbers, "1.10" being newer than "1.9". */
	static boolean isNewer(String version, String current) {
		String[] a = version == null ? new String[0] : version.split("\\.");
		String[] b = current == null ? new String[0] : current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parse(a[i]) : 0;
			int y = i < b.length ? parse(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int parse(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
