/*
 * Exposes the BI proxy and the assembled JSON body.
 */
package com.norrerix.etublecore.bi;

import org.json.JSONObject;

/**
 * 日志收集接口
 */
public interface ILogCollector {

    IBiInfo getBiInfoProxy();

    JSONObject getBody();
}
