/*
 * A generic callback through which Operator delivers its RespBean results.
 */
package garrira;

/**
 * 响应回调
 */

public interface OnRespListener<R> {

    void onResponse(R resp);
}
