/*
 * Carries out one project's Alipay operations: building a signed app-payment order string,
 * querying a trade by Alipay's trade number or by the merchant order number, and closing a trade.
 * init sets the config and setService attaches the merchant client. Each operation first calls
 * ready, which fails until setService has supplied a client. Business fields are sent as a JSON
 * string through the client held in the merchant service.
 */
package com.ak.open.payment.ali.service;

import cn.hutool.core.net.URLEncodeUtil;

import com.ak.open.payment.bas.AProjPayService;
import com.ak.open.payment.bas.IProjPayService;
import com.ak.open.payment.bas.dto.PayCfg;
import com.ak.open.payment.bas.dto.PayTrans;
import com.ak.open.payment.bas.dto.PrePayParams;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.request.AlipayTradeAppPayRequest;
import com.alipay.api.request.AlipayTradeCloseRequest;
import com.alipay.api.request.AlipayTradeQueryRequest;
import com.alipay.api.response.AlipayTradeAppPayResponse;
import com.alipay.api.response.AlipayTradeCloseResponse;
import com.alipay.api.response.AlipayTradeQueryResponse;

import java.math.BigDecimal;

import lombok.Data;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

/**
 * 支付宝支付服务,项目级 <br>
 */
@Slf4j
public class AliProjPayService
        extends AProjPayService<AliProjPayService.AliPayCfg>
        implements IProjPayService<AliProjPayService.AliPayCfg,
        AliProjPayService.AliPrePayParams,AliProjPayService.AliPayTrans> {

    // 支付服务
    private AliMchService aliMchService = null;

    /**
     * 支付准备参数 <br>
     */
    @Data
    public static  class AliPrePayParams extends PrePayParams{
        //商品code
        private String productCode;
    }

    /**
     * Project payment config plus the key pair and merchant id; AliPayMgr passes privateKey and
     * aliPublicKey on to build the client for this appId.
     */
    @Data
    public static class AliPayCfg extends PayCfg{
        // 私钥
        private String privateKey;
        // 支付宝公钥
        private String aliPublicKey;
        // 支付宝商户号
        private String mchPID;
    }

    /**
     * Transaction view that keeps the full query response alongside the app id, Alipay trade
     * number and merchant order number filled in by transToAPT.
     */
    @Data
    public static class AliPayTrans extends PayTrans{
        //交易查询响应
        private AlipayTradeQueryResponse aliTrans;
    }

    public AliMchService getService() {
        return aliMchService;
    }

    @Override
    public void init(AliPayCfg cfg){
        setCfg(cfg);
    }

    public void setService(AliMchService serv) {
        this.aliMchService = serv;
    }

    @Override
    @SneakyThrows
    public String prepay(AliPrePayParams params) {
        try {
            // Fails fast when no merchant client has been attached.
            ready();
            AlipayTradeAppPayRequest request=new AlipayTradeAppPayRequest();
            // 回调
            request.setNotifyUrl(getCfg().getNotifyUrl());
            JSONObject bizContent = new JSONObject();
            // 订单号
        	bizContent.put("out_trade_no", params.getOrderId());
            // 金额,由分换算为元提交
            BigDecimal fAmount = BigDecimal.valueOf(params.getAmount()).divide(BigDecimal.valueOf(100));
            bizContent.put("total_amount", fAmount.toString());
            // 描述
            bizContent.put("subject", params.getProductDesc());
            // 产品
            bizContent.put("product_code", "QUICK_MSECURITY_PAY");
            // 过期时间
            bizContent.put("time_expire", params.getExpireTime());
            // 回传参数
            bizContent.put("passback_params", URLEncodeUtil.encode(params.getAttach()));
            // 请求参数
            request.setBizContent(bizContent.toString());
            // sdkExecute builds and signs the order string instead of calling the gateway; the
            // signed string comes back in the body.
            AlipayTradeAppPayResponse rep = aliMchService.getSer().sdkExecute(request);
            if (!rep.isSuccess()) {
                throw new RuntimeException("支付宝创建订单异常 code="+rep.getCode()+" msg="+rep.getMsg());
            }
            log.info("支付宝创建订单成功！repbody=" + rep.getBody());
            // The body is the signed order string that the app client submits to Alipay.
            return rep.getBody();
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public AliPayTrans queryByPayId(String payId) {
        try {
            // payId is Alipay's trade number, so the lookup goes by trade_no.
            return queryOrder(payId, false);
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public AliPayTrans queryByOrderId(String orderId) {
        try {
            return queryOrder(orderId, true);
        } catch (Throwable e) {
            throw e;
        }
    }

    @SneakyThrows
    public AliPayTrans queryOrder(String id, boolean byOrderId) {
        try {
            ready();
            AlipayTradeQueryRequest request = new AlipayTradeQueryRequest();
            JSONObject bizContent = new JSONObject();
            // Chooses the lookup key: the merchant order number as out_trade_no, otherwise
            // Alipay's trade number as trade_no.
            if (byOrderId) {
                bizContent.put("out_trade_no", id);
            } else {
                bizContent.put("trade_no", id);
            }
            request.setBizContent(bizContent.toString());
            AlipayTradeQueryResponse rep = aliMchService.getSer().execute(request);
            if (rep.isSuccess()) {
                return transToAPT(rep);
            } else if (rep.getCode().equals("40004") && rep.getSubCode().equals("ACQ.TRADE_NOT_EXIST")) {
                return null;
            } else {
                throw new RuntimeException("支付宝查询订单异常 byOrderId="+byOrderId+ " id="+id+" code="+rep.getCode()+" msg="+rep.getMsg());
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Copies the identifiers from the query response into AliPayTrans; appId comes from the
     * project config, not from the response.
     */
    private AliPayTrans transToAPT(AlipayTradeQueryResponse rep) {
        AliPayTrans aliTrans = new AliPayTrans();
        aliTrans.setAliTrans(rep);
        aliTrans.setAppId(getCfg().getAppId());
        aliTrans.setPayId(rep.getTradeNo());
        aliTrans.setOrderId(rep.getOutTradeNo());
        return aliTrans;
    }

    @SneakyThrows
    public void closeOrder(String orderId) {
        try {
            ready();
            AlipayTradeCloseRequest request = new AlipayTradeCloseRequest();
            JSONObject bizContent = new JSONObject();
            // Trades are closed by merchant order number only.
            bizContent.put("out_trade_no", orderId);
            request.setBizContent(bizContent.toString());
            AlipayTradeCloseResponse rep = aliMchService.getSer().execute(request);
            // Any unsuccessful response is raised with its code and message, unlike queryOrder,
            // which turns a missing trade into null.
            if (!rep.isSuccess()) {
                throw new RuntimeException("支付宝关闭订单异常 orderId="+orderId+" code="+rep.getCode()+" msg="+rep.getMsg());
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Guard shared by every operation: setService must have been called before prepay, the queries
     * or closeOrder.
     */
    private void ready() {
        if (aliMchService == null) {
            throw new RuntimeException("ali pay service not init!");
        }
    }

}
