/*
 * Lets the user rename a group chat given by the chat_id extra, with old_name filled in at the
 * start. The save button checks the name and sends it to the server through saveGroupName. On a
 * code-2000 reply it writes the new name into the local GroupTalkDbManager record, returns
 * RESULT_OK to the caller and closes. Otherwise it hides the spinner and shows a toast.
 */
package com.dalmerex.zongliao.activity.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.database.GroupTalkDbManager;
import com.dalmerex.zongliao.invokeitems.talk.UpdateGroupNameInvokeItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 修改群名称
public class UpdateGroupNameActivity extends Activity {

	private EditText editText;
	private View loading;
	
	private String chat_id;
	private String old_name;
	private GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_update_group_name_layout);
		chat_id = getIntent().getStringExtra("chat_id");
		old_name = getIntent().getStringExtra("old_name");
		initView();
		initListener();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.title_textview)).setText("修改群名称");
		((TextView)findViewById(R.id.title_right_tv)).setText("保存");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		editText = (EditText) findViewById(R.id.update_group_name_edit);
		loading = findViewById(R.id.loading);
		if (!TextUtils.isEmpty(old_name)) {
			editText.setText(old_name);
			editText.setSelection(old_name.length());
		}
		// setFilters replaces the field's filter list, so this filter is the only one applied.
		editText.setFilters(new InputFilter[]{emojiFilter});
	}
	
	/**
	 * Rejects an insertion outright when any character of the inserted text matches the pattern:
	 * returning an empty string drops the whole typed or pasted chunk, while null keeps it
	 * unchanged. Text already in the field, such as the prefilled old name set before the filter,
	 * is not checked.
	 */
	InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find())
                return "";
            return null;
        }
    };
	
	private void initListener(){
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateGroupNameActivity.this.finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = editText.getText().toString();
				// An empty name and a missing chat_id both end with the same prompt to enter a
				// name.
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(chat_id)) {
					if (TextUtils.isEmpty(name.trim())) {
						ZongLiaoApplication.showToast("群名称不能为空");
					} else {
						// The limit counts UTF-16 chars of the untrimmed text: "  abc  " has
						// length 7 and is saved with its spaces, while 11 characters are refused.
						if (name.length()<=10) {
							saveGroupName(chat_id, name);
						} else {
							ZongLiaoApplication.showToast("群名称不能大于10个字符");
						}
					}
				}else{
					ZongLiaoApplication.showToast("请输入群名称!");
				}
			}
		});
	}
	
	private void saveGroupName(final String chat_id,final String name){
		loading.setVisibility(View.VISIBLE);
		UpdateGroupNameInvokeItem item = new UpdateGroupNameInvokeItem(chat_id, name);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						UpdateGroupNameInvokeItem.UpdateGroupNameInvokeItemResult result = ((UpdateGroupNameInvokeItem)item).getOutput();
						if (result.code==2000) {
							// chat_id is parsed with Long.valueOf, which throws if it is not
							// numeric. The loading view stays visible because the screen finishes
							// right after.
							groupTalkDbManager.updateSingle(Long.valueOf(chat_id), "name", name);
							setResult(Activity.RESULT_OK);
							UpdateGroupNameActivity.this.finish();
						} else {
							loading.setVisibility(View.GONE);
							ZongLiaoApplication.showToast("修改群名称失败");
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// Failures show the request's reason text and leave the field as typed so
						// the user can try again.
						loading.setVisibility(View.GONE);
						ZongLiaoApplication.showToast(reason);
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
