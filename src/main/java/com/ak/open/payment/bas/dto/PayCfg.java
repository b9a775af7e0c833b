package com.ak.open.payment.bas.dto;

import lombok.Data;

/**
 * 支付配置 <br>
 */
@Data
public class PayCfg {
    // 应用ID
    private String appId;
    // 支付结果回调地址
    private String notifyUrl;
}
