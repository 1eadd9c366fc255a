/*
 * Screen for composing a red packet in a single or group chat. It reads chat_id, chat_type and the
 * packet type from the launching intent, and keeps the total label and send button in step with
 * the amount and count fields. Sending goes through a pay-type bottom dialog, which needs the
 * wallet balance; the balance is fetched on create and fetched again on tap if it is still
 * unknown. The dialog callback compares the amount with that balance before sendRed posts the
 * request, and a successful send returns the new packet id and message to the caller through
 * setResult.
 */
package com.dalmerex.zongliao.activity.red;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetro.control.callback.OnBottomDialogListener;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.BaseActivity;
import com.dalmerex.zongliao.widget.RedChoosePayTypeBottomDialog;

import java.math.BigDecimal;

public class SendRedActivtiy extends BaseActivity {

    /* 普通红包1，拼手气红包2 */
    private int type = 1;
    private Button send_btn;
    private EditText red_total_money_et, red_count_et, red_content_et;
    private TextView total_moeny_tv, update_red_status_tv, red_total_tv, red_status_tv;
    private RelativeLayout red_count_layout;
    private LinearLayout update_red_type_layout;
    private String chat_id;
    private int chat_type = 1; // 1 单聊，2群聊
    /**
     * Wallet balance from getBalance; -1 means it has not been loaded yet, which makes the send
     * button fetch it before opening the pay dialog.
     */
    private double balance = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the application here and removed again in onDestroy, so the two calls
        // stay paired.
        ZongLiaoApplication.mApplication.addActivity(this);
        setContentView(R.layout.activity_send_red_layout);
        chat_id = getIntent().getStringExtra("chat_id");
        chat_type = getIntent().getIntExtra("chat_type", 1);
        // chat_id, chat_type and type must be read before initView, which picks the title and the
        // visible rows from them.
        type = getIntent().getIntExtra("type", 1);
        initView();
        backListener();
        initListener();

