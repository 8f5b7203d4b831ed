/*
 * Wraps the WeChat open SDK so the app can share content, open a mini program or customer-service
 * chat, and start a payment. The constructor creates the IWXAPI handle and registers the app id
 * from WxData. Every other method fills one SDK request object from its arguments and passes it to
 * api.sendReq. An instance must be built before any of those calls, and each new instance replaces
 * the shared static context.
 */
package cn.net.dorvevan.qimen.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.net.dorvevan.qimen.ImageUtils;
import cn.net.dorvevan.qimen.MyToast;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeixinApi {

    private String TAG = "Redstar";
    private IWXAPI api;
    /**
     * Holds the application context rather than the caller's, so keeping it in a static field does
     * not keep an Activity alive; it is shared by all instances.
     */
    public static Context context;


    /**
     * A missing WeChat app only produces a toast: the app is still registered and the object stays
     * usable, so later calls still reach sendReq.
     */
    public WeixinApi(Context context1) {
        context = context1.getApplicationContext();
        api = WXAPIFactory.createWXAPI(context1, WxData.WEIXIN_APP_ID, true);
        api.registerApp(WxData.WEIXIN_APP_ID);
        if (!api.isWXAppInstalled()) {
            MyToast.showToast(context, "微信尚未安装，请先安装微信");
        }
    }

    /**
     * Sends a mini program card to a chat session. uid names the mini program, and url serves both
     * as the fallback web link and, encoded, as the url parameter of the page path. The thumbnail
     * is cropped by ImageUtils and compressed as JPEG at quality 70.
     */
    public void shareMinigrame(String title, String content, String url, Bitmap bitmap, String uid) {
        // Encoded for the mini program path, so the URL's own "?" and "&" stay inside its
        // single url parameter; the fallback web link stays a plain address.
        String encodeUrl = Uri.encode(url);
        bitmap = ImageUtils.cropBitmap(bitmap);
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = url;
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramObj.userName = uid;
        miniProgramObj.path = "/pages/show/index?url=" + encodeUrl;
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;
        msg.description = content;
        //图片太大了，需要压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        msg.thumbData = baos.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * shareType 1 posts to a chat session, and any other value, such as 0 or 2, posts to the
     * timeline. The thumbnail is cropped, scaled with 300 and compressed at quality 50, which is
     * lower than the mini program card's 70.
     */
    public void shareWeb(int shareType,String title, String content, String url, Bitmap bitmap) {
        bitmap=ImageUtils.cropBitmap(bitmap);
        bitmap=ImageUtils.scaleBitmap(bitmap,300);
        WXWebpageObject webpageObj = new WXWebpageObject();
        webpageObj.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpageObj);
        msg.title = title;
        msg.description = content;
        //图片太大了，需要压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        msg.thumbData = baos.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = shareType==1? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * The same text fills both the text object and the message description, and no thumbnail is
     * attached.
     */
    public void shareText(String text) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Sends the whole bitmap as the image itself, neither cropped nor scaled, at JPEG quality 70
     * and with no separate thumbnail. shareType follows the same rule as shareWeb: 1 or any other
     * value.
     */
    public void sharePicture(Bitmap bitmap,int shareType) {
        WXImageObject imgObj = new WXImageObject ();
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        imgObj.imageData=baos.toByteArray();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = shareType==1? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * When the installed WeChat is not new enough, the method returns without any message. The
     * chat address is the fixed base followed by kfId.
     */
    public void serive(String kfId){
        // only WeChat versions above this SDK level support customer service chat
        if (api.getWXAppSupportAPI()> Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT){
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID";
            req.url = "https://work.weixin.qq.com/kfid/"+kfId;
            api.sendReq(req);
        }

    }

    /**
     * Always opens the release build of the mini program named by userName, at the given page
     * path.
     */
    public void launchMini(String userName,String path){
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    /**
     * The arguments come from an order created elsewhere, and the app id comes from WxData.
     * packageValue is the fixed value the WeChat pay API expects for app payments, so sign must
     * cover these same values.
     */
    public void pay(String prepayid,String partnerid,String noncestr,String timestamp,String sign){
        PayReq request = new PayReq();
        request.appId = WxData.WEIXIN_APP_ID;
        request.prepayId = prepayid;
        request.partnerId = partnerid;
        request.nonceStr = noncestr;
        request.packageValue = "Sign=WXPay";
        request.timeStamp = timestamp;
        request.sign = sign;
        api.sendReq(request);
    }



}
