/*
 * Lists the user's collected items. getData queues a CollectListInvokeItem request and, on code
 * 2000, either shows the empty-list text or builds MyColletListAdapter over the returned list.
 * Tapping a row opens the movement detail for module 1 or CollectContentDetailActivity for module
 * 2. A long press asks for confirmation, and deleteCollect then sends a DeleteCollectInvokeItem.
 * Network callbacks change the loading and empty views through myHandler messages, and a
 * successful delete edits the shared collects list and pushes it back to the adapter.
 */
package com.dalmerex.zongliao.activity.mycollect;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.movement.MovementDetailActivity;
import com.dalmerex.zongliao.invokeitems.collect.CollectListInvokeItem;
import com.dalmerex.zongliao.invokeitems.collect.DeleteCollectInvokeItem;
import com.dalmerex.zongliao.widget.MyDialog;

import java.util.ArrayList;

/**
 * 我的收藏列表
 * 
 */
public class MyCollectListActivity extends Activity {

	private View loading;
	private TextView no_data_tv;
	private TextView middleText;
	/**
	 * Set by getData from the response and edited by deleteCollect; it stays null until a
	 * non-empty list arrives.
	 */
	private ArrayList<MyCollect> collects;
	private MyColletListAdapter adapter;
	private ListView listView;

	/**
	 * Message 0 hides the loading view and message 1 shows the no-data text; other codes are
	 * ignored.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			} else if (msg.what == 1) {
				if (no_data_tv != null) {
					no_data_tv.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		ZongLiaoApplication.mApplication.addActivity(MyCollectListActivity.this);
		initView();
		initListener();
		getData();
	}

	private void initView() {
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		no_data_tv.setText("您还没有任何收藏.");
		middleText = (TextView) findViewById(R.id.title_textview);
		middleText.setText("我的收藏");
		listView = (ListView) findViewById(R.id.listview);
		loading = findViewById(R.id.loading);
		listView.setDividerHeight(0);
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Rows whose module_id is neither 1 nor 2 open nothing.
				MyCollect myCollect = (MyCollect) ((Adapter) arg0.getAdapter()).getItem(arg2);
				if (myCollect.module_id == 1) {// 活动
					Intent intent = new Intent(MyCollectListActivity.this, MovementDetailActivity.class);
					// movement_id is sent as a string built from target_id.
					intent.putExtra("movement_id", myCollect.target_id + "");
					startActivity(intent);
				} else if (myCollect.module_id == 2) {
					Intent intent = new Intent(MyCollectListActivity.this, CollectContentDetailActivity.class);
					intent.putExtra("type_id", myCollect.type_id);
					// The whole MyCollect goes along as a Serializable extra, so the detail screen
					// makes no request of its own.
					intent.putExtra("my_collect", myCollect);
					startActivity(intent);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final MyCollect myCollect = (MyCollect) ((Adapter) parent.getAdapter()).getItem(position);
				if (myCollect != null) {
					MyDialog.Builder alertDialog = new MyDialog.Builder(MyCollectListActivity.this);
					alertDialog.setTitle(R.string.dialog_title);
					alertDialog.setMessage(getResources().getString(R.string.delete_collect));
					alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							deleteCollect(myCollect.favorite_id);
						}
					});
					alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}

				// Returning true consumes the long press, so the item click listener does not also
				// fire for it.
				return true;
			}
		});
	}

	/**
	 * 删除收藏
	 * 
	 * @param favorite_id 收藏ID
	 */
	private void deleteCollect(final int favorite_id) {
		// The loading view stays visible until OnSuccess or OnFail posts message 0.
		loading.setVisibility(View.VISIBLE);
		DeleteCollectInvokeItem invokeItem = new DeleteCollectInvokeItem(favorite_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(invokeItem).SetRequestType(0), new OnHttpRequestTextListener() {

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				// Skips all UI work once the activity is finishing.
				if (!isFinishing()) {
					myHandler.sendEmptyMessage(0);
					DeleteCollectInvokeItem.DeleteCollectInvokeItemResult result = ((DeleteCollectInvokeItem) item).getOutput();
					if (result != null) {
						// Any result code other than 2000 only hides the loading view, leaving the
						// list and toast untouched.
						if (result.code == 2000) {
							ZongLiaoApplication.showToast("删除成功");
							// Removes only the first entry with a matching favorite_id and then
							// stops. An id no longer in the list leaves the list unchanged, but
							// the adapter is still refreshed.
							int size = collects.size();
							for (int i = 0; i < size; i++) {
								if (collects.get(i).favorite_id == favorite_id) {
									collects.remove(i);
									break;
								}
							}
							adapter.setData(collects);

						}
					}
				}

			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {

			}

			@Override
			public void OnFail(boolean isCache, String reason) {
				if (!isFinishing()) {
					myHandler.sendEmptyMessage(0);
					ZongLiaoApplication.showToast("删除失败");
				}
			}
		});

	}

	private void getData() {
		loading.setVisibility(View.VISIBLE);
		CollectListInvokeItem invokeItem = new CollectListInvokeItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(invokeItem).SetRequestType(4), new OnHttpRequestTextListener() {

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			@Override
			public void OnFail(boolean isCache, String reason) {
				myHandler.sendEmptyMessage(0);
				// The failure reason string is shown as-is in a toast.
				ZongLiaoApplication.showToast(reason);
			}

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				myHandler.sendEmptyMessage(0);
				CollectListInvokeItem.CollectListInvokeItemResult res = ((CollectListInvokeItem) item).getOutput();
				if (res.code == 2000) {
					// A non-null list of size 0 shows the empty message and creates no adapter.
					if (res.collect_list != null && res.collect_list.size() < 1) {
						myHandler.sendEmptyMessage(1);
					} else {
						collects = res.collect_list;
						// The adapter is built once, on the first non-empty result, and later
						// changes reach it through setData.
						if (adapter == null) {
							adapter = new MyColletListAdapter(MyCollectListActivity.this, collects);
							listView.setAdapter(adapter);
						}
					}
				}

			}
		});

	}

	@Override
	protected void onDestroy() {
		ZongLiaoApplication.mApplication.removeActivity(MyCollectListActivity.this);
		super.onDestroy();
	}

	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
