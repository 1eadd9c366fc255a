/*
 * Walks a server-side dictionary tree one level at a time and returns the chain of picked entries
 * to the caller. The intent supplies the dictionary type, starting parent key, level and whether
 * an "unlimited" option is wanted; getDict requests the children of mParentId at the current level
 * and caches each list by level. Tapping an entry either loads the next level using that entry's
 * key, or, once the server reports the last level, returns every pick. The back button steps up
 * one level from the cache without a request, and a failed request rolls the level back.
 */
package com.dalmerex.zongliao.activity.personl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.personl.GetDictionaryInvokeItem.Dictionary;
import com.dalmerex.zongliao.activity.personl.GetDictionaryInvokeItem.GetDictionaryResult;

import java.util.ArrayList;
import java.util.HashMap;

public class DictionaryActivity extends Activity{

	private ListView listView; 
	private DictionaryAdapter adapter;
	private TextView middleTextView;
	private String type;// 字典类型
	/**
	 * Key of the entry whose children are requested; it starts from the intent extra and becomes
	 * the tapped entry's key at each step down.
	 */
	private int mParentId;
	/**
	 * Depth now shown, 1 by default; the list for level L is cached under key L-1.
	 */
	private int level;
	private int isAll;//是否需要“不限”的选项，0不需要，1需要
	private boolean isLoading;
	private int is_end; // 1，已经没有高一级别的目录了，点击选中后就返回
	private Object dataTaskObj = new Object(); 
	/**
	 * One pick per level in order, returned whole as the "value" extra.
	 */
	private ArrayList<Dictionary> selectedDictList = new ArrayList<Dictionary>();
	private HashMap<Integer, ArrayList<Dictionary>> dictHashMap = new HashMap<Integer, ArrayList<Dictionary>>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_select_item);
		initView();
		initListener();
	}

	private void initView() {
		middleTextView = (TextView)findViewById(R.id.title_textview);
		listView = (ListView)findViewById(R.id.listView);
		isLoading = true;
		Intent intent = getIntent();
		mParentId = intent.getIntExtra("parent_id", 0);
		type = intent.getStringExtra("type");
		level = intent.getIntExtra("level", 1);
		isAll = intent.getIntExtra("is_all", 0);
		if (type.equals("region3")) {
			middleTextView.setText(R.string.parea);
		}
		getDict();
	}

	private void initListener() {

		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At the first level, back closes the screen after a 300 ms delay.
				if (level == 1) {
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							finish();
						}
					}, 300);
				} else {
					isLoading = true;
					// Example: at level 3, back sets level to 2 and shows the list under key 1,
					// which is level 2's cached list; is_end is cleared so a tap loads deeper
					// again.
					level = level - 1;
					is_end = 0;
					adapter.setData(dictHashMap.get(level - 1), 0);
					isLoading = false;
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Dictionary dict = (Dictionary) parent.getAdapter().getItem(position);
				// The pick of this level replaces it and any deeper picks left from before going
				// back.
				while (selectedDictList.size() >= level) {
					selectedDictList.remove(selectedDictList.size() - 1);
				}
				selectedDictList.add(dict);
				// When the server marks this level as the last, the tap ends the walk and returns
				// the whole chain of picks.
				if (is_end == 1) {
					Intent intent = new Intent();
					intent.putExtra("value", selectedDictList);
					setResult(Activity.RESULT_OK, intent);
					finish(); 
				} else {
					// The entry key must be a decimal integer string; otherwise parseInt throws.
					mParentId = Integer.parseInt(dict.key);
					level = level + 1;
					getDict();
				}
			}
		});
	}

	private void getDict() {
		isLoading = true;
		GetDictionaryInvokeItem dictItem = new GetDictionaryInvokeItem(type, mParentId, level, isAll);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				dataTaskObj, new HttpTextAsyncTask(dictItem).SetRequestType(1), new OnHttpRequestTextListener() {

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
						
					}
					
					@Override
					public void OnFail(boolean isCache, String reason) {
						isLoading = false;
						// A failed tap request keeps the previous level's list, so step back to it.
						if (!isCache && dictHashMap.containsKey(level - 2)) {
							// Example: a tap at level 2 raised level to 3; key 1 holds level 2's
							// list, so level returns to 2. On the first load key -1 is absent and
							// level stays.
							level = level - 1;
						}
						if (!isFinishing() && !isCache) {
							ZongLiaoApplication.showToast("获取数据失败");
						}
					}
					
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						// A response arriving while the screen is finishing is dropped entirely.
						if (!isFinishing()) {
							GetDictionaryResult result = ((GetDictionaryInvokeItem) item).getOutput();
							if (result != null) {
								if (result.code == 2000 && result.dictionary != null) {
									is_end = result.is_end;
									// Overwrites any older list stored for this level, such as one
									// from an earlier visit.
									dictHashMap.put(level - 1, result.dictionary);
									// The first good response creates the adapter; later ones only
									// swap its data and is_end.
									if (adapter == null) {
										adapter = new DictionaryAdapter(DictionaryActivity.this, result.dictionary, is_end);
										listView.setAdapter(adapter);
									} else {
										adapter.setData(result.dictionary, is_end);
									}
								
								} else if(result.dialog != null) {
									ZongLiaoApplication.showToast(result.dialog);
								}
							}
							isLoading = false;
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
		ZongLiaoApplication.mApplication.removeActivity(this);
	}
}
