/*
 * Core access point given to onInitialized: attaches plugins, loads SDKs, exposes the framework,
 * and runs named actions either directly (executeAction) or with a listener (submitAction).
 */
package com.norrerix.etublecore.business;

import com.norrerix.etublecore.framework.IFramework;
import com.norrerix.etublecore.framework.PluginEntry;

import java.util.List;

public interface IGarriRa extends IBleInit{
    
    void attachPlugin(int type);
    void attachPlugin(PluginEntry pluginEntry);
    
    List loadBleSdks();
    
    IFramework getFramework();
    
    Object executeAction(String action, Object... args);
    
    void submitAction(String action, OnBleRespListener listener, Object... args);
    
}
