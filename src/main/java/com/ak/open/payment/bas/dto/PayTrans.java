package com.ak.open.payment.bas.dto;

import lombok.Data;

/**
 * 支付交易 <br>
 */
@Data
public class PayTrans {
    // 应用ID
    private String appId;
    // 支付平台交易号
    private String payId;
    // 商户订单号
    private String orderId;
}
