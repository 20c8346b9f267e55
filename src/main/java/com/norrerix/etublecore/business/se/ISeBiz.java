package com.norrerix.etublecore.business.se;

public interface ISeBiz {

    /**
     * 检测结果为成功
     */
    String SUCCEED = "9000";

    /**
     * 检测结果为未知
     */
    String UNKNOWN = "n/a";

    /**
     * 检测结果为失败
     */
    String FAIL = "0000";

    /**
     * 智能卡查询
     */
    String BIZ_SMART_CARD_QUERY = "smart_card_query";

    /**
     * 获取SE版本号
     *
     * @return SE版本号
     */
    String getSeVer();

    /**
     * SE业务编号
     *
     * @return SE业务编号
     */
    String getSeBizId();

    /**
     * 获取CSN卡号
     *
     * @return CSN卡号
     */
    String getSmartCardId();
}
