/*
 * Lets the user fill in a school name and a start and end date, then sends them to the server as a
 * new education record. The school name is edited in EditActivity, started for result, and the
 * text it returns is shown in onActivityResult. Each date row opens a wheel-picker dialog that
 * writes the chosen time into its TextView. Saving reads the three TextViews, stops if any is
 * blank, shows the loading view and queues an AddMyEducationInvokeItem request. A result code of
 * 2000 closes the screen with RESULT_OK for the caller.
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
import com.dalmerex.zongliao.invokeitems.person.AddMyEducationInvokeItem;
import com.dalmerex.zongliao.widget.date.JudgeDate;
import com.dalmerex.zongliao.widget.date.ScreenInfo;
import com.dalmerex.zongliao.widget.date.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 添加教育经历
 */
public class AddEducationActivity extends BaseActivity {

	/**
	 * These TextViews are the only place the entered values live: the save handler reads them
	 * straight from their text.
	 */
	private TextView school_name_tv,start_date_tv,end_date_tv;//学校名称,开始日期,结束日期
	/**
	 * Replaced on each showDateDialog call; the confirm button reads this field, so it holds the
	 * picker of the most recently opened dialog.
	 */
	private WheelMain wheelMain;
	
	/**
	 * Parses a date already shown back into the picker; a previous choice is preloaded only if the
	 * picker's text matches this pattern.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * onActivityResult compares against this code to know that the returned "newStr" is the school
     * name.
     */
    private final int UDPATE_COMPANY_NAME_REQEUST_CODE = 100;//添加学校名字Code
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added to the application here and removed in onDestroy, so the two calls stay paired
		// over the activity's life.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_add_education_layout);
		// initView must run before initListener, because the listeners use the TextView fields it
		// assigns.
		initView();
		backListener();
		initListener();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.title_textview)).setText("添加教育经历");
		((TextView)findViewById(R.id.title_right_tv)).setText("保存");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		
		school_name_tv = (TextView)findViewById(R.id.school_name_tv);
		start_date_tv = (TextView)findViewById(R.id.start_date_tv);
		end_date_tv = (TextView)findViewById(R.id.end_date_tv);
		loading = findViewById(R.id.loading);
	}
	private void initListener(){
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String company_name = school_name_tv.getText().toString().trim();
				String start_date = start_date_tv.getText().toString().trim();
				String end_date = end_date_tv.getText().toString().trim();
				
				// Values are trimmed first, so a field holding only spaces counts as empty and
				// blocks the save.
				if(!TextUtils.isEmpty(company_name) && !TextUtils.isEmpty(start_date) && !TextUtils.isEmpty(end_date)){
					addEducation(company_name, start_date, end_date);
				}else{
					ZongLiaoApplication.showToast("所有信息不能为空");
				}
			}
		}); 
		
		findViewById(R.id.school_name_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddEducationActivity.this,EditActivity.class);
				// The current name is passed so the editor starts from it; the edited text comes
				// back under the "newStr" extra.
				intent.putExtra("oldStr", school_name_tv.getText().toString());
				intent.putExtra("titleStr", "学校名称");
				intent.putExtra("hintStr", "请输入学校名称");
				startActivityForResult(intent, UDPATE_COMPANY_NAME_REQEUST_CODE);
			}
		});
		
		//点击选择日期
		findViewById(R.id.start_date_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The TextView passed in is both the source of the starting date and the target of
				// the chosen one.
				showDateDialog(start_date_tv);
			}
		});
		findViewById(R.id.end_date_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDateDialog(end_date_tv);
			}
		});
		
	}
	
	private void addEducation(String company,String start,String end){
		loading.setVisibility(View.VISIBLE);
		AddMyEducationInvokeItem item = new AddMyEducationInvokeItem(company, start,end);
		// The request runs asynchronously on the shared queue, and the listener below is called
		// when it completes.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {

			@Override
			public void OnFail(boolean isCache, String reason) {
				// Failure and success both post message 0 to the inherited handler, so its
				// handling of 0 runs in either case, before any result code is read.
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
				
				AddMyEducationInvokeItem.AddMyEducationInvokeItemResult result = ((AddMyEducationInvokeItem)item).getOutPut();
				// Only code 2000 closes the screen; any other code leaves the activity open with
				// the entered values intact.
				if(result.code==2000){
					setResult(RESULT_OK);
					finish();
				}
			}
			
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the editor returns no Intent, nothing happens, not even the superclass call.
		if(data!=null){
			if(requestCode == UDPATE_COMPANY_NAME_REQEUST_CODE){//设置学校名字
				school_name_tv.setText(data.getStringExtra("newStr"));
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
		// Builds a new picker view and WheelMain on each call, preloads it, then shows a dialog
		// whose confirm button writes the picked time into tv; cancel leaves tv unchanged.
		View timepickerview=LayoutInflater.from(this).inflate(R.layout.timepicker, null);  
        ScreenInfo screenInfo=new ScreenInfo(this);  
        wheelMain =new WheelMain(timepickerview,false);  
        wheelMain.screenheight=screenInfo.getHeight();  
        Calendar calendar=  Calendar.getInstance();  
        // If the text is a valid yyyy-MM-dd date the picker starts on it; otherwise, as on the
        // first open of an empty row, the calendar keeps the current date.
        if (JudgeDate.isDate(tv.getText().toString(), "yyyy-MM-dd")) {  
            try {  
                calendar.setTime(dateFormat.parse(tv.getText().toString()));  
            } catch (ParseException e) {  
                // A parse failure is only logged, and the calendar stays at the current date.
                e.printStackTrace();  
            }  
        }   
        int year=calendar.get(Calendar.YEAR);  
        // Calendar.MONTH counts from zero, so a March date gives 2, which goes to
        // initDateTimePicker as it is.
        int month=calendar.get(Calendar.MONTH);  
        int day=calendar.get(Calendar.DAY_OF_MONTH);  
        wheelMain.initDateTimePicker(year,month,day);  
        new AlertDialog.Builder(this)  
                .setTitle("选择时间")  
                .setView(timepickerview)  
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog, int which) {  
                         // Reads the field, not a local, so the time comes from the WheelMain
                         // created last.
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
