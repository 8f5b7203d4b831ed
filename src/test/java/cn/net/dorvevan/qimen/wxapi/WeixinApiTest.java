/*
 * Robolectric tests that run WeixinApi against the package and provider set up by
 * WeChatStub.install. They check what it sends out: the next started activity with its extras, the
 * app's broadcasts, or the paths and arguments the stub provider recorded. The stub is installed
 * before WeixinApi is built, except where the missing package is under test. sent and decode are
 * the shared checks.
 */
package cn.net.dorvevan.qimen.wxapi;

import static android.graphics.Bitmap.Config.ARGB_8888;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeixinApiTest {

    private static final String ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
    /**
     * Extra key for the scene; the shares below expect 0 or 1 there.
     */
    private static final String SCENE = "_wxapi_sendmessagetowx_req_scene";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the next started activity, so checks must follow the sends in order. The varargs are
     * read as key, expected value pairs, so sent(ENTRY, SCENE, 0) checks one extra against an
     * Integer 0.
     */
    private Bundle sent(String activity, Object... extras) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity, intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], intent.getExtras().get((String) extras[i]));
        }
        return intent.getExtras();
    }

    /**
     * Compares the size as a "WxH" string such as "200x200", then returns the bitmap for pixel
     * checks.
     */
    private static Bitmap decode(byte[] data, String size) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(size, bitmap.getWidth() + "x" + bitmap.getHeight());
        return bitmap;
    }

    @Test
    public void constructorToastsWithoutWeChatAndRegistersWithIt() throws Exception {
        // With no package, construction shows the not-installed toast. After install the count
        // stays at 1, so no second toast, and the first broadcast is the register request.
        new WeixinApi(app);
        assertEquals("微信尚未安装，请先安装微信", ShadowToast.getTextOfLatestToast());
        WeChatStub.install(0);
        new WeixinApi(app);
        assertEquals(1, ShadowToast.shownToastCount());
        Intent register = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", register.getAction());
        assertEquals("weixin://registerapp?appid=" + WxData.WEIXIN_APP_ID, register.getStringExtra("_mmessage_content"));
    }

    @Test
    public void shareMinigrameSendsCardWithCentredSquareThumbnail() throws Exception {
        WeChatStub.install(0);
        // A red 400x200 bitmap with a green 200x200 block at x 100 to 299 is all green only in its
        // centred square. Green at thumbnail columns 0 and 199 rules out a crop from the left
        // edge.
        Bitmap bitmap = Bitmap.createBitmap(400, 200, ARGB_8888);
        bitmap.eraseColor(Color.RED);
        int[] green = new int[200 * 200];
        Arrays.fill(green, Color.GREEN);
        bitmap.setPixels(green, 0, 200, 100, 0, 200, 200);
        new WeixinApi(app).shareMinigrame("title", "desc", "https://a.cn/p?x=1&y=2", bitmap, "gh_1");
        String url = Uri.encode("https://a.cn/p?x=1&y=2");
        Bundle extras = sent(ENTRY, "_wxobject_title", "title", "_wxobject_description", "desc", SCENE, 0,
                "_wxminiprogram_webpageurl", "https://a.cn/p?x=1&y=2");
        // Prefix and suffix checks allow for anything added around the id and the encoded link.
        assertTrue(extras.getString("_wxminiprogram_username").startsWith("gh_1"));
        assertTrue(extras.getString("_wxminiprogram_path").endsWith("?url=" + url));
        Bitmap thumb = decode(extras.getByteArray("_wxobject_thumbdata"), "200x200");
        assertEquals(255, Color.green(thumb.getPixel(0, 100)), 5);
        assertEquals(255, Color.green(thumb.getPixel(199, 100)), 5);
    }

    @Test
    public void shareWebSendsPageToChatOrTimeline() throws Exception {
        WeChatStub.install(0);
        WeixinApi api = new WeixinApi(app);
        Bitmap bitmap = Bitmap.createBitmap(800, 600, ARGB_8888);
        // 800x600 gives a 300x300 thumbnail; a first argument of 1 expects scene 0, and 0 expects
        // scene 1.
        api.shareWeb(1, "title", "desc", "https://a.cn/p?x=1", bitmap);
        Bundle extras = sent(ENTRY, SCENE, 0, "_wxwebpageobject_webpageUrl", "https://a.cn/p?x=1");
        decode(extras.getByteArray("_wxobject_thumbdata"), "300x300");
        api.shareWeb(0, "title", "desc", "https://a.cn/p?x=1", bitmap);
        sent(ENTRY, SCENE, 1);
    }

    @Test
    public void shareTextAndPictureSendTheirContent() throws Exception {
        WeChatStub.install(0);
        WeixinApi api = new WeixinApi(app);
        // The text goes out as both text and description; the picture keeps its full 400x200.
        api.shareText("hello");
        sent(ENTRY, "_wxtextobject_text", "hello", "_wxobject_description", "hello");
        api.sharePicture(Bitmap.createBitmap(400, 200, ARGB_8888), 0);
        decode(sent(ENTRY, SCENE, 1).getByteArray("_wximageobject_imageData"), "400x200");
    }

    @Test
    public void seriveOpensChatOnlyAboveItsVersion() throws Exception {
        // 671090490 records no query and 671090491 does; each install builds a fresh provider with
        // its own list.
        WeChatStub old = WeChatStub.install(671090490);
        new WeixinApi(app).serive("kf1");
        assertTrue(old.queries.isEmpty());
        WeChatStub wx = WeChatStub.install(671090491);
        new WeixinApi(app).serive("kf1");
        assertEquals(Arrays.asList("/openCustomerServiceChat", WxData.WEIXIN_APP_ID, "YOUR_CORP_ID",
                "https://work.weixin.qq.com/kfid/kf1"), wx.queries.get(0));
    }

    @Test
    public void launchMiniAsksForRelease() throws Exception {
        WeChatStub wx = WeChatStub.install(0);
        new WeixinApi(app).launchMini("gh_1", "/pages/a");
        // Only the first five arguments are checked.
        assertEquals(Arrays.asList("/launchWXMiniprogram", WxData.WEIXIN_APP_ID, "gh_1", "/pages/a", "0"),
                wx.queries.get(0).subList(0, 5));
    }

    @Test
    public void payPassesServerValuesToPayEntry() throws Exception {
        WeChatStub.install(0);
        // Server values pass through unchanged, the app id and a fixed package value are added,
        // and the target is the PAY_ENTRY from the stub's meta-data.
        new WeixinApi(app).pay("prepay", "partner", "nonce", "123", "sign");
        sent(WeChatStub.PAY_ENTRY, "_wxapi_payreq_prepayid", "prepay", "_wxapi_payreq_partnerid", "partner",
                "_wxapi_payreq_noncestr", "nonce", "_wxapi_payreq_timestamp", "123", "_wxapi_payreq_sign", "sign",
                "_wxapi_payreq_appid", WxData.WEIXIN_APP_ID, "_wxapi_payreq_packagevalue", "Sign=WXPay");
    }
}
