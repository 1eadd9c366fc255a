/*
 * Shows a blocking dialog whose message comes from the intent extra "message". Its single button
 * clears the application's tracked activities, then opens LoginActivity with the relogin flag. The
 * dialog cannot be cancelled and the back key is ignored, so that button is the only way forward.
 * onDestroy dismisses the dialog along with the activity.
 */
package com.dalmerex.zongliao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.login.LoginActivity;

public class AlreadySignInOnOtherDeviceDialog extends Activity {

	private AlertDialog mAlertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		String message = getIntent().getStringExtra("message");
		
		View view11 = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.alret_dialog_view, null);
		// The button is relabelled only when the message equals this exact text; any other message
		// keeps the label from the layout.
		if(message.equals("登陆认证过期，请重新登陆!")){
			Button alret_dialog_title = (Button) view11
					.findViewById(R.id.back_to_sign_in);
			alret_dialog_title.setText("重新登录");
		}

		TextView show_dialog_desriptions = (TextView) view11
				.findViewById(R.id.message);
		show_dialog_desriptions.setText(message);

		view11.findViewById(R.id.back_to_sign_in).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Runs before the login screen starts, so the earlier screens are cleared
						// first.
						ZongLiaoApplication.mApplication.ClearAllActivity();
						Intent intent = new Intent(
								AlreadySignInOnOtherDeviceDialog.this,
								LoginActivity.class);
						intent.putExtra("relogin", true);
						startActivity(intent);
						AlreadySignInOnOtherDeviceDialog.this.finish();
					}
				});
		// setCancelable(false) stops outside taps and back from closing the dialog.
		mAlertDialog = new AlertDialog.Builder(AlreadySignInOnOtherDeviceDialog.this)
				.setCancelable(false).setView(view11).show();
	}

	/**
	 * Left empty so that back does not close this screen and skip the button.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog window does not outlive the activity that owns it.
		mAlertDialog.dismiss();
		super.onDestroy();
	}
}
