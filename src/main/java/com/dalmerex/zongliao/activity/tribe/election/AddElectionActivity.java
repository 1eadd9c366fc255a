/*
 * Collects a new tribe election and publishes it. The form holds a title, rules, an end date
 * picked on a wheel dialog, single or multiple choice, and candidates with a declaration each.
 * Candidates come back from ChooseTribalMemberActivity through onActivityResult, and each one adds
 * a row to layout1 and its declaration EditText to hashMap. The title-bar publish button checks
 * the fields, turns hashMap into an id list and a JSON declaration array with getCandidateInfo,
 * and hands everything to addElection. A 2000 reply sets RESULT_OK and closes the screen.
 */
package com.dalmerex.zongliao.activity.tribe.election;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.activity.tribe.ChooseTribalMemberActivity;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.images.ImageType;
import com.dalmerex.zongliao.images.ModuleType;
import com.dalmerex.zongliao.utilities.ZLUtils;
import com.dalmerex.zongliao.widget.date.JudgeDate;
import com.dalmerex.zongliao.widget.date.ScreenInfo;
import com.dalmerex.zongliao.widget.date.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddElectionActivity extends BaseActivity {
	
	private TextView election_date_tv;
	/**
	 * Same yyyy-MM-dd pattern that showDateDialog checks with JudgeDate before parsing the current
	 * end-date text.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private WheelMain wheelMain;
	private EditText election_title_et;
	private EditText election_rule_et;
	private ImageView more_iv;
	private ImageView sigle_iv;
	/**
	 * Starts at 2, matching the multiple-choice row; updateSelectedType switches it to 1 for
	 * single choice, and the value is sent as text, "1" or "2".
	 */
	private int type = 2;
	/**
	 * chat_id and tribal_id come from the launching Intent and are only forwarded: tribal_id to
	 * the candidate picker and both to the add request.
	 */
	private String chat_id;
	private LinearLayout layout1;
	/**
	 * Holds only the most recent list returned by the candidate picker; earlier picks remain as
	 * rows and hashMap entries.
	 */
	private ArrayList<FriendEntity> arrayList;
	private String tribal_id;
	
	/**
	 * 键为候选人 id，值为该候选人的参选宣言输入框
	 */
	private HashMap<String, EditText> hashMap = new HashMap<String, EditText>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_add_election_layout);
		chat_id = getIntent().getStringExtra("chat_id");
		tribal_id = getIntent().getStringExtra("tribal_id");
		initView();
		backListener();
		initListener();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("新建选举");
		((TextView)findViewById(R.id.title_right_tv)).setText("发布");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		election_title_et = (EditText) findViewById(R.id.election_title_et);
		election_rule_et = (EditText) findViewById(R.id.election_rule_et);
		election_date_tv = (TextView) findViewById(R.id.election_date_tv);
		more_iv = (ImageView) findViewById(R.id.more_iv);
		sigle_iv = (ImageView) findViewById(R.id.sigle_iv);
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		loading = findViewById(R.id.loading);
	}

	private void initListener() {
		findViewById(R.id.election_more_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateSelectedType(2);
			}
		});
		
		findViewById(R.id.election_sigle_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateSelectedType(1);
			}
		});
		
		findViewById(R.id.choose_election_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDateDialog(election_date_tv);
			}
		});
		
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String election_name = election_title_et.getText().toString();
				String election_end = election_date_tv.getText().toString();
				String election_rules = election_rule_et.getText().toString();
				
				// The three text fields are checked first; the date text counts as filled once the
				// dialog has written any value to it.
				if (TextUtils.isEmpty(election_name) || TextUtils.isEmpty(election_end) || TextUtils.isEmpty(election_rules)) {
					ZongLiaoApplication.showToast("所有信息不能为空");
					return;
				}
				// An empty hashMap means no candidate has been picked, and only then is publishing
				// blocked with a toast.
				if(hashMap.size() == 0){
					ZongLiaoApplication.showToast("请选择候选人");
				}else{
					// getCandidateInfo fills this array as a side effect, so it must run before
					// declarations.toString() is taken.
					JSONArray declarations = new JSONArray();
					String cust_ids = getCandidateInfo(declarations);
					addElection(chat_id, tribal_id, election_name, election_end, election_rules, type + "", cust_ids, declarations.toString());
				}
			}
		});
		
		findViewById(R.id.add_election_candidate_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddElectionActivity.this,ChooseTribalMemberActivity.class);
				intent.putExtra("tribal_id", tribal_id);
				intent.putExtra("type", 2);
				// Request code 100 is the case handled in onActivityResult; changing one requires
				// changing the other.
				startActivityForResult(intent, 100);
			}
		});
		
	}
	
	
	private void updateSelectedType(int _type){
		type = _type;
		// Only 1 marks the single-choice icon; any other value shows multiple choice as checked.
		if(type == 1){
			sigle_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_file_checked));
			more_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_file_uncheck));
		}else{
			more_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_file_checked));
			sigle_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_file_uncheck));
		}
		
	}
	
	private void showDateDialog(final TextView tv) {
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker,null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		// A new WheelMain is built for each dialog and stored in the field, which the positive
		// button reads when the user confirms.
		wheelMain = new WheelMain(timepickerview, false);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		// If the field already holds a valid yyyy-MM-dd date the wheel opens on it, otherwise on
		// today's date from Calendar.getInstance().
		if (JudgeDate.isDate(tv.getText().toString(), "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(tv.getText().toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so a March date gives 2 here, and initDateTimePicker
		// receives that value unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		
		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(this)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// The picked text is trimmed before it is shown, and this text is
								// what the publish button later sends as election_end.
								tv.setText(wheelMain.getTime().trim());
							}
						})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							// Cancel leaves the field unchanged; the dialog closes on its own.
							public void onClick(DialogInterface dialog,int whichButton) {}
						}).show();
	}

	private View getView(FriendEntity entity){
		View view = LayoutInflater.from(this).inflate(R.layout.item_election_candate_friends_layout, null);
		TextView name = (TextView) view.findViewById(R.id.name_tv);
		MaskImageView avatar = (MaskImageView) view.findViewById(R.id.avatar);
		if(entity != null){
			name.setText(entity.custName);
			avatar.SetUrl(ZLUtils.getAvatarUrl(ModuleType.PERSONAL, entity.custId,ImageType.IAMGE_SMALL, ""));
		}
		EditText intro_et = (EditText) view.findViewById(R.id.intro_et);
		// The row's EditText is stored under the candidate id so getCandidateInfo can read what
		// was typed at publish time. Picking the same id again replaces the map entry with the new
		// row's field while the earlier row stays on screen.
		hashMap.put(entity.custId, intro_et);
		return view;
	}
	
	/**
	 * Returns the candidate ids joined with commas, for example keys "12" and "34" give "12,34".
	 * The order follows HashMap iteration, so it is not the pick order. An empty map gives "".
	 * Each candidate's id and typed declaration are also put into declarations.
	 */
	private String getCandidateInfo(JSONArray declarations){
		String cust_ids ="";
		Set<Map.Entry<String, EditText>> set = hashMap.entrySet();
		Iterator<Map.Entry<String, EditText>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<String,EditText> me = (Map.Entry<String,EditText>)it.next();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("candidate_cust_id", me.getKey());
				// The declaration is read when publishing, so edits made after picking are
				// included; an empty field sends an empty string.
				jsonObject.put("selection_declaration", me.getValue().getText().toString());
				declarations.put(jsonObject);
				if(TextUtils.isEmpty(cust_ids)){
					cust_ids = me.getKey();
				}else{
					cust_ids = cust_ids + "," + me.getKey();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cust_ids;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or missing data returns before super.onActivityResult is reached.
		if (data == null || resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 100:
			// The picker returns its choice under friends_ids as a serializable list of
			// FriendEntity.
			arrayList = (ArrayList<FriendEntity>) data.getSerializableExtra("friends_ids");
			// Rows are appended and never cleared, so candidates from several picks accumulate in
			// layout1.
			for(int i=0;i<arrayList.size();i++){
				layout1.addView(getView(arrayList.get(i)));
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addElection(String chat_id,String tribe_id,String election_name,String election_end,String election_rules,String radio_or_multiple,String candidate_info,String declarations){
		// loading is shown before the request, and both callbacks then send message 0 to
		// myHandler.
		loading.setVisibility(View.VISIBLE);
		AddElectionInvokItem item = new AddElectionInvokItem(chat_id,tribe_id,election_name,election_end,election_rules,radio_or_multiple,candidate_info,declarations);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						myHandler.sendEmptyMessage(0);
					}

					@Override
					public void OnProgress(long totalBytes, long downloadedBytes) {
						
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,String cacheFilePath) {
						myHandler.sendEmptyMessage(0);
						AddElectionInvokItem.AddElectionInvokItemResult result = ((AddElectionInvokItem) item).getOutput();
						// Only code 2000 closes the screen; a failure or any other code leaves the
						// form filled, with no message shown here, so the user can publish again.
						if (result != null && result.code == 2000) {
							ZongLiaoApplication.showToast("添加成功!");
							// setResult runs before finish so the caller receives RESULT_OK.
							AddElectionActivity.this.setResult(RESULT_OK);
							finish();
						}
					}
				});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
	
}
