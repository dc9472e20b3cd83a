/*
 * Holds the server base address, the relative request paths appended to it, validation patterns
 * for PatternUtil, Intent extra keys and the booking broadcast action. SERVER_URL comes from the
 * dianchebao.server system property and falls back to a built-in default when the property is
 * unset.
 */
package com.lannenex.dianchebao.util;

public final class Constants {

    /**
     * Read at class load, so changing the property later has no effect on this value.
     */
    public static final String SERVER_URL = System.getProperty("dianchebao.server", "http://203.0.113.10:8080/yzyc");   //服务器地址
    /**
     * DeviceUtil hashes this value, followed by the device id, with MD5 to form the sign
     * parameter.
     */
    public static final String SERVERPWD = "YOUR_SERVER_PASSWORD";   //服务器密码
    /**
     * Each path starts with a slash and is meant to follow SERVER_URL.
     */
    public static final String ACTION_SPLASH_URL = "/interfaces/config/splash.do"; // 获取启动的Splash



    public static final String ACTION_TEHUI_URL = "/interfaces/info/preferentiallist.do"; // 获取特惠
    public static final String ACTION_TOOL_URL = "/interfaces/config/tools.do"; // 获取工具


    public static final String ACTION_AD_URL = "/interfaces/info/piclist.do"; // 获取广告
    public static final String ACTION_SUB_AD_URL = "/interfaces/info/piclistsub.do"; // 获取二级广告
    public static final String ACTION_ACTIVITYLISTSUB_URL = "/interfaces/info/activitylistsub.do"; // 获取活动二级广告
    public static final String ACTION_RIDERSLISTSUB_URL = "/interfaces/info/riderslistsub.do"; // 获取车友二级广告
    public static final String ACTION_CONTENT_URL = "/interfaces/info/content.do"; // 获取内容
    public static final String ACTION_CARSERIES_URL = "/interfaces/car/carseries.do"; // 获取车系
    public static final String ACTION_CARMODEL_URL = "/interfaces/car/carmodel.do"; // 获取车款
    public static final String ACTION_CARMODELDETAIL_URL = "/interfaces/car/carmodeldetail.do"; // 获取车款详情
    public static final String ACTION_CARMODELPICSTYLE_URL = "/interfaces/car/carmodelpicstyle.do"; // 获取车型款式
    public static final String ACTION_CARMODELPICSBYSTYLE_URL = "/interfaces/car/carmodelpicsbystyle.do"; // 获取车型款式图片
    public static final String ACTION_COMPARE_URL = "/interfaces/car/comparedcarmodeldetail.do"; // 比较车型款式


    public static final String ACTION_SALE_URL = "/interfaces/saler/list.do"; // 获取顾问数据
    public static final String ACTION_SALER_URL = "/interfaces/saler/view.do"; // 获取顾问详情
    public static final String ACTION_RECORD_LIST_URL = "/interfaces/interaction/list.do"; // 获取互动记录
    public static final String ACTION_HUDONG_DETAIL_URL = "/interfaces/interaction/view.do"; // 获取互动详情


    public static final String ACTION_PICLISTALL_URL = "/interfaces/info/piclistall.do";
    public static final String ACTION_4SEARCH_MODEL_URL = "/interfaces/shop/findshopsbymodelname.do"; // 根据车型搜索4s店
    public static final String ACTION_4SEARCH_URL = "/interfaces/shop/findshops.do"; // 搜索4s店
    public static final String ACTION_CARMODELTYPE_URL = "/interfaces/car/carmodeltype.do"; // 获取车型
    public static final String ACTION_CARSTYLE_URL = "/interfaces/car/carstyle.do"; // 获取车级


    public static final String ACTION_BANNER_URL = "/interfaces/interaction/banner.do"; // 获取banner
    public static final String ACTION_YYADD_URL = "/interfaces/interaction/yyadd.do"; // 预约
    public static final String ACTION_TSADD_URL = "/interfaces/interaction/tsadd.do"; // 投诉
    public static final String ACTION_ZXADD_URL = "/interfaces/interaction/zxadd.do"; // 咨询
    public static final String ACTION_ADDGOOD_URL = "/interfaces/stat/addgood.do"; // 添加点赞
    public static final String ACTION_SHOP_DETAIL_URL = "/interfaces/shop/detail.do"; // 获取店铺详细信息
    public static final String ACTION_CITY_URL = "/interfaces/city/list.do"; // 获取城市列表

    /**
     * Matches one CJK character, one ASCII letter, optional whitespace, then exactly five letters,
     * digits or underscores.
     */
    public static final String CHEHAO_PATTERN = "^[\u4e00-\u9fa5]{1}[a-zA-Z]{1}\\s?[a-zA-Z_0-9]{5}$";
    /**
     * Accepts 11 digits, or a 7-8 digit number with an optional 3-4 digit prefix and an optional
     * 1-4 digit suffix, joined by hyphens; PatternUtil applies it with matches, so the whole
     * trimmed input must fit.
     */
    public static final String PHONE_PATTERN = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
    /**
     * PatternUtil recognises this exact string and checks for a non-blank value directly instead
     * of running the regex.
     */
    public static final String NOT_EMPTY_PATTERN = "[^\\s]{1,}";
    public static final String D = "↓ ";

    /**
     * Intent extra keys; the sender and the receiver must use the same constant.
     */
    public static final String TOOL_SUB_EXTRA = "show_tool";
    public static final String CARTYPE_CHOICE_EXTRA = "cartype_choice";
    public static final String CONTENT_IID_EXTRA = "info_iid";
    public static final String CONTENT_CHANNELID_EXTRA = "info_channelId";
    public static final String CONTENT_TITLE_EXTRA = "info_title";
    /**
     * BookUtil uses this action when scheduling and DraroNoReceiver filters on it, so both sides
     * depend on this single value.
     */
    public static final String BOOK_ACTION = "com.drarono.ACTION_BOOK";
    public static final String ORIGINAL_P = "原价：";
}
