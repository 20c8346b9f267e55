/*
 * Builds a logging proxy of BleHandlerImpl: a generated subclass whose intercepted calls log
 * entry, run the real method through invokeSuper, and log exit. The proxy is cached statically, so
 * the first non-null context is the one used, and it is a separate object from getDefault's
 * instance.
 */
package com.norrerix.etublecore.business;

import android.content.Context;

import leo.android.cglib.proxy.Enhancer;
import leo.android.cglib.proxy.MethodInterceptor;
import leo.android.cglib.proxy.MethodProxy;

import org.solsavia.components.logger.LogUtil;

public class BleProxy implements MethodInterceptor {
    
    private static BleHandlerImpl instance;
    private Context context;

    private BleProxy(Context context) {
        this.context = context;
    }
    
    public static BleHandlerImpl getBleHandlerProxy(Context context) {
        if (context == null) {
            throw new IllegalStateException("You must call init method first!");
        }
        
        if (instance == null) {
            instance = (BleHandlerImpl) new BleProxy(context).getProxy(BleHandlerImpl.class);
        }
        return instance;
    }
    
    private Object getProxy(Class<?> cls) {
        LogUtil.v("cls: " + cls + ", context: " + context);
        Enhancer enhancer = new Enhancer(context);
        enhancer.setSuperclass(cls);
        enhancer.setInterceptor(this);
        return enhancer.create();
    }
    
    /**
     * Returns the super method's value unchanged and lets its exceptions propagate; args is logged
     * as an array reference, not its contents.
     */
    public Object intercept(Object obj, Object[] args, MethodProxy proxy) throws Exception {
        LogUtil.d("--> begin intercept: object=" + obj + ", args=" + args + ", methodProxy="
                  + proxy);
        Object val = proxy.invokeSuper(obj, args);
        LogUtil.d("<-- end intercept: object=" + obj);
        return val;
    }
}
