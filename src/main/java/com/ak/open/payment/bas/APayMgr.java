package com.ak.open.payment.bas;

import com.ak.open.payment.bas.dto.PayCfg;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 项目支付服务管理基类 <br>
 */
public abstract class APayMgr<M, C extends PayCfg, S> {

    // 项目支付服务缓存
    protected ConcurrentHashMap<String /*projName*/, S> paySMap = new ConcurrentHashMap<>();

    // 注册项目支付服务, force 重建商户服务
    public abstract void putPayS(String projName, C cfg, boolean force);

    // 取得项目支付服务
    public S getPayS(String projName) {
        return paySMap.get(projName);
    }

    // 商户配置服务管理,由调用方子类提供
    protected abstract M getMchAppServMgr();

}
