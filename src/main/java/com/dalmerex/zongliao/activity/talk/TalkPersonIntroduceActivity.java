/*
 * Shows a read-only card for a talk group's creator, with the avatar, name and member count taken
 * from the launching intent's extras. initView reads the extras once and fills the views. The only
 * interaction is the back bar, which closes the screen. The activity adds itself to the
 * application's activity list in onCreate and removes itself in onDestroy.
 */
package com.dalmerex.zongliao.activity.talk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;

import java.text.MessageFormat;

public class TalkPersonIntroduceActivity extends Activity {
	private TextView middleText;
	private MaskImageView adminAvatar;
	private TextView groupPersonCountText;
	
	private int create_cust_id;
	private String create_cust_name;
	private TextView nameText;
	private int has_count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_admin_introduce);
		// Paired with removeActivity in onDestroy, so the application's list holds this screen
		// only while it exists.
		ZongLiaoApplication.mApplication.addActivity(this);
		initView();
		initListener();
	}
	
	private void initView() {
		// Without a "create_cust_id" extra, the current user's id is used, so the card then shows
		// the viewer's own avatar.
		create_cust_id = getIntent().getIntExtra("create_cust_id",
		        Integer.valueOf(ZongLiaoApplication.getCustId()));
		create_cust_name = getIntent().getStringExtra("create_cust_name");
		// Defaults to 10 when the caller passes no count.
		has_count = getIntent().getIntExtra("has_count", 10);
		middleText = (TextView) findViewById(R.id.title_textview);
		
		adminAvatar = (MaskImageView) findViewById(R.id.admin_avatar_iv);
		nameText = (TextView) findViewById(R.id.group_admin_name);
		groupPersonCountText = (TextView) findViewById(R.id.group_person_count);
		
		middleText.setText(R.string.talk_group_count);
		
		String avatar_path = ZLUtils.getAvatarUrl(ModuleType.PERSONAL,
		        create_cust_id + "", ImageType.IAMGE_SMALL, "");
		adminAvatar.SetUrl(avatar_path);
		nameText.setText(create_cust_name);
		
		// Passing the count as a String keeps MessageFormat from applying number grouping: 1000
		// stays "1000" rather than "1,000".
		groupPersonCountText.setText(MessageFormat.format(
		        getResources().getString(R.string.group_person_count),
		        String.valueOf(has_count)));
		
	}
	
	private void initListener() {
		
		findViewById(R.id.back_layout).setOnClickListener(
		        new View.OnClickListener() {
			
			        @Override
			        public void onClick(View v) {
				        finish();
			        }
		        });
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		ZongLiaoApplication.mApplication.removeActivity(this);
		super.onDestroy();
	}
	
}
