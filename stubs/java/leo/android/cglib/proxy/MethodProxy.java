/*
 * Stand-in for the Android cglib port (leo.android.cglib), which no registry here serves: the
 * calls BleProxy makes, handed on to cglib:cglib 3.3.0.
 */
package leo.android.cglib.proxy;

public class MethodProxy {

    private final net.sf.cglib.proxy.MethodProxy proxy;

    MethodProxy(net.sf.cglib.proxy.MethodProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Runs the superclass's body of the intercepted method on the proxy object.
     */
    public Object invokeSuper(Object object, Object[] args) throws Exception {
        try {
            return proxy.invokeSuper(object, args);
        } catch (Exception | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    @Override
    public String toString() {
        return proxy.getSignature().toString();
    }
}
