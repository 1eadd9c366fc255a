/*
 * Edits one text field of a person's or company's profile, chosen by the short "update_type"
 * extra. initView uses that code to set the hint and title, fills in the old value with the cursor
 * at the end, and opens the keyboard after a delay. On save, the click handler rejects empty
 * input, closes on unchanged input without a request, checks some types (email pattern, name up to
 * 10, address up to 80, URL check for 27 and 29), then maps the code to a server field name and
 * sends it through updatePersonInfo or updateCompanyInfo. Both show a loading view, hide it
 * through myHandler when the callback returns, and on code 2000 hand the new value back as
 * "update_result" with RESULT_OK and finish.
 */
package com.dalmerex.zongliao.activity.personl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evmetro.control.callback.OnCommonCallBack;
import com.evmetro.control.utilities.Utils;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.company.UpdateCompanyInfoInvokItem;
import com.dalmerex.zongliao.invokeitems.person.UpdateInfoInvokItem;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 作用：编辑个人信息activity
 */
public class EditInfoActivity extends Activity {
	private EditText edit_info_edittext;
	private View loading;
	/**
	 * Stays -1 when the extra is absent; then no hint or title branch and no save branch matches,
	 * so saving a changed non-empty value does nothing.
	 */
	private short update_type = -1;
	private TextView titleTextView;
	/**
	 * getStringExtra can replace the "" default with null; TextUtils.isEmpty accepts null, and
	 * content.equals(null) is false, so a null old value never counts as unchanged.
	 */
	private String oldStr = "";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZongLiaoApplication.mApplication.addActivity(this);
		setContentView(R.layout.activity_edit_info_layout);
		initView();
		initLisenter();
	}

	/**
	 * 作用：初始化View、 传递值
	 */
	private void initView() {
		loading = findViewById(R.id.loading);
		titleTextView = (TextView) findViewById(R.id.title_textview);
		edit_info_edittext = (EditText) findViewById(R.id.edit_info_edittext);
		((TextView)(findViewById(R.id.title_right_tv))).setText("保存");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);

		// The same numeric code picks the hint and title here and the server field name and check
		// in the save handler, so a new type needs a branch in both places.
		update_type = getIntent().getShortExtra("update_type", (short) -1);
		oldStr = getIntent().getStringExtra("oldStr");
		if (update_type == 1) {
			edit_info_edittext.setHint("请输入姓名");
			titleTextView.setText("姓名");
		} else if (update_type == 2) {
			edit_info_edittext.setHint("请输入我的地址");
			titleTextView.setText("我的地址");
		} else if (update_type == 4) {
			edit_info_edittext.setHint("请输入邮箱");
			titleTextView.setText("邮箱");
		}
		else if (update_type == 6) {
			edit_info_edittext.setHint("请输入个性签名");
			titleTextView.setText("个性签名");
		} else if (update_type == 7) {
			edit_info_edittext.setHint("请输入籍贯");
			titleTextView.setText("籍贯");
		} else if(update_type == 9){
			edit_info_edittext.setHint("请输入社会身份");
			titleTextView.setText("社会身份");
		} else if(update_type == 11){
			edit_info_edittext.setHint("请输入教育经历");
			titleTextView.setText("教育经历");
		} else if(update_type == 12){
			edit_info_edittext.setHint("请输入特殊技能/资格");
			titleTextView.setText("特殊技能/资格");
		} else if(update_type == 13){
			edit_info_edittext.setHint("请输入获得荣誉");
			titleTextView.setText("获得荣誉");
		} else if (update_type == 14) {
			edit_info_edittext.setHint("请输入公司名称");
			titleTextView.setText("单位名称");
		} else if(update_type == 15){
			edit_info_edittext.setHint("请输入使命");
			titleTextView.setText("使命");
		} else if(update_type == 16){
			edit_info_edittext.setHint("请输入愿景");
			titleTextView.setText("愿景");
		} else if(update_type == 17){
			edit_info_edittext.setHint("请输入发展方向");
			titleTextView.setText("发展方向");
		} else if(update_type == 18){
			edit_info_edittext.setHint("请输入上一年度营收规模");
			titleTextView.setText("一年度营收规模");
		} else if(update_type == 19){
			edit_info_edittext.setHint("请输入员工人数");
			// Only type 19 switches the field to a numeric keyboard; all other types keep the
			// layout's input type.
			edit_info_edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
			titleTextView.setText("员工人数");
		} else if(update_type == 20){
			edit_info_edittext.setHint("请输入所属行业");
			titleTextView.setText("所属行业");
		} else if(update_type == 21){
			edit_info_edittext.setHint("请输入细分领域");
			titleTextView.setText("细分领域");
		} else if(update_type == 22){
			edit_info_edittext.setHint("请输入核心产品");
			titleTextView.setText("核心产品");
		} else if(update_type == 23){
			edit_info_edittext.setHint("请输入年营收规模");
			titleTextView.setText("年营收规模");
		} else if(update_type == 24){
			edit_info_edittext.setHint("请输入公司简介");
			titleTextView.setText("公司简介");
		} else if(update_type == 25){
			edit_info_edittext.setHint("请输入客服电话");
			titleTextView.setText("客服电话");
		}
		else if(update_type == 26){
			edit_info_edittext.setHint("请输入办公地址");
			titleTextView.setText("办公地址");
		} else if(update_type == 27){
			edit_info_edittext.setHint("请输入公司网站");
			titleTextView.setText("公司网站");
		} else if(update_type == 28){
			edit_info_edittext.setHint("请输入微信公众号");
			titleTextView.setText("微信公共号");
		} else if(update_type == 29){
			edit_info_edittext.setHint("视频简介地址");
			titleTextView.setText("视频简介地址");
		}
		// setSelection with the full length puts the cursor after the text, e.g. after the 7th
		// character of a 7-character old value.
		if(!TextUtils.isEmpty(oldStr)){
			edit_info_edittext.setText(oldStr);
			edit_info_edittext.setSelection(oldStr.length());
		}
		showSoftKeyboard();
	}

	/**
	 * 作用：初始化监听函数
	 */
	private void initLisenter() {
		// The keyboard is hidden before finish while the EditText still has a window token to pass
		// to the input manager.
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideSoftKeyboard();
						finish();
					}
				});
		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String content = edit_info_edittext.getText().toString();
						// An empty or whitespace-free empty string stops here for every type,
						// before the unchanged check or any request.
						if(TextUtils.isEmpty(content)){
							ZongLiaoApplication.showToast("输入信息不能为空!");
						} else {
							// Leaving without setResult gives the caller the default
							// RESULT_CANCELED, so it keeps its old value.
							if(content.equals(oldStr)){
								//没修改
								finish();
							}  else if (update_type == 4) {
								//想要修改 邮箱
								if(!VerificationEmail(content)){
									ZongLiaoApplication.showToast("邮箱地址不合法");
								} else {
									// The first argument is the field name sent to the server; the
									// same pattern follows for every type below.
									updatePersonInfo("email",content);
								}
							} else if (update_type == 1) {
								//想要修改 姓名
								if(content.length() > 10){
									// length() counts UTF-16 units, so a 10-character name passes
									// and an 11-character one stops here with no request.
									ZongLiaoApplication.showToast("姓名不能超过10个字符");
								} else {
									updatePersonInfo("cust_name",content);
								}
							} else if (update_type == 2){
								//修改 我的地址
								if(content.length() > 80){
									// Same rule as the name with a limit of 80: an 81-character
									// address is rejected and the screen stays open.
									ZongLiaoApplication.showToast("地址不能超过80个字符");
								} else {
									updatePersonInfo("my_address",content);
								}
							} else if (update_type == 6 ){
								//个性签名
								updatePersonInfo("signature",content);
							} else if (update_type == 7) {
								//修改 籍贯
								updatePersonInfo("place_of_origin",content);
							} else if (update_type == 13) {
								//修改 获得荣誉
								updatePersonInfo("honor",content);
							}  else if (update_type == 9) {
								//社会身份
								updatePersonInfo("social_identity",content);
							} else if (update_type == 12) {
								//个人的 特殊技能 特殊技能/ 资格
								updatePersonInfo("special_skills",content);
							} else if (update_type == 14) {
								//单位名称
								updateCompanyInfo("company_name",content);
							} else if (update_type == 15) {
								//使命
								updateCompanyInfo("mission",content);
							} else if (update_type == 16) {
								//愿景
								updateCompanyInfo("vision",content);
							} else if (update_type == 17) {
								//发展方向
								updateCompanyInfo("develop",content);
							} else if (update_type == 18) {
								//上一年度营收规模
								updateCompanyInfo("revenue_last_year",content);
							} else if (update_type == 23) {
								//年营收规模
								updateCompanyInfo("revenue_year",content);
							} else if (update_type == 19) {
								//员工人数
								updateCompanyInfo("emplyee_scale",content);
							} else if (update_type == 20) {
								//所属行业
								updateCompanyInfo("industry",content);
							} else if (update_type == 22) {
								//核心产品
								updateCompanyInfo("production",content);
							} else if (update_type == 21) {
								//细分领域
								updateCompanyInfo("field",content);
							} else if (update_type == 24) {
								//公司简介
								updateCompanyInfo("introduce",content);
							} else if (update_type == 25) {
								//客服电话
								updateCompanyInfo("service_phone",content);
							} else if (update_type == 26) {
								//办公地址
								updateCompanyInfo("address",content);
							} else if (update_type == 27) {
								//公司网站
								if(!Utils.getUrl(content)){
									// Utils.getUrl returning false keeps the screen open; only a
									// passing value is sent as "weburl".
									ZongLiaoApplication.showToast("请输入正确的地址");
								} else {
									updateCompanyInfo("weburl",content);
								}
							} else if (update_type == 28) {
								//微信公众号
								updateCompanyInfo("weixin",content);
							} else if (update_type == 29) {
								//视频简介地址
								if(!Utils.getUrl(content)){
									ZongLiaoApplication.showToast("请输入正确的地址");
								} else {
									updatePersonInfo("video",content);
								}
							} 
						}
					}
				});
	}

	/**
	 * 作用：保存后修改
	 */
	private void updatePersonInfo(String title,final String value) {
		// The loading view stays visible until myHandler receives message 0 from either callback.
		loading.setVisibility(View.VISIBLE);
		UpdatePersonInfoCommonHandle.udpatePersonInfo(title,
				value, new OnCommonCallBack() {
					@Override
					public void onSuccess(Object result) {
						// Loading is hidden first, so it disappears whatever code the server
						// returns.
						myHandler.sendEmptyMessage(0);
						UpdateInfoInvokItem.UpdateInfoInvokItemResult results = (UpdateInfoInvokItem.UpdateInfoInvokItemResult) result;
						// Only code 2000 counts as success; any other code leaves the screen open
						// with no toast and no result.
						if (results.code == 2000) {
							ZongLiaoApplication.showToast(results.message
									.dialog);
							Intent data = new Intent();
							// The app-wide config copies are updated for the name and company name
							// types so they match the saved value.
							if (update_type == 1) {
								ZongLiaoApplication.config.setUserName(value);
							} 
							else if (update_type == 14) {
								ZongLiaoApplication.config.setCompanyName(value);
							}
							// The caller reads the new text under "update_result".
							data.putExtra("update_result", value);
							setResult(Activity.RESULT_OK, data);
							hideSoftKeyboard();
							finish();
						}
					}

					@Override
					public void onFailed(String reason) {
						myHandler.sendEmptyMessage(0);
						ZongLiaoApplication.showToast(reason);
					}
				});
	}
	
	/**
	 * 作用：保存后修改
	 */
	private void updateCompanyInfo(String title,final String value) {
		loading.setVisibility(View.VISIBLE);
		// Same flow as updatePersonInfo, but the request goes through udpateCompanyInfo and the
		// result is read as the company result type.
		UpdatePersonInfoCommonHandle.udpateCompanyInfo(title,
				value, new OnCommonCallBack() {
					@Override
					public void onSuccess(Object result) {
						myHandler.sendEmptyMessage(0);
						UpdateCompanyInfoInvokItem.UpdateCompanyInfoInvokItemResult results = (UpdateCompanyInfoInvokItem.UpdateCompanyInfoInvokItemResult) result;
						// A null result is treated like a non-2000 code: loading is hidden and the
						// screen stays open.
						if (results != null && results.code == 2000) {
							ZongLiaoApplication.showToast(results.message
									.dialog);
							Intent data = new Intent();
							if (update_type == 14) {
								ZongLiaoApplication.config.setCompanyName(value);
							}
							data.putExtra("update_result", value);
							setResult(Activity.RESULT_OK, data);
							hideSoftKeyboard();
							finish();
						}
					}

					@Override
					public void onFailed(String reason) {
						myHandler.sendEmptyMessage(0);
						ZongLiaoApplication.showToast(reason);
					}
				});
	}
	
	
	

	/**
	 * Built during construction on the main thread, so its messages run there; this lets the
	 * network callbacks hide the loading view by sending message 0.
	 */
	private Handler myHandler = new Handler() {
		// 子类必须重写此方法,接受数据
		public void handleMessage(Message msg) {
			// Message 0 is the only code handled; it is the one both callbacks send.
			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}
		};
	};
	
	
	private boolean VerificationEmail(String email){  
	        Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
	        Matcher matcher = pattern.matcher(email);  
	        return matcher.matches();  
	}	
	
	
	
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed, which already begins finishing the activity; finish is
		// called again afterwards.
		hideSoftKeyboard();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Counterpart of addActivity in onCreate, so the application's activity list drops this
		// screen when it is destroyed.
		ZongLiaoApplication.mApplication.removeActivity(this);
	}

	/**
	 * 作用：显示系统键盘
	 */
	private void showSoftKeyboard() {
		// The task runs once, 100 ms later, on the Timer's own thread rather than the UI thread,
		// since initView is called from onCreate before the screen is shown.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager m = (InputMethodManager) edit_info_edittext
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				m.showSoftInput(edit_info_edittext, InputMethodManager.SHOW_FORCED);
			}
		}, 100);
	}

	/**
	 * 作用：隐藏系统键盘
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token of the EditText identifies which window's keyboard to close.
		imm.hideSoftInputFromWindow(edit_info_edittext.getWindowToken(), 0);
		try {
			// Blocks the calling thread, here the UI thread, for 20 ms before the caller goes on
			// to finish.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
