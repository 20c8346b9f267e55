/*
 * Stand-in for the Android cglib port (leo.android.cglib), which no registry here serves: the
 * calls BleProxy makes, handed on to cglib:cglib 3.3.0.
 */
package leo.android.cglib.proxy;

import android.content.Context;

import java.lang.reflect.Method;

public class Enhancer {

    private final net.sf.cglib.proxy.Enhancer enhancer = new net.sf.cglib.proxy.Enhancer();

    public Enhancer(Context context) {
        enhancer.setClassLoader(context.getClassLoader());
    }

    public void setSuperclass(Class<?> superclass) {
        enhancer.setSuperclass(superclass);
        enhancer.setClassLoader(superclass.getClassLoader());
    }

    public void setInterceptor(final MethodInterceptor interceptor) {
        enhancer.setCallback(new net.sf.cglib.proxy.MethodInterceptor() {
            @Override
            public Object intercept(Object object, Method method, Object[] args,
                                    net.sf.cglib.proxy.MethodProxy methodProxy) throws Throwable {
                return interceptor.intercept(object, args, new MethodProxy(methodProxy));
            }
        });
    }

    /**
     * Makes an instance of the subclass through the superclass's no-argument constructor.
     */
    public Object create() {
        return enhancer.create();
    }
}
