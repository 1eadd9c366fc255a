/*
 * Holds two shared constant strings: a partner identifier and a seller account.
 */
package com.dalmerex.activity.alipay;

public final class Keys {

    // 合作者身份ID
    public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";

    // 商户收款账号
    public static final String DEFAULT_SELLER = "seller@shop.example";

}
