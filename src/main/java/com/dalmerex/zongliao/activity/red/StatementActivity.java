/*
 * Shows the user's income and expense records in an XListView, one server page at a time.
 * onRefresh resets page to 1 and onLoadMore advances it, then both call getData, which requests
 * the current page. On success, page 1 replaces the adapter while later pages append to it. Each
 * request shows the loading view, and myHandler's message 0 hides it again.
 */
package com.dalmerex.zongliao.activity.red;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.widget.XListView;

/**
 * Paged list of income and expense records. Pages start at 1; the first is loaded on create,
 * later ones from the list's refresh and load-more callbacks.
 */
public class StatementActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView xListView;
	/**
	 * Page number of the latest request, rolled back when a later page fails.
	 */
	private int page = 1;
	private StatementAdapter mStatementAdapter;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_xlist_layout);
		initView();
		backListener();
		getData();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("收支明细");
		loading = findViewById(R.id.loading);
		xListView = (XListView) findViewById(R.id.discover_listview);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
	}

	private void getData() {
		loading.setVisibility(View.VISIBLE);
		GetCustomerPaymentRecordInvokItem item = new GetCustomerPaymentRecordInvokItem(page + "");
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {
					@Override
					public void OnProgress(long totalbytes, long downloadbytes) {
					}

					@Override
					public void OnFail(boolean bCache, String error) {
						// Both pull indicators stop on failure as well as on success.
						onLoad();
						// For example, load-more moves page to 3 and the request fails: page
						// returns to 2, and the next load-more asks for 3 again. Page 1 is never
						// lowered.
						if (page > 1) {
							page--;
						}
						myHandler.sendEmptyMessage(0);
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean bcache, String cacheFilePath) {
						onLoad();
						myHandler.sendEmptyMessage(0);
						GetCustomerPaymentRecordInvokItem run = (GetCustomerPaymentRecordInvokItem) item;
						GetCustomerPaymentRecordInvokItem.GetCustomerPaymentRecordInvokItemResult result = run.getOutput();
						// Only code 2000 changes the list; any other code leaves it as it was.
						if (result.code == 2000) {

							if (page == 1) {
								if (result.arrayList == null || result.arrayList.size() < 1) {
									myHandler.sendEmptyMessage(1);
								}
								// Page 1's rows replace the list's; the load-more footer is then shown.
								mStatementAdapter = new StatementAdapter(StatementActivity.this, result.arrayList);
								xListView.setAdapter(mStatementAdapter);
								xListView.showFooterView();
							} else {
								// An empty later page means there are no more records, so the
								// footer is removed and a toast says all are shown.
								if (result.arrayList == null || result.arrayList.size() < 1) {
									xListView.removeFooterView();
									ZongLiaoApplication.showToast("已显示全部");
								} else {
									// A later page that arrives before any adapter exists starts
									// one with its own rows.
									if (mStatementAdapter == null) {
										mStatementAdapter = new StatementAdapter(StatementActivity.this, result.arrayList);
										xListView.setAdapter(mStatementAdapter);
									} else if (result.arrayList != null) {
										mStatementAdapter.addData(result.arrayList);
									}
								}

							}
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		page++;
		getData();
	}

	private Handler myHandler = new Handler() {
		// Message 0 hides the loading view; any other what value falls to default and does
		// nothing.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};

}
