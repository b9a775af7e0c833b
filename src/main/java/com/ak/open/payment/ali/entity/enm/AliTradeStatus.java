/*
 * Lists the four Alipay trade states, each paired with a Chinese description of what that state
 * means.
 */
package com.ak.open.payment.ali.entity.enm;

/**
 * WAIT_BUYER_PAY（交易创建，等待买家付款）<br>
 * TRADE_CLOSED（未付款交易超时关闭，或支付完成后全额退款）<br>
 * TRADE_SUCCESS（交易支付成功）<br>
 * TRADE_FINISHED（交易结束，不可退款）<br>
 */
public enum AliTradeStatus {
    WAIT_BUYER_PAY("交易创建，等待买家付款"),TRADE_CLOSED("未付款交易超时关闭，或支付完成后全额退款"),
    TRADE_SUCCESS("交易支付成功"),TRADE_FINISHED("交易结束，不可退款")
    ;

    /**
     * Chinese description of the state, returned by getType.
     */
    private String type;

    AliTradeStatus(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

}
