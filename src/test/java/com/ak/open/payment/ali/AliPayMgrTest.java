package com.ak.open.payment.ali;

import static org.junit.jupiter.api.Assertions.*;

import com.ak.open.payment.ali.service.AliMchAppServMgr;
import com.ak.open.payment.ali.service.AliPayMgr;
import com.ak.open.payment.ali.service.AliProjPayService;
import com.ak.open.payment.ali.service.AliProjPayService.AliPayCfg;
import com.ak.open.payment.ali.service.AliProjPayService.AliPrePayParams;
import com.ak.open.payment.ali.stub.AliGatewayStub;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.internal.util.AlipaySignature;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AliPayMgrTest {

    // 调用方的支付管理子类
    static class PayMgr extends AliPayMgr {
        private final AliMchAppServMgr mchAppServMgr = new AliMchAppServMgr();

        @Override
        protected AliMchAppServMgr getMchAppServMgr() {
            return mchAppServMgr;
        }
    }

    static String[] appKeys = AliGatewayStub.rsa2Keys(), aliKeys = AliGatewayStub.rsa2Keys();
    static AliGatewayStub gateway;

    @BeforeAll
    static void start() {
        gateway = new AliGatewayStub(aliKeys[0], appKeys[1]);
        System.setProperty("alipay.gateway", gateway.getUrl());
    }

    static AliPayCfg cfg(String appId) {
        AliPayCfg cfg = new AliPayCfg();
        cfg.setAppId(appId);
        cfg.setNotifyUrl("https://shop.example/notify");
        cfg.setPrivateKey(appKeys[0]);
        cfg.setAliPublicKey(aliKeys[1]);
        return cfg;
    }

    static AliPrePayParams order(String orderId) {
        AliPrePayParams params = new AliPrePayParams();
        params.setOrderId(orderId);
        params.setAmount(150L);
        params.setProductDesc("会员月卡");
        params.setAttach("from=应用");
        return params;
    }

    static AliProjPayService service(String appId) {
        PayMgr mgr = new PayMgr();
        mgr.putPayS("shop", cfg(appId), false);
        return mgr.getPayS("shop");
    }

    @Test
    void registerAndPrepay() throws Exception {
        String orderStr = service("app-1").prepay(order("o-1"));
        Map<String, String> p = AliGatewayStub.parse(orderStr);
        assertTrue(AlipaySignature.rsaCheckV2(p, appKeys[1], "UTF-8", "RSA2"));
        assertEquals("https://shop.example/notify", p.get("notify_url"));
        JSONObject biz = JSON.parseObject(p.get("biz_content"));
        assertEquals("o-1", biz.getString("out_trade_no"));
        assertEquals("1.5", biz.getString("total_amount"));
        assertEquals("会员月卡", biz.getString("subject"));
        assertEquals("QUICK_MSECURITY_PAY", biz.getString("product_code"));
        assertEquals("from=%E5%BA%94%E7%94%A8", biz.getString("passback_params"));
    }

    @Test
    void oneMchServicePerAppIdUnlessForced() {
        PayMgr mgr = new PayMgr();
        mgr.putPayS("a", cfg("app-2"), false);
        mgr.putPayS("b", cfg("app-2"), false);
        assertSame(mgr.getPayS("a").getService(), mgr.getPayS("b").getService());
        mgr.putPayS("c", cfg("app-2"), true);
        assertNotSame(mgr.getPayS("a").getService(), mgr.getPayS("c").getService());
    }

    @Test
    void refusesWithoutService() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> new AliProjPayService().prepay(order("o-2")));
        assertEquals("ali pay service not init!", e.getMessage());
    }

    @Test
    void queryByOrderIdAndPayId() {
        AliProjPayService s = service("app-3");
        String tradeNo = gateway.receive(s.prepay(order("o-3")));
        AliProjPayService.AliPayTrans t = s.queryByOrderId("o-3");
        assertEquals(tradeNo, t.getPayId());
        assertEquals("app-3", t.getAppId());
        assertEquals("WAIT_BUYER_PAY", t.getAliTrans().getTradeStatus());
        assertEquals("o-3", s.queryByPayId(tradeNo).getOrderId());
        assertNull(s.queryByOrderId("o-none"));
    }

    @Test
    void closeOrder() {
        AliProjPayService s = service("app-4");
        gateway.receive(s.prepay(order("o-4")));
        s.closeOrder("o-4");
        assertEquals("TRADE_CLOSED", s.queryByOrderId("o-4").getAliTrans().getTradeStatus());
        RuntimeException e = assertThrows(RuntimeException.class, () -> s.closeOrder("o-none"));
        assertTrue(e.getMessage().contains("code=40004"), e.getMessage());
    }

}
