/*
 * Pairs an Alipay client with the config it was built from, using Lombok-generated accessors.
 */
package com.ak.open.payment.ali.service;

import com.alipay.api.AlipayClient;
import com.alipay.api.AlipayConfig;

import lombok.Data;

/**
 * 支付宝 商户订单接口 服务 <br>
 */
@Data
public
class AliMchService {

     AlipayClient ser;
     AlipayConfig cfg;

}
