/*
 * Lets the user enter an honour name and one date, then sends them to the server as a new honour
 * record. The name is edited in EditActivity, started for result with code 100, and the text it
 * returns is shown in onActivityResult. The date row opens a wheel-picker dialog, preloaded from
 * the row's text, that writes the chosen time into date_tv. Saving requires both values, shows the
 * loading view and queues an AddHonourInvokeItem request through addSkill; result code 2000 closes
 * the screen with RESULT_OK.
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
import com.dalmerex.zongliao.invokeitems.person.AddHonourInvokeItem;
import com.dalmerex.zongliao.widget.date.JudgeDate;
import com.dalmerex.zongliao.widget.date.ScreenInfo;
import com.dalmerex.zongliao.widget.date.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddHonourActivity extends BaseActivity {

	/**
	 * The save handler reads these two TextViews directly; they are the only copy of the entered
	 * values.
	 */
	private TextView honour_name_tv,date_tv;
	/**
	 * Replaced on each showDateDialog call; the dialog's confirm button reads this field.
	 */
	private WheelMain wheelMain;
	
	/**
	 * A date already in date_tv is preloaded into the picker only if it matches this pattern.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * onActivityResult compares against this code to know that "newStr" holds the honour name.
     */
    private final int UDPATE_COMPANY_NAME_REQEUST_CODE = 100;;//添加荣誉名称Code
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so the activity is registered with the
		// application for its whole life.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_add_honour_layout);
		initView();
		backListener();
		// initView must come first, because the listeners use the TextView fields it assigns.
		initListener();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.title_textview)).setText("添加荣誉");
		((TextView)findViewById(R.id.title_right_tv)).setText("保存");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		
		honour_name_tv = (TextView)findViewById(R.id.honour_name_tv);
		date_tv = (TextView)findViewById(R.id.date_tv);
		loading = findViewById(R.id.loading);
	}
	private void initListener(){
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String company_name = honour_name_tv.getText().toString().trim();
				String date = date_tv.getText().toString().trim();
				
				// company_name here holds the honour name; both values are trimmed first, so text
				// of spaces only counts as missing.
				if(!TextUtils.isEmpty(company_name) && !TextUtils.isEmpty(date)){
					addSkill(company_name, date);
				}else{
					ZongLiaoApplication.showToast("所有信息不能为空");
				}
			}
		}); 
		
		findViewById(R.id.honour_name_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddHonourActivity.this,EditActivity.class);
				intent.putExtra("oldStr", honour_name_tv.getText().toString());
				intent.putExtra("titleStr", "荣誉名称");
				intent.putExtra("hintStr", "请输入荣誉名称");
				startActivityForResult(intent, UDPATE_COMPANY_NAME_REQEUST_CODE);
			}
		});
		
		//点击选择日期
		findViewById(R.id.start_date_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDateDialog(date_tv);
			}
		});
		
	}
	
	private void addSkill(String company,String end){
		loading.setVisibility(View.VISIBLE);
		AddHonourInvokeItem item = new AddHonourInvokeItem(company,end);
		// The request runs asynchronously on the shared queue, and the listener below is called
		// when it completes.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {

			@Override
			public void OnFail(boolean isCache, String reason) {
				// Failure and success both post message 0 to the inherited handler, so its
				// handling runs whatever the outcome.
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
				
				AddHonourInvokeItem.AddHonourInvokeItemResult result = ((AddHonourInvokeItem)item).getOutPut();
				// Only code 2000 closes the screen; other codes keep the activity open with its
				// values.
				if(result.code==2000){
					setResult(RESULT_OK);
					finish();
				}
			}
			
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the editor returns no Intent, nothing is updated and the superclass is not called.
		if(data!=null){
			if(requestCode == UDPATE_COMPANY_NAME_REQEUST_CODE){//设置荣誉名称
				honour_name_tv.setText(data.getStringExtra("newStr"));
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
	/**
	 * 显示日期对话框
	 * @param tv
	 */
	private void showDateDialog(final TextView tv){
		View timepickerview=LayoutInflater.from(this).inflate(R.layout.timepicker, null);  
        ScreenInfo screenInfo=new ScreenInfo(this);  
        wheelMain =new WheelMain(timepickerview,false);  
        wheelMain.screenheight=screenInfo.getHeight();  
        Calendar calendar=  Calendar.getInstance();  
        // An empty or badly formed date fails this test, and the picker opens on the current date.
        if (JudgeDate.isDate(tv.getText().toString(), "yyyy-MM-dd")) {  
            try {  
                calendar.setTime(dateFormat.parse(tv.getText().toString()));  
            } catch (ParseException e) {  
                // A parse failure is only logged, and the calendar keeps the current date.
                e.printStackTrace();  
            }  
        }   
        int year=calendar.get(Calendar.YEAR);  
        // Calendar.MONTH counts from zero, so a March date gives 2, passed to the picker as it is.
        int month=calendar.get(Calendar.MONTH);  
        int day=calendar.get(Calendar.DAY_OF_MONTH);  
        wheelMain.initDateTimePicker(year,month,day);  
        new AlertDialog.Builder(this)  
                .setTitle("选择时间")  
                .setView(timepickerview)  
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog, int which) {  
                         // Uses the field, so the time comes from the WheelMain made in the latest
                         // call; cancel leaves date_tv as it was.
                         tv.setText(wheelMain.getTime().trim());  
                    }  
                })  
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {  

                    @Override  
                    public void onClick(DialogInterface dialog, int which) {  

                    }  
                }).show();  
		
	}
	
}
