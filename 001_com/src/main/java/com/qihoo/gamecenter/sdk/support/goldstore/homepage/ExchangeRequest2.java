package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

/**
 * 要兑换的商品
 *
 * <p>type "real" is a real-world item, which needs a delivery address before the exchange.</p>
 */
public class ExchangeRequest2 {

    public String giftId;

    public String name;

    public String type;

    /** 图标url */
    public String icon;

    public static ExchangeRequest2 create(String giftId, String name, String type) {
        return create(giftId, name, type, null);
    }

    public static ExchangeRequest2 create(String giftId, String name, String type, String icon) {
        ExchangeRequest2 request = new ExchangeRequest2();
        request.giftId = giftId;
        request.name = name;
        request.type = type;
        request.icon = icon;
        return request;
    }
}
