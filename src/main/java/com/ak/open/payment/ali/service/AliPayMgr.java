/*
 * Registers a project's Alipay payment service under its project name. It builds the project
 * service from the config, attaches the merchant service shared per appId, and stores the result
 * in paySMap.
 */
package com.ak.open.payment.ali.service;

import com.ak.open.payment.bas.APayMgr;

import org.springframework.stereotype.Service;

/**
 * 支付宝支付项目支付服务管理 <br>
 */
@Service
public abstract class AliPayMgr extends APayMgr<AliMchAppServMgr,AliProjPayService.AliPayCfg,AliProjPayService> {

    /**
     * force is passed through to the merchant cache, so a true value rebuilds the client for this
     * appId with the new keys.
     */
    @Override
    public void putPayS(String projName, AliProjPayService.AliPayCfg cfg, boolean force){
        try {
            AliProjPayService s = new AliProjPayService();
            s.init(cfg);
            AliMchService aliMchService = getMchAppServMgr()
                    .getAliService(cfg.getAppId(),cfg.getPrivateKey(),cfg.getAliPublicKey(), force);
            s.setService(aliMchService);
            paySMap.put(projName,s);
        } catch (Exception e) {
            // On failure, any earlier registration for the project is kept but takes the new
            // notify URL, and then the error is rethrown wrapped.
            AliProjPayService aliProjPayService = paySMap.get(projName);
            if (aliProjPayService != null) {
                aliProjPayService.getCfg().setNotifyUrl(cfg.getNotifyUrl());
            }
            throw new RuntimeException(e);
        }
    }

}
