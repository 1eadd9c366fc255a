/*
 * Lets the user report another user by picking one of five categories and typing a reason. The
 * target id comes from the "to_cust_id" intent extra. Tapping a category row goes through onClick
 * to updateSelectedType, which stores spam_type_id and moves the selected icon. The title-right
 * button requires non-empty text and calls reportContact, which refuses to send while spam_type_id
 * is still 0. Otherwise it shows loading and calls ContactsHandle.reportFriends. Both callbacks
 * hide loading through myHandler. Only result code 2000 shows the server's text, hides the
 * keyboard and closes the screen. The keyboard is requested 100 ms after creation.
 */
package com.dalmerex.zongliao.activity.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetro.control.callback.OnCommonCallBack;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.invokeitems.contacts.ReportFriendsInvokItem;

import java.util.Timer;
import java.util.TimerTask;

public class ReportContactsActivity extends Activity implements View.OnClickListener {

    private RelativeLayout eroticism_layout, ad_layout, falseMessage_layout, harassMessage_layout, edit_layout, others_layout;
    private ImageView others_iv, eroticism_iv, ad_iv, falseMessage_iv, harassMessage_iv;
    private boolean is_eroticism_selected, is_ad_selected, is_swindle_selected, is_tort_selected, is_others_selected;
    private EditText editText;
    /**
     * Overwritten in onCreate by the intent extra, which is null when the extra is absent.
     */
    private String to_cust_id = "";
    private View loading;
    private int spam_type_id = 0;// 0未操作类型，1骚扰信息，2情色，3虚假信息，4广告，5其它

