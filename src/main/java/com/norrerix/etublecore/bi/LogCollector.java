/*
 * Lazily created singleton that wires a BiInfoImpl into a BiInfoJsonModel and delegates both
 * interface methods to that model.
 */
package com.norrerix.etublecore.bi;

import com.norrerix.etublecore.framework.IFramework;

import org.json.JSONObject;

/**
 * 日志收集
 */
public class LogCollector implements ILogCollector {


    private BiInfoModel model;

    private static volatile LogCollector instance;

    private LogCollector(IFramework framework) {
        IBiInfo biInfoImpl = new BiInfoImpl(framework);
        model = new BiInfoJsonModel(biInfoImpl);
    }

    public static LogCollector getInstance(IFramework framework) {
        // Double-checked locking on a volatile field; only the first call's framework is used, and
        // later arguments are ignored.
        if (instance == null) {
            synchronized (LogCollector.class) {
                if (instance == null) {
                    instance = new LogCollector(framework);
                }
            }
        }
        return instance;
    }

    @Override
    public IBiInfo getBiInfoProxy() {
        return model.getBiInfoProxy();
    }

    /**
     * 组装body
     */
    @Override
    public JSONObject getBody() {
        return model.getBodyInfo();
    }

}
