/*
 * Shows a tribe's activities for management, with a header row that opens the pending-application
 * review screen for the same tribe. onCreate registers the activity, reads "tribal_id" from the
 * intent and sets up the list with the header and an empty TribalMovementAdapter. It then requests
 * the activity list, and a success reply hands the parsed list to that adapter. The class also
 * holds a confirmation dialog, deleteGroupDialog, whose positive button calls deleteCoustomer to
 * remove a member from the tribe. onDestroy removes the activity from the application registry it
 * joined in onCreate.
 */
package com.dalmerex.zongliao.activity.tribe.movement;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.activity.tribe.customer.DeleteJoinTribalInvokItem;
import com.dalmerex.zongliao.entities.Movement;
import com.dalmerex.zongliao.widget.MyDialog;

import java.util.ArrayList;

public class TribalMovementManagerActivity extends BaseActivity {
	private ListView listView;
	private TribalMovementAdapter adapter;
	private String tribal_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_list_layout);
		// tribal_id is read before initView and getData because both the header's click handler
		// and the request use it.
		tribal_id = getIntent().getStringExtra("tribal_id");
		backListener();
		initView();
		getData();
	}

	private void initView() {
		((TextView) this.findViewById(R.id.title_textview)).setText("活动管理");
		listView = (ListView) findViewById(R.id.listview);
		loading = (View) findViewById(R.id.loading);
		LinearLayout heander = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.tribal_customer_header_layout, null);
		((TextView) heander.findViewById(R.id.tv)).setText("新活动审核");
		// An empty adapter is set up front so the header shows before data arrives. Because this
		// runs before getData, adapter is never null in the reply handler, which therefore always
		// takes the setData path.
		adapter = new TribalMovementAdapter(this, new ArrayList<Movement>());
		// The header is added before setAdapter, the order that older Android versions require for
		// ListView header views.
		listView.addHeaderView(heander);
		listView.setAdapter(adapter);
		heander.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(TribalMovementManagerActivity.this,
						TribalMovementApplyListActivity.class);
				// The tribe id is forwarded under the same key, which
				// TribalMovementApplyListActivity reads back in its onCreate.
				i.putExtra("tribal_id", tribal_id);
				startActivity(i);
			}
		});

	}

	private void getData() {
		GetTribeMovementListInvokItem item = new GetTribeMovementListInvokItem(
				tribal_id);

		HttpRequestAsyncTaskQueue
				.getInstance()
				.AddTask(
						new HttpTextAsyncTask(item).SetRequestType(4),
						new OnHttpRequestTextListener() {

							@Override
							public void OnProgress(long total_bytes,
									long downloaded_bytes) {
							}

							@Override
							public void OnFail(boolean isCache, String reason) {
								myHandler.sendEmptyMessage(0);
							}

							@Override
							public void OnSuccess(HttpInvokeItem hitem,
									boolean isCache, String cacheFilePath) {
								// The inherited myHandler gets the same empty message whether the
								// request fails or succeeds, before the result is checked.
								myHandler.sendEmptyMessage(0);
								GetTribeMovementListInvokItem item = (GetTribeMovementListInvokItem) hitem;
								GetTribeMovementListInvokItem.GetTribeMovementListInvokItemResult result = item
										.getOutput();
								// Only code 2000 replaces the list. Any other reply leaves the
								// rows already shown.
								if (result != null && result.code == 2000) {
									if (adapter == null) {
										adapter = new TribalMovementAdapter(
												TribalMovementManagerActivity.this,
												result.mArrayList);
									} else {
										adapter.setData(result.mArrayList);
									}
									listView.setAdapter(adapter);
								}
							}
						});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();

	}

	/**
	 * Sends a request to remove member cust_id from this tribe and reports the outcome by toast.
	 * Code 2000 shows a fixed success text; any other result shows the server's dialog text. The
	 * displayed activity list is not changed.
	 */
	private void deleteCoustomer(String cust_id) {
		DeleteJoinTribalInvokItem item = new DeleteJoinTribalInvokItem(
				tribal_id, cust_id);

		HttpRequestAsyncTaskQueue
				.getInstance()
				.AddTask(
						new HttpTextAsyncTask(item).SetRequestType(4),
						new OnHttpRequestTextListener() {

							@Override
							public void OnProgress(long total_bytes,
									long downloaded_bytes) {
							}

							@Override
							public void OnFail(boolean isCache, String reason) {
								myHandler.sendEmptyMessage(0);
							}

							@Override
							public void OnSuccess(HttpInvokeItem hitem,
									boolean isCache, String cacheFilePath) {
								myHandler.sendEmptyMessage(0);
								DeleteJoinTribalInvokItem item = (DeleteJoinTribalInvokItem) hitem;
								DeleteJoinTribalInvokItem.DeleteJoinTribalInvokItemResult result = item
										.getOutput();
								if (result != null && result.code == 2000) {
									ZongLiaoApplication.showToast("删除成功");
								} else if (result != null) {
									ZongLiaoApplication
											.showToast(result.message.dialog);
								}
							}
						});
	}

	/**
	 * Asks for confirmation before removal. The positive button dismisses the dialog and then
	 * calls deleteCoustomer with the captured cust_id; the negative button only dismisses it.
	 */
	private void deleteGroupDialog(final String cust_id) {
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setTitle("刪除成员");
		alertDialog.setMessage("你确定要删除该成员吗？");

		alertDialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteCoustomer(cust_id);
					}

				});

		alertDialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
