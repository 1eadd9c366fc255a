/*
 * Lets the user add a special skill or qualification by naming it in EditActivity and picking a
 * date from a wheel dialog, then saves both with one HTTP request. The name row starts
 * EditActivity for a result, and onActivityResult copies the returned text into the name field.
 * The date row opens showDateDialog, which writes the confirmed date straight into the date field.
 * Save checks that both fields are filled, shows the loading view and queues the request; both
 * callbacks post message 0 to myHandler, and only a response code of 2000 ends the screen with
 * RESULT_OK.
 */
package com.dalmerex.zongliao.activity.personl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.activity.EditActivity;
import com.dalmerex.zongliao.invokeitems.person.AddSkillInvokeItem;
import com.dalmerex.zongliao.widget.date.JudgeDate;
import com.dalmerex.zongliao.widget.date.ScreenInfo;
import com.dalmerex.zongliao.widget.date.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddSkillActivity extends BaseActivity{
	/**
	 * Parses the date text already shown so the picker can open on it; the pattern matches the one
	 * checked in showDateDialog.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Tags the EditActivity launch so onActivityResult knows to put the returned text into the
	 * skill name field.
	 */
	private final int UDPATE_COMPANY_NAME_REQEUST_CODE = 100;
	private TextView skill_name_tv,date_tv;
	/**
	 * Kept in a field so the dialog's confirm listener reads the picker built by the latest
	 * showDateDialog call; each opening replaces it.
	 */
	private WheelMain wheelMain;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration with the application is paired with removeActivity in onDestroy.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_add_skill_layout);
		initView();
		backListener();
		initListener();
	}
	
	private void initView(){
		((TextView) findViewById(R.id.title_textview)).setText("添加特殊技能/资格");
		((TextView)findViewById(R.id.title_right_tv)).setText("保存");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		skill_name_tv = (TextView)findViewById(R.id.skill_name_tv);
		date_tv = (TextView)findViewById(R.id.date_tv);
		// The inherited loading view, made visible by addSkill while the save request runs.
		this.loading = findViewById(R.id.loading);
	}

	private void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String company_name = skill_name_tv.getText().toString().trim();
				String date = date_tv.getText().toString().trim();
				// Because both values are trimmed first, a field holding only spaces counts as
				// empty and no request is sent.
				if(TextUtils.isEmpty(company_name) || TextUtils.isEmpty(date)){
					ZongLiaoApplication.showToast("所有信息不能为空");
					return;
				}
				addSkill(company_name, date);
			}
		});
		
		findViewById(R.id.skill_name_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AddSkillActivity.this, EditActivity.class);
						intent.putExtra("oldStr", skill_name_tv.getText()
								.toString());
						intent.putExtra("titleStr", "技能名称");
						intent.putExtra("hintStr", "请输入特殊技能/资格");
						startActivityForResult(intent,
								UDPATE_COMPANY_NAME_REQEUST_CODE);
					}
				});
		
		findViewById(R.id.start_date_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDateDialog(date_tv);
					}
				});
	}
	
	private void addSkill(String name, String date){
		loading.setVisibility(View.VISIBLE);
		AddSkillInvokeItem addSkill = new AddSkillInvokeItem(name, date);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(addSkill).SetRequestType(0), new OnHttpRequestTextListener() {

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
						
					}
					
					@Override
					public void OnFail(boolean isCache, String reason) {
						// A failure only posts message 0 to the handler; the screen stays open
						// with its input so the user can save again.
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
					}
					
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						
						// Posted before the result code is checked, so message 0 goes out for
						// every successful response, accepted or not.
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
						
						AddSkillInvokeItem addSkill = (AddSkillInvokeItem)item;
						AddSkillInvokeItem.AddSkillInvokeItemResult result = addSkill.getOutPut();
						// Only code 2000 closes the screen with RESULT_OK; any other code leaves
						// it open, with no message from this code.
						if (result.code == 2000) {
							setResult(RESULT_OK);
							finish();
						}
					}
				});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent leaves the name unchanged and also skips the super call.
		if (data != null) {
			switch (requestCode) {
			case UDPATE_COMPANY_NAME_REQEUST_CODE:
				skill_name_tv.setText(data.getStringExtra("newStr"));
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
	
	private void showDateDialog(final TextView tv) {
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, false);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		// The Calendar starts at the current time and is replaced only by text matching the
		// pattern, so an empty date field opens the picker on today.
		if (JudgeDate.isDate(tv.getText().toString(), "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(tv.getText().toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero (March gives 2), and that value is passed to the picker
		// as is.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(this)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirm writes the trimmed picker text back into the field;
								// cancel leaves the field as it was.
								tv.setText(wheelMain.getTime().trim());
							}

						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						}).show();
	}
}
