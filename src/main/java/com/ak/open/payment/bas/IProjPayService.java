package com.ak.open.payment.bas;

import com.ak.open.payment.bas.dto.PayTrans;
import com.ak.open.payment.bas.dto.PrePayParams;

/**
 * 项目支付服务接口 <br>
 */
public interface IProjPayService<C, P extends PrePayParams, T extends PayTrans> {

    // 初始化配置
    void init(C cfg);

    // 创建支付订单
    String prepay(P params);

    // 按支付平台交易号查询
    T queryByPayId(String payId);

    // 按商户订单号查询
    T queryByOrderId(String orderId);

}
