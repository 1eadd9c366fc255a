/*
 * Loads one election by the election_id extra, shows its date, rules and name, and lists its
 * candidates for voting. Tapping a row toggles is_checked on the entities in arrayList, and when
 * type is 1 it clears all the others first. The submit button sends the checked candidates'
 * customer ids through ChoiceCandidateInvokItem. A 2000 reply to the vote reloads the election,
 * which replaces arrayList and builds a new adapter. type starts as 1 and is overwritten by
 * radio_or_multiple once the details arrive.
 */
package com.dalmerex.zongliao.activity.tribe.election;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.widget.MyListView;

import java.util.ArrayList;

//选举详情
public class ElectionDetailActivity extends BaseActivity{
	private MyListView listView;
	private ElectionCandidateAdapter adapter=null;
	private Button submit_btn;
	private TextView election_date_tv,election_rule_tv,election_name_tv;
	private int type=1;//1单选，其他多选
	private String chat_id,election_id;
	private ArrayList<ElectionCandidateEntity> arrayList=new ArrayList<ElectionCandidateEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_election_detail_layout);
		// The parent_id extra is stored as chat_id and passed on to ChoiceCandidateInvokItem.
		chat_id=getIntent().getStringExtra("parent_id");
		election_id=getIntent().getStringExtra("election_id");
		initView();
		backListener();
		initListener();
		getElectionInfo(election_id);
	}
	
	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("选举详情");
		listView=(MyListView) findViewById(R.id.election_content_list);
		election_date_tv=(TextView) findViewById(R.id.election_date_tv);
		election_rule_tv=(TextView) findViewById(R.id.election_rule_tv);
		election_name_tv=(TextView) findViewById(R.id.election_name_tv);
		submit_btn=(Button) findViewById(R.id.submit_btn);
		loading=findViewById(R.id.loading);
	}
	
	private void initListener(){
		
		submit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing checked this sends an empty id string, because the button is
				// disabled only when the candidate list is empty.
				choiceCandidate(getCandidateIds());
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ElectionCandidateEntity mCandidateEntity = (ElectionCandidateEntity) parent.getAdapter().getItem(position);
				// In single mode every row is cleared first, so the toggle below always leaves the
				// tapped row checked, even when it was already checked.
				if (type==1) {
					for (int i = 0; i < arrayList.size(); i++) {
						arrayList.get(i).is_checked = false;
					}
				}
				// In multiple mode only rows whose candidate_id matches are flipped, so tapping a
				// checked row unchecks it.
				for (int i = 0; i < arrayList.size(); i++) {
					if (mCandidateEntity.candidate_id.equals(arrayList.get(i).candidate_id)) {
						arrayList.get(i).is_checked = !arrayList.get(i).is_checked;
					}
				}
				// arrayList is the same list the adapter holds, so setData here mainly forces a
				// redraw.
				adapter.setData(arrayList);
			}
		});
	}

	 
	
	private void getElectionInfo(String election_id ){
		loading.setVisibility(View. VISIBLE);
		GetElectionDetailInvokItem invokItem=new GetElectionDetailInvokItem(election_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(invokItem).SetRequestType(4), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean bFromCache, String path) {
				myHandler.sendEmptyMessage(0);
				GetElectionDetailInvokItem.GetElectionDetailInvokItemResult result=((GetElectionDetailInvokItem)item).getOutput();
				 if (result!=null&&result.code==2000) {
					// The new list and a new adapter come from this reply, so checks made before
					// the reload are gone.
					arrayList=result.arrayList;
					// The server sets the selection mode here: 1 means single choice, and any
					// other value means multiple.
					type=result.electionEntity.radio_or_multiple;
					election_date_tv.setText(result.electionEntity.add_time);
					election_rule_tv.setText(result.electionEntity.election_rules);
					election_name_tv.setText(result.electionEntity.election_name);
					if (result.arrayList!=null&&result.arrayList.size()>0) {
						adapter=new ElectionCandidateAdapter(arrayList, ElectionDetailActivity.this);
						listView.setAdapter(adapter);
					}else {//候选人为空，按钮置灰
						submit_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selecter_bg_gray));
						submit_btn.setEnabled(false);
					}
				}
			}
			
			@Override
			public void OnProgress(long arg0, long arg1) {
				
				
			}
			
			@Override
			public void OnFail(boolean arg0, String arg1) {
				myHandler.sendEmptyMessage(0);
			}
		});
	}
	
	
	//投票
	private void choiceCandidate(String candidate_ids){
		loading.setVisibility(View. VISIBLE);
		ChoiceCandidateInvokItem invokItem=new ChoiceCandidateInvokItem(candidate_ids, chat_id, election_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(invokItem).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean bFromCache, String path) {
				myHandler.sendEmptyMessage(0);
				ChoiceCandidateInvokItem.ChoiceCandidateInvokItemResult result=((ChoiceCandidateInvokItem)item).getOutput();
				if (result!=null&&result.code==2000) {
					ZongLiaoApplication.showToast("投票成功");
					// Reloads after voting so the counts refresh, and every row comes back
					// unchecked because the new entities start with is_checked false.
					getElectionInfo(election_id);
				}
			}
			
			@Override
			public void OnProgress(long arg0, long arg1) {
				
				
			}
			
			@Override
			public void OnFail(boolean arg0, String arg1) {
				myHandler.sendEmptyMessage(0);
			}
		});
	}
	
	
	private String getCandidateIds(){
		String tmp = "";
		// Sends candidate_cust_id, not candidate_id. Single mode takes only the first checked row,
		// while multiple mode joins all of them, so checked rows with ids x and y give "x,y".
		if (type == 1) { //单选
			for (int i = 0; i < arrayList.size(); i++) {
				if (arrayList.get(i).is_checked) {
					tmp=arrayList.get(i).candidate_cust_id;
					break;
				}
			}
		}else {
			for (int i = 0; i < arrayList.size(); i++) {
				if (arrayList.get(i).is_checked) {
					if (TextUtils.isEmpty(tmp)) {
						tmp=arrayList.get(i).candidate_cust_id;
					}else {
						tmp+=","+arrayList.get(i).candidate_cust_id;
					}
				}
			}
		}
		return tmp;
	}
	
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
