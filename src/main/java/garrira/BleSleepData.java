package garrira;

/**
 * 睡眠数据
 */

public class BleSleepData {
    /**
     * No accessors. Unset ints read 0 and unset strings read null.
     */
    public String date;//日期

    public int shadowDuration;//浅度睡眠时间
    public int deepDuration;//深度睡眠时间
    public String detail;//睡眠详情
}
