/*
 * Receives the results WeChat sends back through this activity's launching intent, both for a
 * sign-in and for a share. onCreate creates the IWXAPI handle and both onCreate and onNewIntent
 * hand their intent to it, which dispatches the result to onResp. A granted sign-in starts a chain
 * of HTTP requests, each queued from the previous one's success callback: exchange the code for a
 * token, check the token (refreshing it if the check fails), fetch the user's WeChat info, then
 * bind it to the current customer id. Share results only show a toast. The static IS_WX_LOGIN flag
 * is cleared whenever a request in the chain fails.
 */
package com.dalmerex.zongliao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.PushServiceConn;
import com.dalmerex.zongliao.activity.TabMenuActivity;
import com.dalmerex.zongliao.activity.login.LoginActivity;
import com.dalmerex.zongliao.invokeitems.wxlogininvokeitem.AuthWeixinAccessTokenInvokeItem;
import com.dalmerex.zongliao.invokeitems.wxlogininvokeitem.BindWeixinInvokeItem;
import com.dalmerex.zongliao.invokeitems.wxlogininvokeitem.GetWeixinAccessTokenInvokeItem;
import com.dalmerex.zongliao.invokeitems.wxlogininvokeitem.GetWeixinUserInfoInvokeItem;
import com.dalmerex.zongliao.invokeitems.wxlogininvokeitem.RefreshWeixinAccessTokenInvokeItem;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives WeChat SDK callbacks for both authorization login and sharing.
 * The response's type (SendAuth or a share) decides which flow it belongs to.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created once in onCreate and reused by onNewIntent, so every later intent goes through the
     * same handle and the same event handler.
     */
    private IWXAPI api;
    /**
     * Progress view from empty_layout, shown while the sign-in requests run.
     */
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout and the loading view are set up before handleIntent, so loading is already
        // assigned whenever onResp uses it.
        setContentView(R.layout.empty_layout);
        loading = findViewById(R.id.loading);
        api = WXAPIFactory.createWXAPI(this, ZongLiaoApplication.mApplication.WX_APPID, false);
        api.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // setIntent makes getIntent() return the newest intent; handleIntent then dispatches it to
        // onResp just as onCreate does for the first one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests started by WeChat are ignored; only responses to this app's own requests are
     * handled.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp bResp) {

        // A sign-in that WeChat did not grant (cancelled, denied) goes back to the login screen,
        // which closed when the request was sent.
        if (bResp instanceof SendAuth.Resp && bResp.errCode != BaseResp.ErrCode.ERR_OK) {
            ZongLiaoApplication.IS_WX_LOGIN = false;
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // A sign-in response reaching this switch always has ERR_OK, since every other sign-in
        // code returned above, so the cancel and denied cases here only apply to shares. Codes not
        // listed show no toast and go straight to finish.
        switch (bResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (bResp instanceof SendAuth.Resp) {
                    // The response answers a SendAuth request (a share's never does). The code is
                    // exchanged for an access token in the chain below.
                    String code = ((SendAuth.Resp) bResp).code;
                    loading.setVisibility(View.VISIBLE);
                    getWeixinAccessToken(code);
                } else {
                    ZongLiaoApplication.showToast("分享成功");
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ZongLiaoApplication.showToast("取消分享");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ZongLiaoApplication.showToast("分享失败");
                break;
        }
        // finish runs for every response that gets this far, including a granted sign-in; the
        // queued requests report back through their own listeners.
        finish();
    }


    /**
     * First step of the sign-in chain: trades the authorization code for an access token and
     * openid. Only a non-null result carrying a token with errcode 0 moves on to the check;
     * otherwise no further request is queued.
     */
    private void getWeixinAccessToken(String code) {

        GetWeixinAccessTokenInvokeItem item = new GetWeixinAccessTokenInvokeItem(code);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean bCache, String sError) {

                loading.setVisibility(View.GONE);
                ZongLiaoApplication.IS_WX_LOGIN = false;
                finish();
            }

            @Override
            public void OnSuccess(HttpInvokeItem invokeItem, boolean bNoUpdate, String sCacheFilePath) {

                loading.setVisibility(View.GONE);
                GetWeixinAccessTokenInvokeItem.GetWeixinAccessTokenResult result = ((GetWeixinAccessTokenInvokeItem)invokeItem).getOutput();
                if (result != null && result.accessToken != null && result.accessToken.errcode == 0) {
                    // The token info is stored app-wide before the check below, whatever the
                    // check's result.
                    ZongLiaoApplication.setAccessTokenInfo(result.accessToken);
                    authWeinxinAccessToken(result.accessToken.access_token, result.accessToken.openid);
                }
            }

            @Override
            public void OnProgress(long lTotalBytes, long lDownloadedBytes) {
            }
        });
    }

    /**
     * Second step: asks the server whether the token is valid. message 0 together with errmsg "ok"
     * continues with this same token and openid; any other answer tries a refresh using the
     * refresh token kept by ZongLiaoApplication.
     */
    private void authWeinxinAccessToken(String access_token, String openId) {

        AuthWeixinAccessTokenInvokeItem item = new AuthWeixinAccessTokenInvokeItem(access_token, openId);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean bCache, String sError) {

                loading.setVisibility(View.VISIBLE);
                ZongLiaoApplication.IS_WX_LOGIN = false;
                finish();
            }

            @Override
            public void OnSuccess(HttpInvokeItem invokeItem, boolean bNoUpdate, String sCacheFilePath) {

                AuthWeixinAccessTokenInvokeItem.AuthWeixinAccessTokenResult result = ((AuthWeixinAccessTokenInvokeItem) invokeItem).getOutPut();
                if (result.message == 0 && "ok".equals(result.errmsg)) {
                    getWeixinUserInfo(access_token, openId);
                } else {
                    refreshAccessToken(ZongLiaoApplication.getWeixinRefreshToken());
                }
            }

            @Override
            public void OnProgress(long lTotalBytes, long lDownloadedBytes) {
            }
        });
    }

    /**
     * Runs only when the check in authWeinxinAccessToken fails. A refreshed token with errcode 0
     * replaces the stored token info and goes straight to the user-info request, without being
     * checked again.
     */
    private void refreshAccessToken(String refresh_token) {

        RefreshWeixinAccessTokenInvokeItem item = new RefreshWeixinAccessTokenInvokeItem(refresh_token);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean bCache, String sError) {

                loading.setVisibility(View.VISIBLE);
                ZongLiaoApplication.IS_WX_LOGIN = false;
                finish();
            }

            @Override
            public void OnSuccess(HttpInvokeItem invokeItem, boolean bNoUpdate, String sCacheFilePath) {

                RefreshWeixinAccessTokenInvokeItem.RefreshWeixinAccessTokenResult result = ((RefreshWeixinAccessTokenInvokeItem) invokeItem).getOutPut();
                if (result != null && result.accessToken != null && result.accessToken.errcode == 0) {
                    ZongLiaoApplication.setAccessTokenInfo(result.accessToken);
                    getWeixinUserInfo(result.accessToken.access_token, result.accessToken.openid);
                }
            }

            @Override
            public void OnProgress(long lTotalBytes, long lDownloadedBytes) {
            }
        });
    }

    /**
     * Fetches the WeChat user's profile with the current token and openid. With errcode 0, the
     * weiMsg from the result and the current customer id from ZongLiaoApplication are sent on to
     * the bind step; any other result queues nothing more.
     */
    private void getWeixinUserInfo(String accessToken, String openId) {

        GetWeixinUserInfoInvokeItem item = new GetWeixinUserInfoInvokeItem(accessToken, openId);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean bCache, String sError) {

                loading.setVisibility(View.VISIBLE);
                ZongLiaoApplication.IS_WX_LOGIN = false;
                finish();
            }

            @Override
            public void OnSuccess(HttpInvokeItem invokeItem, boolean bNoUpdate, String sCacheFilePath) {

                GetWeixinUserInfoInvokeItem.GetWeixinUserInfoResult result = ((GetWeixinUserInfoInvokeItem) invokeItem).getOutPut();
                if (result != null && result.errcode == 0) {
                    bindWeChat(result.weiMsg, ZongLiaoApplication.getCustId());
                }
            }

            @Override
            public void OnProgress(long lTotalBytes, long lDownloadedBytes) {
            }
        });
    }

    /**
     * Last step: sends the WeChat profile data and the customer id to the server to link the two
     * accounts.
     */
    private void bindWeChat(String weiMsg, String userid) {

        BindWeixinInvokeItem item = new BindWeixinInvokeItem(weiMsg, userid);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean bCache, String sError) {

                loading.setVisibility(View.VISIBLE);
                ZongLiaoApplication.IS_WX_LOGIN = false;
                finish();
            }

            @Override
            public void OnSuccess(HttpInvokeItem invokeItem, boolean bNoUpdate, String sCacheFilePath) {

                BindWeixinInvokeItem.BindWeixinResult result = ((BindWeixinInvokeItem) invokeItem).getOutPut();
                // Any non-null result finishes the login, even when message is not 1. Only message
                // 1 with a user present updates the stored name and avatar and, as a phone login
                // does, starts the push connection and opens the tab menu.
                if (result != null) {
                    if (result.message == 1 && result.user != null) {
                        ZongLiaoApplication.config.setUserName(result.user.cust_name);
                        ZongLiaoApplication.config.setUserAvatar(result.user.avatar_normal);
                        // The session's account name (MainActivity resumes only with one): a
                        // WeChat user without an earlier phone login has no number, so the name.
                        if (android.text.TextUtils.isEmpty(ZongLiaoApplication.getUserName()))
                            ZongLiaoApplication.setUserName(result.user.cust_name);
                        // The push connection is started before the tab menu opens, matching the
                        // phone sign-in path.
                        PushServiceConn.getInstance(WXEntryActivity.this).startConn();
                        startActivity(new Intent(WXEntryActivity.this, TabMenuActivity.class));
                    }
                    ZongLiaoApplication.setIsLogoutConfig(false);
                    ZongLiaoApplication.IS_WX_LOGIN = false;
                }
            }

            @Override
            public void OnProgress(long lTotalBytes, long lDownloadedBytes) {
            }
        });
    }

    /**
     * Only delegates; no request is cancelled here, so queued callbacks can still arrive after the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
