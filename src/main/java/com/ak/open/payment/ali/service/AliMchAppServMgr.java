/*
 * Caches one AliMchService per appId, building an Alipay client set up for JSON, UTF-8 and RSA2
 * signing on the first request or whenever forcePut is set. Reads go to the concurrent map without
 * locking. Creation is serialized on the map with a second lookup, so concurrent first callers for
 * the same appId share one instance.
 */
package com.ak.open.payment.ali.service;

import com.alipay.api.AlipayClient;
import com.alipay.api.AlipayConfig;
import com.alipay.api.DefaultAlipayClient;

import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

/**
 * 支付宝商户配置服务管理 <br>
 */
public class AliMchAppServMgr {

    // 支付宝商户配置服务缓存
    private ConcurrentHashMap<String /*appId*/,AliMchService> mchAppServMap = new ConcurrentHashMap<>();

    // 支付宝支付网关
    private static final String ALI_PAY_GATEWAY_URL = "https://openapi.alipay.com/gateway.do";

    /**
     * 取得 支付宝 商户订单接口服务
     * @param forcePut 是否覆盖一次
     */
    @SneakyThrows
    protected AliMchService getAliService(String appId,String privKey,String aliPublicKey, boolean forcePut) {
        try {
            AliMchService ser = mchAppServMap.get(appId);
            // Fast path: an existing service is returned without locking unless a rebuild is
            // forced.
            if (ser != null && ! forcePut) return ser;
            synchronized (mchAppServMap) {
                // Read again under the lock, because another thread may have built the service
                // between the first check and taking the lock.
                ser = mchAppServMap.get(appId);
                // When forcePut is false and a service already exists, the keys passed in are
                // ignored, so changed keys only take effect with forcePut.
                if (ser == null || forcePut) {
                    AlipayConfig cfg = new AlipayConfig();
                    // The alipay.gateway system property can replace the default gateway; it is
                    // read each time a client is built.
                    cfg.setServerUrl(System.getProperty("alipay.gateway", ALI_PAY_GATEWAY_URL));
                    cfg.setAppId(appId);
                    cfg.setPrivateKey(privKey);
                    cfg.setFormat("json");
                    cfg.setCharset("UTF-8");
                    cfg.setAlipayPublicKey(aliPublicKey);
                    cfg.setSignType("RSA2");
                    AlipayClient alipayClient = new DefaultAlipayClient(cfg);
                    ser = new AliMchService();
                    ser.setSer(alipayClient);
                    ser.setCfg(cfg);
                    mchAppServMap.put(appId,ser);
                }
                return ser;
            }
        } catch(Throwable e){
            throw e;
        }
    }

}
