/*
 * Lets the user enter a company name, a top job title, and a start and end date, then sends them
 * to the server as a new work-experience record. The company name and job title are each edited in
 * EditActivity, told apart by request codes 100 and 103 when the text comes back in
 * onActivityResult. Each date row opens a wheel-picker dialog, preloaded from the row's current
 * text, that writes the chosen time into the row. Saving stops if any of the four values is blank;
 * otherwise it shows the loading view and queues an AddMyExperienceInvokeItem request, and result
 * code 2000 ends the activity with RESULT_OK.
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
import com.dalmerex.zongliao.invokeitems.person.AddMyExperienceInvokeItem;
import com.dalmerex.zongliao.widget.date.JudgeDate;
import com.dalmerex.zongliao.widget.date.ScreenInfo;
import com.dalmerex.zongliao.widget.date.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 添加从业经历
 */
public class AddExperienceActivity extends BaseActivity {

	/**
	 * The save handler reads these four TextViews directly, so their text is the only copy of what
	 * the user entered.
	 */
	private TextView company_name_tv,start_date_tv,end_date_tv,top_job_tv;//单位名称,开始日期,结束日期,最高职位
	/**
	 * Replaced on each showDateDialog call; the confirm button reads this field, so it holds the
	 * picker of the dialog opened last.
	 */
	private WheelMain wheelMain;
	
	/**
	 * Parses a shown date back into the picker; a date is preloaded only if the row's text matches
	 * this pattern.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The two request codes must differ, since onActivityResult picks the TextView to update by
     * comparing against them.
     */
    private final int UDPATE_COMPANY_NAME_REQEUST_CODE = 100;//添加公司名字Code
    private final int UDPATE_TOP_JOB_REQEUST_CODE = 103;//添加最高职位Code
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so the activity is registered with the
		// application for exactly its lifetime.
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_add_experience_layout);
		initView();
		backListener();
		// initView must run before initListener, because the listeners use the TextView fields it
		// assigns.
		initListener();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.title_textview)).setText("添加从业经历");
		((TextView)findViewById(R.id.title_right_tv)).setText("保存");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		
		company_name_tv = (TextView)findViewById(R.id.company_name_tv);
		start_date_tv = (TextView)findViewById(R.id.start_date_tv);
		end_date_tv = (TextView)findViewById(R.id.end_date_tv);
		top_job_tv = (TextView)findViewById(R.id.top_job_tv);
		loading = findViewById(R.id.loading);
	}
	private void initListener(){
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String company_name = company_name_tv.getText().toString().trim();
				String start_date = start_date_tv.getText().toString().trim();
				String end_date = end_date_tv.getText().toString().trim();
				String top_job = top_job_tv.getText().toString().trim();
				
				// Each value is trimmed before the check, so a field of spaces only counts as
				// empty; all four must be filled before any request is sent.
				if(!TextUtils.isEmpty(company_name) && !TextUtils.isEmpty(start_date) && !TextUtils.isEmpty(end_date)&& !TextUtils.isEmpty(top_job)){
					addExperience(company_name, start_date, end_date, top_job);
				}else{
					ZongLiaoApplication.showToast("所有信息不能为空");
				}
			}
		}); 
		
		findViewById(R.id.company_name_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddExperienceActivity.this,EditActivity.class);
				// The editor starts from the current company name and returns the edited text
				// under "newStr".
				intent.putExtra("oldStr", company_name_tv.getText().toString());
				intent.putExtra("titleStr", "单位名称");
				intent.putExtra("hintStr", "请输入单位名称");
				startActivityForResult(intent, UDPATE_COMPANY_NAME_REQEUST_CODE);
			}
		});
		
		//点击选择日期
		findViewById(R.id.start_date_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The row's text is passed both as the starting date and, through the TextView, as
				// the place the chosen date is written.
				showDateDialog(start_date_tv.getText().toString(),start_date_tv);
			}
		});
		findViewById(R.id.end_date_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDateDialog(end_date_tv.getText().toString(),end_date_tv);
			}
		});
		
		findViewById(R.id.top_job_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddExperienceActivity.this,EditActivity.class);
				// Same editor as the company name, told apart only by request code 103 when the
				// result comes back.
				intent.putExtra("oldStr", top_job_tv.getText().toString());
				intent.putExtra("titleStr", "最高职位");
				intent.putExtra("hintStr", "请输入最高职位");
				startActivityForResult(intent, UDPATE_TOP_JOB_REQEUST_CODE);
			}
		});
		
	}
	
	private void addExperience(String company,String start,String end,String top_job){
		loading.setVisibility(View.VISIBLE);
		AddMyExperienceInvokeItem item = new AddMyExperienceInvokeItem(company, start, end, top_job);
		// The request runs asynchronously on the shared queue; the listener below is called when
		// it completes.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {

			@Override
			public void OnFail(boolean isCache, String reason) {
				// Failure posts message 0 to the inherited handler, as success does below; no
				// other feedback is given on failure here.
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				// Message 0 is posted before the result code is read, so the handler runs whether
				// or not the save was accepted.
				Message msg = myHandler.obtainMessage();
				msg.what = 0;
				myHandler.sendMessage(msg);
				
				AddMyExperienceInvokeItem.AddMyExperienceInvokeItemResult result = ((AddMyExperienceInvokeItem)item).getOutPut();
				// Only code 2000 closes the screen; any other code leaves the activity open so the
				// values can be sent again.
				if(result.code==2000){
					setResult(RESULT_OK);
					finish();
				}
			}
			
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no returned Intent nothing is updated and the superclass is not called.
		if(data!=null){
			if(requestCode == UDPATE_COMPANY_NAME_REQEUST_CODE){//设置公司名字
				company_name_tv.setText(data.getStringExtra("newStr"));
			}
			// Checked separately from the first test; the two codes differ, so at most one
			// TextView changes per result.
			if(requestCode == UDPATE_TOP_JOB_REQEUST_CODE){//设置最高职位名字
				top_job_tv.setText(data.getStringExtra("newStr"));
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
	 * @param time
	 * @param tv
	 */
	private void showDateDialog(String time,final TextView tv){
		// Builds a new picker view and WheelMain on each call, so no picker state carries over
		// between dialogs; cancel leaves tv unchanged.
		View timepickerview=LayoutInflater.from(this).inflate(R.layout.timepicker, null);  
        ScreenInfo screenInfo=new ScreenInfo(this);  
        wheelMain =new WheelMain(timepickerview,false);  
        wheelMain.screenheight=screenInfo.getHeight();  
        Calendar calendar=  Calendar.getInstance();  
        // An empty or badly formed time fails this test, and the picker then opens on the current
        // date.
        if (JudgeDate.isDate(time, "yyyy-MM-dd")) {  
            try {  
                calendar.setTime(dateFormat.parse(time));  
            } catch (ParseException e) {  
                // A parse failure is only logged, leaving the calendar on the current date.
                e.printStackTrace();  
            }  
        }   
        int year=calendar.get(Calendar.YEAR);  
        // Calendar.MONTH counts from zero, so a March date gives 2, passed to initDateTimePicker
        // as it is.
        int month=calendar.get(Calendar.MONTH);  
        int day=calendar.get(Calendar.DAY_OF_MONTH);  
        wheelMain.initDateTimePicker(year,month,day);  
        new AlertDialog.Builder(this)  
                .setTitle("选择时间")  
                .setView(timepickerview)  
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog, int which) {  
                         // Reads the wheelMain field, which at this point holds the WheelMain
                         // built by the latest call.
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
