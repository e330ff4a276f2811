package com.welleno.weicharity.simcpux;

/**
 * 微信常量类(配置公众号信息)
 *
 */
public class WXConstants {
    /**商户密钥*/
    public static final String API_KEY = "YOUR_WECHAT_API_KEY";
    /**公众号APPID*/
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**商户号*/
    public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";
}
