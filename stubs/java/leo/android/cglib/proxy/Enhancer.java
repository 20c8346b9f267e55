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

    /**
     * The superclass's own methods reach the interceptor; those of java.lang.Object run as they
     * are.
     */
    public void setInterceptor(final MethodInterceptor interceptor) {
        enhancer.setCallbackFilter(new net.sf.cglib.proxy.CallbackFilter() {
            @Override
            public int accept(Method method) {
                return method.getDeclaringClass() == Object.class ? 1 : 0;
            }
        });
        enhancer.setCallbacks(new net.sf.cglib.proxy.Callback[]{new net.sf.cglib.proxy.MethodInterceptor() {
            @Override
            public Object intercept(Object object, Method method, Object[] args,
                                    net.sf.cglib.proxy.MethodProxy methodProxy) throws Throwable {
                return interceptor.intercept(object, args, new MethodProxy(methodProxy));
            }
        }, net.sf.cglib.proxy.NoOp.INSTANCE});
    }

    /**
     * Makes an instance of the subclass through the superclass's no-argument constructor.
     */
    public Object create() {
        return enhancer.create();
    }
}