        // Prefetches the balance without opening the dialog; if this request fails, balance stays
        // -1 and the send tap fetches it again.
        getBalance(false);
    }

    private void initView() {
        loading = findViewById(R.id.loading);
        ((TextView) findViewById(R.id.title_textview)).setText("普通红包");
        if (type == 2) {
            ((TextView) findViewById(R.id.title_textview)).setText("拼手气红包");
        }
        send_btn = (Button) findViewById(R.id.send_btn);
        red_count_et = (EditText) findViewById(R.id.red_count_et);
        red_total_money_et = (EditText) findViewById(R.id.red_total_money_et);
        red_content_et = (EditText) findViewById(R.id.red_content_et);
        total_moeny_tv = (TextView) findViewById(R.id.total_moeny_tv);
        update_red_status_tv = (TextView) findViewById(R.id.update_red_status_tv);
        red_total_tv = (TextView) findViewById(R.id.red_total_tv);
        red_status_tv = (TextView) findViewById(R.id.red_status_tv);
        red_count_layout = (RelativeLayout) findViewById(R.id.red_count_layout);
        update_red_type_layout = (LinearLayout) findViewById(R.id.update_red_type_layout);

        // The button starts greyed and disabled; checkBtnStatus enables it once an amount is
        // typed.
        send_btn.setBackgroundColor(getResources().getColor(R.color.the_color_red_not_seleted));
        send_btn.setEnabled(false);
        // A single chat sends exactly one packet, so the count row and the type switch are hidden
        // and R.id.view is shown in their place.
        if (chat_type == 1) {
            red_count_layout.setVisibility(View.GONE);
            update_red_type_layout.setVisibility(View.GONE);
            findViewById(R.id.view).setVisibility(View.VISIBLE);
        } else {
            red_count_layout.setVisibility(View.VISIBLE);
            update_red_type_layout.setVisibility(View.VISIBLE);
            findViewById(R.id.view).setVisibility(View.GONE);
        }
    }

    private void initListener() {
        // The count field shares mTextWatcher, so the total label follows edits to both fields.
        red_count_et.addTextChangedListener(mTextWatcher);
        red_total_money_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Type 2, and a single chat's one packet, show the typed amount as the total; type 1
                // multiplies it by the count. Empty input resets the total to ¥0.00.
                if (!TextUtils.isEmpty(s)) {
                    if (type == 2 || chat_type == 1) {
                        total_moeny_tv.setText("¥" + s.toString());
                    } else {
                        setTotalMoney();
                    }
                } else {
                    total_moeny_tv.setText("¥0.00");
                }
                checkBtnStatus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Flips type between 1 and 2 and then relabels the form; sendRed sends whatever type holds
        // when the request is made.
        update_red_status_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    type = 2;
                } else {
                    type = 1;
                }
                updateRedStatus();
            }
        });
        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An amount that does not parse returns silently, while an empty one counts as 0
                // and goes on to the balance step.
                String total_money = red_total_money_et.getText().toString();
                double money = 0;
                if (!TextUtils.isEmpty(total_money)) {
                    try {
                        money = Double.valueOf(total_money);
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                // The limit is checked against the typed amount alone, not multiplied by the
                // count.
                if (money > 10000) {
                    ZongLiaoApplication.showToast("红包金额不能大于一万元");
                } else {
                    // -1 means the balance never arrived, so it is fetched now and its success
                    // callback opens the dialog.
                    if (balance == -1) {
                        getBalance(true);
                    } else {
                        choosePayTypeDialog();
                    }
                }
            }
        });
    }

    /**
     * Any non-empty amount turns the button red and enables it; an empty amount greys and disables
     * it whatever the count holds.
     */
    private void checkBtnStatus() {
        final String count = red_count_et.getText().toString();
        final String total_money = red_total_money_et.getText().toString();
        if (!TextUtils.isEmpty(total_money)) {
            if (type == 2 && !TextUtils.isEmpty(count)) {
                send_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_bg_red));
                send_btn.setEnabled(true);
            } else {
                send_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_bg_red));
                send_btn.setEnabled(true);
            }
        } else {
            send_btn.setBackgroundColor(getResources().getColor(R.color.the_color_red_not_seleted));
            send_btn.setEnabled(false);
        }
    }

    /**
     * Count watcher. The count changes the total only for type 1.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            if (type == 1) {
                setTotalMoney();
            }
            // Re-run on every count edit, though only the amount field decides the button's state.
            checkBtnStatus();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Type 1 labels the amount as a single packet's amount and recomputes count times amount; type
     * 2 labels it as the total and shows it unchanged.
     */
    private void updateRedStatus() {
        if (type == 1) {
            update_red_status_tv.setText("改为拼手气红包");
            red_status_tv.setText("当前为普通红包");
            red_total_tv.setText("单个金额");
            setTotalMoney();
        } else {
            update_red_status_tv.setText("改为普通红包");
            red_status_tv.setText("当前为拼手气红包");
            red_total_tv.setText("总金额");
            // With an empty amount the total label keeps its previous text.
            String total_money = red_total_money_et.getText().toString();
            if (!TextUtils.isEmpty(total_money)) {
                total_moeny_tv.setText("¥" + total_money);
            }
        }
    }

    /**
     * Computes the type 1 total as count times per-packet amount, rounded half-up to two places.
     * For example, count 3 and amount 2.5 give 7.5, shown as ¥7.5 because doubleValue drops the
     * trailing zero. An empty or non-numeric field throws and lands in the catch, which shows
     * ¥0.00.
     */
    private void setTotalMoney() {
        String count = red_count_et.getText().toString();
        String total_money = red_total_money_et.getText().toString();
        try {
            int c = Integer.valueOf(count);
            double money = Double.valueOf(total_money);
            double total = 0.00;
            // A count of zero or less leaves total at 0, so the label reads ¥0.00.
            if (c > 0) {
                total = c * money;
            }

            if (total > 0) {
                BigDecimal big = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP);
                double middle = big.doubleValue();
                total_moeny_tv.setText("¥" + middle);
            } else {
                total_moeny_tv.setText("¥0.00");
            }
        } catch (Exception e) {
            total_moeny_tv.setText("¥0.00");
        }
    }

    /**
     * Shows the loading view, then queues the send request carrying chat_id, the current type and
     * the given count, amount, pay type and message.
     */
    private void sendRed(String count, String total_money, String pay_type, final String decription) {
        loading.setVisibility(View.VISIBLE);
        GetSendRedEnvelopInvokItem item = new GetSendRedEnvelopInvokItem(chat_id, type + "", count, total_money, pay_type, decription);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(
                new HttpTextAsyncTask(item).SetRequestType(0),
                new OnHttpRequestTextListener() {

                    @Override
                    public void OnProgress(long totalbytes, long downloadbytes) {
                    }

                    @Override
                    public void OnFail(boolean bCache, String error) {
                        ZongLiaoApplication.showToast(error);
                        myHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void OnSuccess(HttpInvokeItem item, boolean bcache, String cacheFilePath) {
                        ZongLiaoApplication.mApplication.regDeviceNo();
                        myHandler.sendEmptyMessage(0);
                        GetSendRedEnvelopInvokItem run = (GetSendRedEnvelopInvokItem) item;
                        GetSendRedEnvelopInvokItem.GetSendRedEnvelopInvokItemResult result = run.getOutput();
                        if (result != null) {
                            // Only code 2000 counts as success; any other code shows the server's
                            // dialog message, and the screen stays open.
                            switch (result.code) {
                                case 2000:
                                    Intent intent = new Intent();
                                    // The caller receives the new packet id and the message text,
                                    // which is the default greeting when the field was left empty.
                                    intent.putExtra("red_envelop_id", result.red_envelop_id);
                                    intent.putExtra("decription", decription);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    break;
                                default:
                                    ZongLiaoApplication.showToast(result.message.dialog);
                                    myHandler.sendEmptyMessage(0);
                                    break;
                            }
                        }
                    }

                });
    }

    /**
     * Loads the wallet balance into the balance field; with is_pay true, the pay dialog opens once
     * it arrives. Failure and any code other than 2000 leave balance as it was.
     */
    private void getBalance(final boolean is_pay) {
        GetMyWalletInvokItem item = new GetMyWalletInvokItem();
        HttpRequestAsyncTaskQueue.getInstance().AddTask(
                new HttpTextAsyncTask(item).SetRequestType(0),
                new OnHttpRequestTextListener() {

                    @Override
                    public void OnProgress(long totalbytes, long downloadbytes) {
                    }

                    @Override
                    public void OnFail(boolean bCache, String error) {
                    }

                    @Override
                    public void OnSuccess(HttpInvokeItem item, boolean bcache, String cacheFilePath) {
                        GetMyWalletInvokItem run = (GetMyWalletInvokItem) item;
                        GetMyWalletInvokItem.GetMyWalletInvokItemResult result = run.getOutput();
                        if (result != null) {
                            switch (result.code) {
                                case 2000:

                                    // An empty balance string counts as 0, so the dialog then
                                    // reports any positive amount as more than the balance.
                                    if (!TextUtils.isEmpty(result.balance)) {
                                        balance = Double.valueOf(result.balance);
                                    } else {
                                        balance = 0;
                                    }
                                    if (is_pay) {
                                        choosePayTypeDialog();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                });

    }

    /**
     * Shows the pay-type dialog with the balance as text; its first callback checks the spend
     * against the balance and sends with pay type "0".
     */
    private void choosePayTypeDialog() {
        RedChoosePayTypeBottomDialog.showBottomDialog(this, balance + "", new OnBottomDialogListener() {
                    @Override
                    public void onClicked() {
                        String total_money = red_total_money_et.getText().toString();
                        String content = red_content_et.getText().toString();
                        // An empty message falls back to the default greeting, which is also what
                        // sendRed hands back to the caller.
                        if (TextUtils.isEmpty(content)) {
                            content = "恭喜发财，大吉大利";
                        }
                        double money = 0;
                        if (!TextUtils.isEmpty(total_money)) {
                            money = Double.valueOf(total_money);
                        }
                        // For type 1 in a group, the spend is the per-packet amount times the
                        // count, e.g. 3 packets of 5 need 15 of balance; a count that does not
                        // parse leaves the single amount.
                        if (chat_type != 1 && type == 1) {
                            try {
                                money = money * Integer.valueOf(red_count_et.getText().toString());
                            } catch (NumberFormatException e) {
                            }
                        }
                        if (money > balance) {
                            ZongLiaoApplication.showToast("余额不足，请先充值，或者选择第三方支付");
                        } else {
                            // Single chats send a count of "1", and the amount sent is the typed
                            // one, not the multiplied spend.
                            sendRed(chat_type == 1 ? "1" : red_count_et.getText().toString(), total_money, "0", content);
                        }
                    }
                }, new OnBottomDialogListener() {
                    @Override
                    public void onClicked() {
                    }
                },
                new OnBottomDialogListener() {
                    @Override
                    public void onClicked() {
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
