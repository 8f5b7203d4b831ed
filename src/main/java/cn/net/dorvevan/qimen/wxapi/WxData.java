/*
 * Holds the WeChat app id that WeixinApi uses for registration and payment, plus authorization
 * settings.
 */
package cn.net.dorvevan.qimen.wxapi;

public class WxData {
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String SCOPE = "snsapi_userinfo";
    public static final String STATE = "wechat_sdk_demo_test_star";
}
