package com.ak.open.payment.bas;

import com.ak.open.payment.bas.dto.PayCfg;

import lombok.Data;

/**
 * 项目支付服务基类 <br>
 */
@Data
public abstract class AProjPayService<C extends PayCfg> {

    // 支付配置
    private C cfg;

}
