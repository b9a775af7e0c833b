package com.ak.open.payment.ali.example;

import com.ak.open.payment.ali.entity.enm.AliTradeStatus;
import com.ak.open.payment.ali.service.AliMchAppServMgr;
import com.ak.open.payment.ali.service.AliPayMgr;
import com.ak.open.payment.ali.service.AliProjPayService;
import com.ak.open.payment.ali.service.AliProjPayService.AliPayTrans;
import com.ak.open.payment.ali.stub.AliGatewayStub;

/**
 * 示例: 调用方对着网关替身 注册,下单,查询,关闭 <br>
 */
public class AliPayExample {

    // 调用方的支付管理子类
    static class ShopPayMgr extends AliPayMgr {
        private final AliMchAppServMgr mchAppServMgr = new AliMchAppServMgr();

        @Override
        protected AliMchAppServMgr getMchAppServMgr() {
            return mchAppServMgr;
        }
    }

    public static void main(String[] args) {
        // 应用与网关各一对 RSA2 密钥
        String[] appKeys = AliGatewayStub.rsa2Keys(), aliKeys = AliGatewayStub.rsa2Keys();
        AliGatewayStub gateway = new AliGatewayStub(aliKeys[0], appKeys[1]);
        System.setProperty("alipay.gateway", gateway.getUrl());
        try {
            ShopPayMgr mgr = new ShopPayMgr();
            AliProjPayService.AliPayCfg cfg = new AliProjPayService.AliPayCfg();
            cfg.setAppId("2021000000000001");
            cfg.setNotifyUrl("https://shop.example/ali/notify");
            cfg.setPrivateKey(appKeys[0]);
            cfg.setAliPublicKey(aliKeys[1]);
            mgr.putPayS("shop", cfg, false);
            AliProjPayService s = mgr.getPayS("shop");

            // 下单两笔, 订单串交给买家支付宝 App(替身)
            String tradeNo = null;
            for (String orderId : new String[]{"order-1", "order-2"}) {
                AliProjPayService.AliPrePayParams params = new AliProjPayService.AliPrePayParams();
                params.setOrderId(orderId);
                params.setAmount(990L);
                params.setProductDesc("会员月卡");
                params.setAttach("uid=7");
                tradeNo = gateway.receive(s.prepay(params));
                System.out.println("prepay " + orderId + ": trade_no=" + tradeNo);
            }
            print("query order-1 by order id", s.queryByOrderId("order-1"));
            print("query order-2 by trade no", s.queryByPayId(tradeNo));
            System.out.println("query unknown order: " + s.queryByOrderId("order-none"));
            s.closeOrder("order-1");
            print("close order-1, query again", s.queryByOrderId("order-1"));
            try {
                s.closeOrder("order-none");
            } catch (RuntimeException e) {
                System.out.println("close unknown order: " + e.getMessage());
            }
        } finally {
            gateway.stop();
        }
    }

    private static void print(String step, AliPayTrans t) {
        String status = t.getAliTrans().getTradeStatus();
        System.out.println(step + ": " + t.getOrderId() + " " + t.getPayId() + " "
                + status + " " + AliTradeStatus.valueOf(status).getType());
    }

}
