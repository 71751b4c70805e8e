package com.zentero.qcoinpay.json.models;

/**
 * 支付页面的订单凭证：服务器下发的订单令牌与签名密钥（前 16 位为 AES 密钥，其余为 IV）
 */
public class CreateOrderInfo {

    public final String token;

    /**
     * BlankAct rejects keys of 16 characters or fewer before creating the pay page.
     */
    public final String secKey;

    public CreateOrderInfo(String token, String secKey) {
        this.token = token;
        this.secKey = secKey;
    }
}