    /**
     * Built with the activity, so it runs on the main thread. Report callbacks send what 0 here to
     * hide the loading view.
     */
    private Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (loading != null)
                        loading.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZongLiaoApplication.mApplication.addActivity(this);
        setContentView(R.layout.activity_report_contacts_layout);
        to_cust_id = getIntent().getStringExtra("to_cust_id");
        initView();
        initListener();
        // Must follow initView, because the delayed task reads editText.
        showSoftKeyboard();
    }

    private void initView() {

        loading = findViewById(R.id.loading);
        eroticism_iv = (ImageView) findViewById(R.id.eroticism_iv);
        ad_iv = (ImageView) findViewById(R.id.ad_iv);
        harassMessage_iv = (ImageView) findViewById(R.id.harass_message_iv);
        falseMessage_iv = (ImageView) findViewById(R.id.false_message_iv);
        others_iv = (ImageView) findViewById(R.id.others_iv);
        eroticism_layout = (RelativeLayout) findViewById(R.id.eroticism_layout);
        ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
        falseMessage_layout = (RelativeLayout) findViewById(R.id.false_message_layout);
        harassMessage_layout = (RelativeLayout) findViewById(R.id.harass_message_layout);
        edit_layout = (RelativeLayout) findViewById(R.id.edit_layout);
        others_layout = (RelativeLayout) findViewById(R.id.others_layout);

        editText = (EditText) findViewById(R.id.editText);
        ((TextView) findViewById(R.id.title_right_tv)).setText("提交");

        ((TextView) findViewById(R.id.title_textview)).setText("举报");
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);

    }

    private void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                finish();
            }
        });

        // Checks the text first and then, inside reportContact, the category. With both missing,
        // the user sees only the prompt for text.
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String content = editText.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    reportContact(content, to_cust_id);
                } else {
                    ZongLiaoApplication.showToast("请输入举报内容");
                }

            }
        });

        // The five category rows share the activity as their listener; onClick maps each row id to
        // a category number.
        eroticism_layout.setOnClickListener(this);
        ad_layout.setOnClickListener(this);
        harassMessage_layout.setOnClickListener(this);
        falseMessage_layout.setOnClickListener(this);
        others_layout.setOnClickListener(this);
    }

    private void reportContact(String content, String to_cust_id) {
        if (spam_type_id == 0) {
            ZongLiaoApplication.showToast("请选择举报类型!");
        } else {
            loading.setVisibility(View.VISIBLE);
            // Sends the text, the target id and the chosen category number. The result object is
            // cast to ReportFriendsInvokItemResult below.
            ContactsHandle.reportFriends(content, to_cust_id, spam_type_id, new OnCommonCallBack() {

                @Override
                public void onSuccess(Object result) {
                    // Loading is hidden before the code is checked, so it also disappears when the
                    // server rejects the report.
                    myHandler.sendEmptyMessage(0);
                    ReportFriendsInvokItem.ReportFriendsInvokItemResult results = (ReportFriendsInvokItem.ReportFriendsInvokItemResult) result;
                    // Any code other than 2000 leaves the screen open with the typed text and
                    // shows no message.
                    if (results.code == 2000) {
                        ZongLiaoApplication.showToast(results.message.dialog);
                        hideSoftKeyboard();
                        finish();
                    }

                }

                @Override
                public void onFailed(String reason) {
                    // A failed call only hides loading; the user sees no toast and can submit
                    // again.
                    myHandler.sendEmptyMessage(0);

                }
            });
        }

    }

    /**
     * Requests the keyboard from a Timer thread 100 ms later rather than immediately within
     * onCreate; each call starts a new Timer.
     */
    private void showSoftKeyboard() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            public void run() {
                InputMethodManager m = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                m.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, 100);

    }

    @Override
    public void onClick(View v) {

        // Maps the row ids to the category numbers: harass 1, eroticism 2, false message 3, ad 4,
        // others 5. For example, tapping ad_layout calls updateSelectedType(4).
        switch (v.getId()) {
            case R.id.title_right_layout:
                String content = editText.getText().toString();
                if (is_eroticism_selected || is_ad_selected || is_swindle_selected || is_tort_selected || is_others_selected) {
                    if (TextUtils.isEmpty(content)) {
                        ZongLiaoApplication.showToast(getResources().getString(R.string.the_content_not_null));
                        return;
                    }
                } else {
                    ZongLiaoApplication.showToast(getResources().getString(R.string.the_type_not_null));
                    return;
                }
            case R.id.harass_message_layout:
                updateSelectedType(1);
                break;
            case R.id.eroticism_layout:
                updateSelectedType(2);
                break;
            case R.id.false_message_layout:
                updateSelectedType(3);
                break;
            case R.id.ad_layout:
                updateSelectedType(4);
                break;
            case R.id.others_layout:
                updateSelectedType(5);
                break;

            default:
                break;
        }
    }

    /**
     * Stores the index and gives exactly one of the five icons the selected image, leaving the
     * other four unselected. For example, index 3 marks only falseMessage_iv. An index outside 1
     * to 5 changes spam_type_id but no icon.
     */
    private void updateSelectedType(int index) {
        spam_type_id = index;
        if (index == 1) {
            harassMessage_iv.setImageResource(R.drawable.selected_user);
            eroticism_iv.setImageResource(R.drawable.not_selected_user);
            falseMessage_iv.setImageResource(R.drawable.not_selected_user);
            ad_iv.setImageResource(R.drawable.not_selected_user);
            others_iv.setImageResource(R.drawable.not_selected_user);
        } else if (index == 2) {
            harassMessage_iv.setImageResource(R.drawable.not_selected_user);
            eroticism_iv.setImageResource(R.drawable.selected_user);
            falseMessage_iv.setImageResource(R.drawable.not_selected_user);
            ad_iv.setImageResource(R.drawable.not_selected_user);
            others_iv.setImageResource(R.drawable.not_selected_user);
        } else if (index == 3) {
            harassMessage_iv.setImageResource(R.drawable.not_selected_user);
            eroticism_iv.setImageResource(R.drawable.not_selected_user);
            falseMessage_iv.setImageResource(R.drawable.selected_user);
            ad_iv.setImageResource(R.drawable.not_selected_user);
            others_iv.setImageResource(R.drawable.not_selected_user);
        } else if (index == 4) {
            harassMessage_iv.setImageResource(R.drawable.not_selected_user);
            eroticism_iv.setImageResource(R.drawable.not_selected_user);
            falseMessage_iv.setImageResource(R.drawable.not_selected_user);
            ad_iv.setImageResource(R.drawable.selected_user);
            others_iv.setImageResource(R.drawable.not_selected_user);
        } else if (index == 5) {
            harassMessage_iv.setImageResource(R.drawable.not_selected_user);
            eroticism_iv.setImageResource(R.drawable.not_selected_user);
            falseMessage_iv.setImageResource(R.drawable.not_selected_user);
            ad_iv.setImageResource(R.drawable.not_selected_user);
            others_iv.setImageResource(R.drawable.selected_user);
        }
    }

    /**
     * Hides the keyboard using the window token of editText, then blocks the calling thread for 20
     * ms before returning.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, which already starts finishing the activity.
        hideSoftKeyboard();
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this instance from the application's activity list, pairing with the addActivity
        // call in onCreate.
        ZongLiaoApplication.mApplication.removeActivity(this);
    }
}
