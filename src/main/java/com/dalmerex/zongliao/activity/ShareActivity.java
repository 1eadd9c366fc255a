/*
 * Lets a screen share one item in three ways from a bottom dialog: as a web page link to a WeChat
 * chat, as a link on the WeChat timeline, or as a category 32 message forwarded to a tribe picked
 * on the next screen. The subclass must call setResources before showBottomDialog, because every
 * path reads only the fields it fills and would otherwise send nulls. The two WeChat paths build a
 * fresh API object on each click, so no WeChat state is kept between shares.
 */
package com.dalmerex.zongliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.movement.ShareMovementChooseTribalActivity;
import com.dalmerex.zongliao.widget.BottomDialog;
import com.evmetro.control.callback.OnBottomDialogListener;
import com.evmetro.control.protocol.QyxMsg;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 可分享的页面：子类先用 setResources 设置分享内容，再调 showBottomDialog 选择分享给微信好友、朋友圈或部落群聊。
 * 微信的回应由 wxapi.WXEntryActivity 接收（IS_WX_LOGIN 为 false 时按分享处理）。
 */
public class ShareActivity extends Activity {

	/**
	 * Kept between setResources and the dialog click. Each share path reads a different subset of
	 * these fields.
	 */
	private String shareTitle;
	private String shareContent;
	private String shareUrl;
	/** 本地的分享图片，做成缩略图 */
	private String sharePicPath;
	private String sharePicUrl;
	private String shareId;

	/**
	 * @param picUrl 网络图片地址（微信分享只用本地图片 picPath；部落群聊的活动消息用它）
	 * @param id 分享对象（活动）的 id
	 */
	protected void setResources(String title, String content, String url, String picPath, String picUrl, String id) {
		shareTitle = title;
		shareContent = content;
		shareUrl = url;
		sharePicPath = picPath;
		sharePicUrl = picUrl;
		shareId = id;
	}

	/**
	 * The three listeners map, in order, to the chat scene, the timeline scene and the tribe
	 * forward. The cancel label gets no listener here.
	 */
	protected void showBottomDialog() {
		BottomDialog.showBottomDialog(this, "分享给微信好友", "分享到微信朋友圈", "分享到部落", "取消", new OnBottomDialogListener() {
			@Override
			public void onClicked() {
				shareToWeixin(SendMessageToWX.Req.WXSceneSession);
			}
		}, new OnBottomDialogListener() {
			@Override
			public void onClicked() {
				shareToWeixin(SendMessageToWX.Req.WXSceneTimeline);
			}
		}, new OnBottomDialogListener() {
			@Override
			public void onClicked() {
				shareToTribe();
			}
		});
	}

	/** 活动消息（category 32：file_name 标题，file_size 内容，file_path 图片，video 活动 id）经选择部落发到其群聊 */
	private void shareToTribe() {
		QyxMsg msg = new QyxMsg();
		msg.category = "32";
		msg.content = shareTitle;
		msg.file_name = shareTitle;
		msg.file_size = shareContent;
		msg.file_path = sharePicUrl;
		msg.video = shareId;
		// Nothing is sent from here. The message is handed to ShareMovementChooseTribalActivity in
		// the extra forwardMsg.
		Intent intent = new Intent(this, ShareMovementChooseTribalActivity.class);
		intent.putExtra("forwardMsg", msg);
		startActivity(intent);
	}

	private void shareToWeixin(int scene) {
		String appId = ZongLiaoApplication.mApplication.WX_APPID;
		IWXAPI api = WXAPIFactory.createWXAPI(this, appId, false);
		api.registerApp(appId);
		// Checked before building the message, so a device without the client gets a toast and no
		// request is made.
		if (!api.isWXAppInstalled()) {
			ZongLiaoApplication.showToast("你还未安装微信客户端");
			return;
		}
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(shareUrl));
		msg.title = shareTitle;
		msg.description = shareContent;
		msg.thumbData = thumbData();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The tag is "webpage" followed by the current millisecond count, so each request gets its
		// own transaction value.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		// 微信的回应按分享处理
		ZongLiaoApplication.IS_WX_LOGIN = false;
		// A false return means the request was not handed over. True only means it was passed on,
		// not that the share completed.
		if (!api.sendReq(req))
			ZongLiaoApplication.showToast("分享失败");
	}

	/** 分享图片缩成 100x100 的 JPEG；没有图片时为 null */
	private byte[] thumbData() {
		// A missing path, or a file that does not decode, yields null, and the link is then shared
		// with no thumbnail.
		if (sharePicPath == null)
			return null;
		Bitmap bitmap = BitmapFactory.decodeFile(sharePicPath);
		if (bitmap == null)
			return null;
		// Scaled to exactly 100x100 whatever the aspect ratio. For example, a 400x200 picture
		// shrinks four times in width and twice in height.
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}
}
