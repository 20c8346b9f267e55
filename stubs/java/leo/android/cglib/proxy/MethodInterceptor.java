/*
 * Stand-in for the Android cglib port (leo.android.cglib), which no registry here serves: the
 * calls BleProxy makes, handed on to cglib:cglib 3.3.0.
 */
package leo.android.cglib.proxy;

public interface MethodInterceptor {

    Object intercept(Object object, Object[] args, MethodProxy methodProxy) throws Exception;
}
