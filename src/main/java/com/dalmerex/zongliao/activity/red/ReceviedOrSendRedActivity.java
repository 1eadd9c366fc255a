/*
 * Shows a yearly summary of the user's red envelopes above a list of the single envelopes. Type 1,
 * the default, means received; any other value means sent. onCreate reads the type, builds the
 * list and its header, then asks for the current year. Picking a year in the header dialog asks
 * again for that year. A reply with code 2000 replaces the list adapter and fills the header
 * totals. The type is fixed at start and decides the title, which header block shows, what is
 * requested and how rows are drawn.
 */
package com.dalmerex.zongliao.activity.red;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.aswife.ui.MaskImageView;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.widget.MyDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class ReceviedOrSendRedActivity extends BaseActivity {

	private TextView money_tv;
	private TextView red_count_tv;
	private TextView user_name_tv;
	private TextView received_count_tv;
	private TextView luck_best_tv;
	private TextView type_tv;
	private TextView year_tv;
	private MaskImageView avatar_iv;
	private LinearLayout year_layout;
	private ListView red_listview;
	private RedAdapter adapter;
	/**
	 * Starts at 1 and is overwritten from the intent extra before any view is built.
	 */
	private int type=1;
	private RelativeLayout send_layout;
	private LinearLayout received_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_send_or_received_red_layout);
		// Read before initView and getData, because both branch on this value or send it.
		type=getIntent().getIntExtra("type", 1);
		initView();
		backListener();
		initListener();
		Calendar c = Calendar.getInstance();  
		int year = c.get(Calendar.YEAR);  
		getData(year+"");
	}
	private void initView() {
		((TextView)findViewById(R.id.title_textview)).setText("发出的红包");
		if(type==1)
			((TextView)findViewById(R.id.title_textview)).setText("收到的红包");
		red_listview=(ListView) findViewById(R.id.red_list);
		loading=findViewById(R.id.loading);
		// Inflated without a parent and added as a list header, so it scrolls with the rows; its
		// text views are kept in fields for getData to fill.
		View header=LayoutInflater.from(this).inflate(R.layout.red_list_header_layout, null);
		money_tv=(TextView) header.findViewById(R.id.money_tv);
		red_count_tv=(TextView) header.findViewById(R.id.red_count_tv);
		user_name_tv=(TextView) header.findViewById(R.id.user_name_tv);
		received_count_tv=(TextView) header.findViewById(R.id.received_count_tv);
		type_tv=(TextView) header.findViewById(R.id.type_tv);
		year_tv=(TextView) header.findViewById(R.id.year_tv);
		luck_best_tv=(TextView) header.findViewById(R.id.luck_best_tv);
		avatar_iv=(MaskImageView) header.findViewById(R.id.avatar_iv);
		send_layout=(RelativeLayout) header.findViewById(R.id.send_layout);
		year_layout=(LinearLayout) header.findViewById(R.id.year_layout);
		received_layout=(LinearLayout) header.findViewById(R.id.received_layout);
		// Only one of the two header blocks is shown; the other is set to GONE so it takes no
		// space.
		if(type==1)
		{
			received_layout.setVisibility(View.VISIBLE);
			send_layout.setVisibility(View.GONE);
			type_tv.setText("共收到");
		}
		else
		{
			send_layout.setVisibility(View.VISIBLE);
			received_layout.setVisibility(View.GONE);
			type_tv.setText("共发出");
		}
		// Starts empty so the header shows before data arrives; getData later sets a new adapter
		// rather than adding to this one.
		red_listview.setAdapter(new RedAdapter(this, new ArrayList<RedEntity>(),type));
		red_listview.addHeaderView(header);
		avatar_iv.SetUrl(ZongLiaoApplication.config.getUserAvatar());
		user_name_tv.setText(ZongLiaoApplication.config.getUserName());
	}
	private void initListener() {
		year_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				updateYearDailog();
			}
		});
	}
	private void getData(String date) {
		loading.setVisibility(View.VISIBLE);
		// Each call builds a new request item for this type and year, so choosing a year again
		// sends a new request.
		GetReceiveOrSendRedEnvelopInvokItem item=new GetReceiveOrSendRedEnvelopInvokItem(type, date);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				// Message 0 goes to the inherited handler on success and on failure, before the
				// result code is checked.
				myHandler.sendEmptyMessage(0);
				GetReceiveOrSendRedEnvelopInvokItem.GetReceiveOrSendRedEnvelopInvokItemResult result=((GetReceiveOrSendRedEnvelopInvokItem)item).getOutput();
				// Any code other than 2000 leaves the list and header as they were.
				if(result.code==2000){
					adapter=new RedAdapter(ReceviedOrSendRedActivity.this, result.arrayList, type);
					red_listview.setAdapter(adapter);
					money_tv.setText(result.total_money);
					// The same total_count fills both count views; only the one in the visible
					// header block is seen.
					red_count_tv.setText(result.total_count+"");
					luck_best_tv.setText(result.total_best+"");
					received_count_tv.setText(result.total_count+"");
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				ZongLiaoApplication.showToast(reason);
				myHandler.sendEmptyMessage(0);
			}
		});
	}
	private void updateYearDailog()
	{
		Calendar c=Calendar.getInstance();
		final int year=c.get(Calendar.YEAR);
		// Offers only the previous and the current year: if the current year is Y, the rows read
		// Y-1 then Y, and positions 0 and 1 map back to those values below.
		String[] record_texts=new String[] {(year-1)+"",year+""};
		final MyDialog.Builder dlg=new MyDialog.Builder(this);
		ListView menus=new ListView(this);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
		menus.setDivider(new ColorDrawable(getResources().getColor(R.color.layout_division_view)));
		menus.setDividerHeight(1);
		menus.setLayoutParams(params);
		menus.setTag(record_texts);
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.custom_contenxt_menu_item, record_texts);
		menus.setAdapter(adapter);
		dlg.setListView(menus);
		dlg.setMessage("");
		dlg.create().show();
		menus.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view, int menuIndex, long id)
			{
				// Position 0 picks the previous year and 1 the current one; both set the header
				// label with the year suffix and reload, and the dialog closes whichever row is
				// tapped.
				switch (menuIndex) {
				case 0:
					year_tv.setText((year-1)+"年");
					getData((year-1)+"");
					break;
					case 1:
						year_tv.setText(year+"年");
						getData(year+"");
					break;
				default:
					break;
				}
				dlg.getDialog().dismiss();

			}
		});
		dlg.getDialog().setCancelable(true);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity call made in onCreate.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

}
