package com.dalmerex.zongliao.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.widget.BottomDialog;
import com.evmetro.control.callback.OnBottomDialogListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 可分享的页面：子类先用 setResources 设置分享内容，再调 showBottomDialog 选择分享给微信好友或朋友圈。
 * 微信的回应由 wxapi.WXEntryActivity 接收（IS_WX_LOGIN 为 false 时按分享处理）。
 */
public class ShareActivity extends Activity {

	private String shareTitle;
	private String shareContent;
	private String shareUrl;
	/** 本地的分享图片，做成缩略图 */
	private String sharePicPath;

	/**
	 * @param picUrl 网络图片地址（分享只用本地图片 picPath）
	 * @param id 分享对象的 id
	 */
	protected void setResources(String title, String content, String url, String picPath, String picUrl, String id) {
		shareTitle = title;
		shareContent = content;
		shareUrl = url;
		sharePicPath = picPath;
	}

	protected void showBottomDialog() {
		BottomDialog.showBottomDialog(this, "分享给微信好友", "分享到微信朋友圈", "取消", -1, new OnBottomDialogListener() {
			@Override
			public void onClicked() {
				shareToWeixin(SendMessageToWX.Req.WXSceneSession);
			}
		}, new OnBottomDialogListener() {
			@Override
			public void onClicked() {
				shareToWeixin(SendMessageToWX.Req.WXSceneTimeline);
			}
		});
	}

	private void shareToWeixin(int scene) {
		String appId = ZongLiaoApplication.mApplication.WX_APPID;
		IWXAPI api = WXAPIFactory.createWXAPI(this, appId, false);
		api.registerApp(appId);
		if (!api.isWXAppInstalled()) {
			ZongLiaoApplication.showToast("你还未安装微信客户端");
			return;
		}
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(shareUrl));
		msg.title = shareTitle;
		msg.description = shareContent;
		msg.thumbData = thumbData();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		// 微信的回应按分享处理
		ZongLiaoApplication.IS_WX_LOGIN = false;
		if (!api.sendReq(req))
			ZongLiaoApplication.showToast("分享失败");
	}

	/** 分享图片缩成 100x100 的 JPEG；没有图片时为 null */
	private byte[] thumbData() {
		if (sharePicPath == null)
			return null;
		Bitmap bitmap = BitmapFactory.decodeFile(sharePicPath);
		if (bitmap == null)
			return null;
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}
}
