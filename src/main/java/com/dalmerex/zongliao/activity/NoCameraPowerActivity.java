/*
 * Builds a notice screen entirely in code: a centred vertical layout with a message asking the
 * user to allow camera use in system settings, and one button that closes the screen.
 */
package com.dalmerex.zongliao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 相机打不开（没有相机权限）时的提示页。
 */
public class NoCameraPowerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		TextView text = new TextView(this);
		// Framework ids give these code-built views stable ids without any layout resource.
		text.setId(android.R.id.message);
		text.setGravity(Gravity.CENTER);
		text.setText("无法使用相机，请在系统设置中允许纵聊使用相机");
		Button ok = new Button(this);
		ok.setId(android.R.id.button1);
		ok.setText("知道了");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(text);
		root.addView(ok);
		setContentView(root);
	}
}
