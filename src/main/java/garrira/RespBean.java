package garrira;

/**
 * 响应 JavaBean
 */

public class RespBean<R> {

    /**
     * Defaults to 0, which equals Operator.CODE_SUCCESS until it is set.
     */
    public int returnCode;//返回代码
    public String msg;
    public R result;//返回结果

}
