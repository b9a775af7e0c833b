package com.ak.open.payment.bas.dto;

import lombok.Data;

/**
 * 支付准备参数 <br>
 */
@Data
public class PrePayParams {
    // 商户订单号
    private String orderId;
    // 金额,单位分
    private Long amount;
    // 商品描述
    private String productDesc;
    // 过期时间
    private String expireTime;
    // 回传参数
    private String attach;
}
