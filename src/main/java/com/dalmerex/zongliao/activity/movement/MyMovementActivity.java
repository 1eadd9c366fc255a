/*
 * Shows the user's own activities on two swipeable pages, the published list and then the joined
 * list, with a row of tab views in layout1 above them. A tab tap and a page swipe both end by
 * marking one child of layout1 selected and writing that index to
 * ZongLiaoApplication.gDiscoverMenuSelectIndex, so the tab highlight, the pager page and that
 * shared index stay in step. The activity registers itself with the application in onCreate and
 * unregisters in onDestroy.
 */
package com.dalmerex.zongliao.activity.movement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.adapter.NewsFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 我的活动
 */
public class MyMovementActivity extends FragmentActivity {
	private TextView my_publish_tv, my_joined_tv;
	private LinearLayout layout1;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private NewsFragmentPagerAdapter mAdapetr;

	// 当前选中的栏目
	private int columnSelectIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.my_movement_layout);
		// initView must run before initListener, because the listeners and initFragment read
		// viewPager, layout1 and the two tab views it looks up.
		initView();
		initListener();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("我的活动");
		viewPager = (ViewPager) findViewById(R.id.mViewPager);

		my_publish_tv = (TextView) findViewById(R.id.my_publish_tv);
		my_joined_tv = (TextView) findViewById(R.id.my_join_tv);

		layout1 = (LinearLayout) findViewById(R.id.layout1);

	}

	private void initListener() {
		// 返回
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		my_publish_tv.setOnClickListener(clickListener);
		my_joined_tv.setOnClickListener(clickListener);

		setChangelView();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The loop position is used as the page index, so child i of layout1 is taken to be
			// the tab for page i, matching the order in initFragment.
			for (int i = 0; i < layout1.getChildCount(); i++) {
				View localView = layout1.getChildAt(i);

				if (localView != v)
					localView.setSelected(false);
				else {
					localView.setSelected(true);
					viewPager.setCurrentItem(i);
					ZongLiaoApplication.gDiscoverMenuSelectIndex = i;
				}
			}
		}
	};

	/**
	 * 设置切换view
	 */
	private void setChangelView() {
		initFragment();// 初始化fragment
	}

	/**
	 * 初始化所有的Fragment
	 */
	private void initFragment() {
		fragments.add(new MyPublishMovementFragment());
		fragments.add(new MyJoinedMovementFragment());

		// On the first call the adapter is built and the page listener attached; otherwise only
		// the fragment list is handed to the existing adapter.
		if (mAdapetr == null) {
			ZongLiaoApplication.gDiscoverMenuSelectIndex = columnSelectIndex;
			mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(), fragments);
			// With two pages, a limit of 1 keeps the neighbour of the current page, so both
			// fragments stay alive while swiping.
			viewPager.setOffscreenPageLimit(1);
			viewPager.setAdapter(mAdapetr);
			viewPager.setOnPageChangeListener(pageListener);
			// Starts on columnSelectIndex, which is 0 here, so the published page and its tab are
			// shown first.
			viewPager.setCurrentItem(columnSelectIndex);
			selectTab(columnSelectIndex);
		} else {
			ZongLiaoApplication.gDiscoverMenuSelectIndex = columnSelectIndex;
			mAdapetr.setFragments(fragments);
			viewPager.setCurrentItem(columnSelectIndex);
			selectTab(columnSelectIndex);
		}
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			viewPager.setCurrentItem(position);
			ZongLiaoApplication.gDiscoverMenuSelectIndex = position;
			// Swipes do not go through clickListener, so the tab highlight is updated here.
			selectTab(position);
		}
	};

	/**
	 * 选中点击的项
	 * 
	 * @param tab_postion 选中项的位置
	 */
	private void selectTab(int tab_postion) {
		// Remembers the shown page so that initFragment can reopen it.
		columnSelectIndex = tab_postion;
		for (int j = 0; j < layout1.getChildCount(); j++) {
			View checkView = layout1.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

}
