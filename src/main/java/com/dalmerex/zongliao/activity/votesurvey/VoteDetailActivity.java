/*
 * Shows one vote or survey, loads its details and options from the server, lets the user toggle
 * options, and submits the chosen option ids. onCreate reads vote_id and timu_type from the
 * intent, then binds views, registers listeners and starts the detail request; the listeners and
 * the request use the views found first. On a successful reply, the parsed option list becomes
 * both arrayList and the adapter's data, so taps flip is_selected on shared objects and submission
 * reads them back through the adapter. Any timu_type other than 1 hides per-option pictures and
 * counts, and 2 also switches the title.
 */
package com.dalmerex.zongliao.activity.votesurvey;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.widget.MyListView;

import java.util.ArrayList;

public class VoteDetailActivity extends BaseActivity
{
	private String vote_id;

	private MyListView myListView;

	private ArrayList<VoteContentEntity> arrayList = new ArrayList<VoteContentEntity>();

	private VoteContentAdapter adapter;

	private Button submit_btn;

	private TextView vote_title_tv, vote_date_tv;

	private MaskImageView vote_iv;

	private TextView content_tv;
	
	/**
	 * Defaults to 1 when the intent carries no value.
	 */
	private int  timu_type=1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_vote_detail_layout);

		vote_id = getIntent().getStringExtra("vote_id");
		timu_type=getIntent().getIntExtra("timu_type",1);
		// initView must run before initLisenter and getData, which use the views it looks up,
		// including the inherited loading view.
		initView();
		backListener();
		initLisenter();
		getData();
	}

	private void initView()
	{
		((TextView) findViewById(R.id.title_textview)).setText("投票详情");
		if (timu_type==2)
		{
			((TextView) findViewById(R.id.title_textview)).setText("调研详情");
		}
		submit_btn = (Button) findViewById(R.id.submit_btn);
		vote_iv = (MaskImageView) findViewById(R.id.vote_iv);
		vote_title_tv = (TextView) findViewById(R.id.vote_title_tv);
		vote_date_tv = (TextView) findViewById(R.id.vote_date_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
		myListView = (MyListView) findViewById(R.id.vote_content_list);
		loading = findViewById(R.id.loading);
	}

	private void initLisenter()
	{
		submit_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// adapter stays null until the detail reply returns options, so clicks before then
				// do nothing.
				if (adapter != null)
				{
					String vote_content_id = getVoteContentIds(adapter.getData());
					// An empty id string means no option is selected, so the user is prompted and
					// no request is sent.
					if (TextUtils.isEmpty(vote_content_id))
					{
						ZongLiaoApplication.showToast("请选择投票");
					}
					else
					{
						addVoteAnswer(vote_content_id);
					}
				}
			}
		});
		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The tapped item is matched by id in arrayList. Once data has loaded, both hold
				// the same objects, so the toggle changes what the adapter draws.
				VoteContentEntity contentEntity=(VoteContentEntity)((Adapter)parent.getAdapter()).getItem(position);
				int size=arrayList.size();
				for (int i = 0; i < size; i++)
				{
					if (arrayList.get(i).id==contentEntity.id)
					{
						// Toggles rather than sets, so a second tap deselects, and several options
						// can be selected at once.
						arrayList.get(i).is_selected=!arrayList.get(i).is_selected;
					}
				}
				// Passing the same list again only triggers a redraw of the check marks.
				adapter.setData(arrayList);
			}
		});
	}

	private void getData()
	{
		loading.setVisibility(View.VISIBLE);
		GetVoteDetailInvokItem item = new GetVoteDetailInvokItem(vote_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4), new OnHttpRequestTextListener()
		{

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath)
			{
				// The handler message goes out before parsing, so it is sent even when the reply
				// code is not a success.
				myHandler.sendEmptyMessage(0);
				GetVoteDetailInvokItem.GetVoteDetailInvokItemResult result = ((GetVoteDetailInvokItem) item).getOutput();
				// Only code 2000 fills the screen; other codes leave it unchanged and show no
				// message.
				if (result != null && result.code == 2000 && result.entity != null)
				{
					vote_title_tv.setText(result.entity.title);
					vote_date_tv.setText(result.entity.add_time);
					vote_iv.SetUrl(result.entity.pic_url_b);
					// content_tv keeps its layout visibility when the detail has no text.
					if (!TextUtils.isEmpty(result.entity.content))
					{
						content_tv.setText(result.entity.content);
						content_tv.setVisibility(View.VISIBLE);
					}
					if (result.entity.voteContentEntities != null&&result.entity.voteContentEntities.size()>0)
					{
						// With no options, arrayList stays empty and no adapter is set, so the
						// list and the submit button stay inert.
						arrayList=result.entity.voteContentEntities;
						// Pictures, counts and progress are shown only when timu_type is 1.
						adapter = new VoteContentAdapter(VoteDetailActivity.this, result.entity.voteContentEntities,timu_type==1?true:false);
						myListView.setAdapter(adapter);
					}
				}
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes)
			{
			}

			@Override
			public void OnFail(boolean isCache, String reason)
			{
				ZongLiaoApplication.showToast(reason);
				myHandler.sendEmptyMessage(0);
			}
		});
	}

	private void addVoteAnswer(String vote_content_id)
	{
		loading.setVisibility(View.VISIBLE);
		// Sends the vote id with the comma-joined option ids; selections are not cleared
		// afterwards.
		AddVoteAnswerInvokItem item = new AddVoteAnswerInvokItem(vote_id, vote_content_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener()
		{

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath)
			{
				myHandler.sendEmptyMessage(0);
				AddVoteAnswerInvokItem.AddVoteAnswerInvokItemResult result = ((AddVoteAnswerInvokItem) item).getOutput();
				// Only code 2000 produces a confirmation toast, and other codes give no feedback.
				if (result != null && result.code == 2000)
				{
					ZongLiaoApplication.showToast("投票成功");
				}
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes)
			{
			}

			@Override
			public void OnFail(boolean isCache, String reason)
			{
				ZongLiaoApplication.showToast(reason);
				myHandler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Joins the ids of selected options in list order with commas and no trailing separator. For
	 * options with ids 3, 5 and 9 where 3 and 9 are selected, the result is "3,9"; with none
	 * selected the string stays empty.
	 */
	private String getVoteContentIds(ArrayList<VoteContentEntity> arrayList)
	{
		String ids = "";
		int size = arrayList.size();
		for (int i = 0; i < size; i++)
		{
			if (arrayList.get(i).is_selected)
			{
				// The first id is written without a comma, and every later one is prefixed by one.
				if (TextUtils.isEmpty(ids))
				{
					ids += arrayList.get(i).id;
				}
				else
				{
					ids += "," + arrayList.get(i).id;
				}
			}
		}
		return ids;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with addActivity in onCreate, so the application's activity registry drops this
		// screen.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
