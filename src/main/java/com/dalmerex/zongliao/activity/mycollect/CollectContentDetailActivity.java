/*
 * Shows one collected item passed in the intent. onCreate reads the type_id and my_collect extras,
 * initView picks which body view to show, initListener wires the back and image taps, and getData
 * fills the sender avatar, name, body and time. Type 7 loads pic_url as an image and type 5
 * renders content through Emoji. Tapping the image opens PictureShowActivity with one-entry lists
 * holding the large and small paths. initView must run before getData because it is where
 * myCollect is read from the intent.
 */
package com.dalmerex.zongliao.activity.mycollect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evmetro.control.utilities.TimeUtility;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.images.FileCache2;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.dalmerex.zongliao.utilities.emoji.Emoji;
import com.dalmerex.zongliao.views.PictureShowActivity;

import java.sql.Date;
import java.util.ArrayList;

/**
 * 我的收藏Detail界面
 *
 */
public class CollectContentDetailActivity extends Activity {

	private TextView middleText, from_cust_name, collect_time;
	private MaskImageView from_cust_avatar;
	private TextView content;
	private MaskImageView collect_image;
	private int type_id;
	private MyCollect myCollect;
	private Emoji mEmoji;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_content_detail);
		// Registered with the application here and removed in onDestroy, so the two calls stay
		// paired.
		ZongLiaoApplication.mApplication.addActivity(CollectContentDetailActivity.this);
		mEmoji = new Emoji();
		initView();
		initListener();
		getData();
	}

	public void initView() {
		type_id = getIntent().getIntExtra("type_id", 0);
		myCollect = (MyCollect) getIntent().getSerializableExtra("my_collect");
		middleText = (TextView) findViewById(R.id.title_textview);
		from_cust_avatar = (MaskImageView) findViewById(R.id.from_cust_avatar);
		from_cust_name = (TextView) findViewById(R.id.from_cust_name);
		content = (TextView) findViewById(R.id.content);
		collect_image = (MaskImageView) findViewById(R.id.collect_image);
		collect_time = (TextView) findViewById(R.id.collect_time);
		middleText.setText(R.string.my_collect_detail);
		// Only 5 (text body) and 7 (image) change visibility; any other type_id leaves both views
		// as the layout sets them.
		switch (type_id) {
		case 5:
			content.setVisibility(View.VISIBLE);
			break;
		case 7:
			collect_image.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		collect_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping does nothing when pic_url is empty. A path containing "/s.jpg", such as
				// "a/s.jpg", is sent as "a/o.jpg" in imgList and as the content extra, while the
				// untouched path goes into imgListSmall.
				if (!TextUtils.isEmpty(myCollect.pic_url)) {
					String bigpath = myCollect.pic_url;
					String smallpath = bigpath;
					if (!TextUtils.isEmpty(bigpath) && bigpath.indexOf("/s.jpg") > -1) {
						bigpath = bigpath.replace("s.jpg", "o.jpg");
					}
					ArrayList<String> imgs = new ArrayList<String>();
					ArrayList<String> imgs_small = new ArrayList<String>();
					Intent show = new Intent(CollectContentDetailActivity.this, PictureShowActivity.class);
					show.putExtra("content", bigpath);
					imgs.add(bigpath);
					if (!TextUtils.isEmpty(smallpath)) {
						imgs_small.add(smallpath);
					}
					show.putStringArrayListExtra("imgList", imgs);
					show.putStringArrayListExtra("imgListSmall", imgs_small);
					startActivity(show);
				}

			}
		});
	}

	public void getData() {
		// With no my_collect extra, the screen keeps only the title set in initView.
		if (myCollect != null) {
			String avatar_path = ZLUtils.getAvatarUrl(ModuleType.PERSONAL, myCollect.from_cust_id + "", ImageType.IAMGE_SMALL, "");
			from_cust_avatar.SetUrl(avatar_path);
			from_cust_name.setText(myCollect.from_cust_name);
			// Switches on myCollect.type_id, which MyCollectListActivity also sends as the type_id
			// extra, so this choice matches the view made visible in initView.
			switch (myCollect.type_id) {
			case 7:
				String bigpath = "";
				if (!TextUtils.isEmpty(myCollect.pic_url)) {
					bigpath = myCollect.pic_url;
				}
				// Same "/s.jpg" to "/o.jpg" rewrite as the click handler, so the screen loads the
				// path that the viewer opens.
				if (!TextUtils.isEmpty(bigpath) && bigpath.indexOf("/s.jpg") > -1) {
					bigpath = bigpath.replace("s.jpg", "o.jpg");
				}
				FileCache2.RoundFixedSizeImg(collect_image, 500, bigpath);
				break;
			case 5:
				content.setText(mEmoji.getSpannedRate(myCollect.content, CollectContentDetailActivity.this, 3));
				break;
			}
			// collect_time holds seconds as text, so "60" becomes 60000 ms for the Date. A value
			// that fails to parse shows the raw string without the label.
			try {
				collect_time.setText(getResources().getString(R.string.collect_time) + " " + TimeUtility.generateDateTimeString(new Date(Long.parseLong(myCollect.collect_time) * 1000)));
			} catch (Exception e) {
				collect_time.setText(myCollect.collect_time);
			}
		}

	}

	@Override
	protected void onDestroy() {
		ZongLiaoApplication.mApplication.removeActivity(CollectContentDetailActivity.this);
		super.onDestroy();
	}

	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
