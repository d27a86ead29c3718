/*
 * Gathers the shared literals the app refers to by name: server endpoint paths, broadcast action
 * names, preference keys, short field names, web page routes and three tab indexes. Endpoint paths
 * start with /api/, while page routes start with page/ and have no leading slash. Nothing here is
 * computed, so a changed literal must still match whatever route, stored key or receiver uses it.
 */
package com.bridarix.common;

public class PubConstant {
    /**
     * SAVE_TXY and SAVE_TJY repeat the literal paths of Common.SAVE_TX and Common.SAVE_TJ rather
     * than referring to them, so a route change has to be made in both classes.
     */
    public static final String SAVE_TXY = "/api/test/data/txy/save/tx";//保存胎心数据
    public static final String SAVE_TJY = "/api/test/data/txy/save/tj";//保存胎监数据

    public static final String ADVICE_ADD = "/api/ser/advice/add";//意见反馈添加

    public static final String PRICE_GET = "/api/business/price/get";//获取业务价格

    public static final String DATA_LIST_TX = "/api/test/data/list/tx";//胎心数据列表
    public static final String DATA_ADD_XT = "/api/test/data/add/xt";//添加血糖数据
    public static final String DATA_ADD_TX = "/api/test/data/add/tx";//添加胎心数据
    public static final String DATA_GET_TX = "/api/test/data/get/tx";//获取胎心数据
    public static final String DATA_ADD_TJ = "/api/test/data/add/tj";//添加胎监数据
    public static final String DATA_LIST_TJ = "/api/test/data/list/tj";//胎监数据列表
    public static final String DATA_GET_TJ = "/api/test/data/get/tj";//获取胎监数据
    public static final String DATA_LIST_XY = "/api/test/data/list/xy";//血压数据列表
    public static final String DATA_ADD_XY = "/api/test/data/add/xy";//添加血压数据
    /**
     * Not an endpoint despite its place in this group: it has no leading slash and is a plain
     * name.
     */
    public static final String DATA_REFRESH = "data.refresh";
    /**
     * Ends in a slash, unlike most paths here, so the full route is formed by appending a final
     * segment; QUERY_TOTAL_MONEY and ANALYSIS_REPORT_CHECK follow the same pattern.
     */
    public static final String DATA_XT_GET = "/api/test/data/xt/get/";//血糖检测
    /**
     * Weight and fetal movement routes sit under /api/monitor/, while the other measurement routes
     * in this block sit under /api/test/data/.
     */
    public static final String WEIGHT_LIST = "/api/monitor/weight/list";//体重数据列表
    public static final String WEIGHT_LIST_GRAPH = "/api/monitor/weight/list/graph";//体重监测图表
    public static final String WEIGHT_ADD = "/api/monitor/weight/add";//新增体重测量数据
    public static final String DATA_LIST_TD = "/api/monitor/fetal/movement/list";//胎动数据列表
    public static final String DATA_ADD_TD = "/api/monitor/fetal/movement/add";//添加胎动数据
    /**
     * A plain name like DATA_REFRESH, not a path.
     */
    public static final String IS_FIRST_TEST_WEIGHT = "ifFirstTestWeight";
    public static final String WEIGHT_MEASURE_CHECK = "/api/monitor/weight/measure/check";
    public static final String WEIGHT_FIRST_ADD = "/api/monitor/weight/first/add";
    public static final String TAIDONG_MEASURE_CHECK = "/api/monitor/fetal/movement/measure/check";
    public static final String MONITOR_TIMES = "/api/test/data/getTimes";
    //获取系统枚举值列表
    public static final String SYSTEM_ENUM_VAL_LIST = "/api/sys/enum/val/list";

    public static final String DATA_LIST_XT = "/api/test/data/list/xt";//血糖数据列表
    public static final String ORDER_SAVE = "/api/oprt/order/save";//保存订单
    public static final String ORDER_PAY = "/api/oprt/order/pay";//支付订单
    public static final String QUERY_TOTAL_MONEY = "/api/oprt/order/totalPrice/";//获取订单总费用

    //首页轮播
    public static final String HOMEPAGE_CAROUSE_LIST = "/api/info/homePage/carouse/list";//轮播图片列表

    /**
     * The literal prefix is typed out again in each solrelin. action below instead of being built
     * from BC_PRE, so editing BC_PRE changes no other action name.
     */
    private static final String BC_PRE = "solrelin.";
    public static final String BC_XT_DATA = "solrelin.xt.msg";
    public static final String BC_XT_ARRANGE = "solrelin.xt.arrange";
    /**
     * This action and the next three lack the solrelin. prefix; a sender and a receiver match only
     * on the exact string, so both sides must use these constants.
     */
    public static final String BC_TXY_SAVE = "txy_save";
    // 下载进度刷新广播的Action
    public static final String BC_DOWNLOAD_REFRESH_PROGRESS = "data_download";
    // 上传失败广播Action
    public static final String BC_FAIL_TO_UPLOAD_FILE = "upload_failed";
    // 断点续传执行广播Action
    public static final String BC_RESUMES_TRANSMISSION_AT_BREAK_POINTS = "break_points";

    /**
     * A name, not a route; it sits among message routes but has no /api/ prefix.
     */
    public static final String IS_ALIAS_SUCCESSED = "jpush.successed";//极光推送是否注册成功
    public static final String SESSION_DELETE = "/api/msg/text/session/del";//聊天记录删除
    // 消息
    public static final String BC_NEW_MSG = "solrelin.new.msg";
    public static final String BC_NEW_SESSION = "solrelin.new.session";
    public static final String BC_FRAGMENT = "solrelin.fragment.msg";
    public static final String BC_SEND_MSG = "solrelin.send.msg";
    public static final String SESSTION_LIST = "/api/msg/text/session/list";//获取会话列表
    public static final String MSG_TEXT_NOTICE = "/api/msg/text/notice";//点击消息已读
    public static final String MSG_LIST = "/api/msg/text/msg/list";
    /**
     * MSG_load and MSG_loaded differ only by their last suffix and are two separate routes.
     */
    public static final String MSG_load = "/api/msg/text/msg/load";
    public static final String MSG_loaded = "/api/msg/text/msg/loaded";
    public static final String BC_READ_MSG = "solrelin.read.msg";
    public static final String BC_DATA_UPDATE = "solrelin.data.update";
    public static final String BC_DATA_UPDATE_HIS = "solrelin.data.update.his";
    public static final String BC_DATA_HEAD_PORTRAIT_SAVE = "solrelin.data.headportrait.save";
    // 医生
    public static final String DOCTOR_LIST = "/api/doc/list";
    public static final String DOCTOR_INFO = "/api/doc/info";

    public static final String ACCOUNT_INFO = "/api/customer/account/info";

    public static final String TEST_ANALYSIS_LIST = "/api/test/analysis/list";
    public static final String ANALYSIS_IWANT = "/api/test/analysis/iWant";
    public static final String ANALYSIS_GET_TJ = "/api/test/analysis/get/tj";
    // 视频咨询
    public static final String CONSUME_VIDEO_PRICE = "/api/customer/consume/video/price";
    public static final String CONSUME_VIDEO_NOTICE = "/api/customer/consume/video/notice";
    public static final String CONSUME_VIDEO_PAY = "/api/customer/consume/video/pay";
    public static final String CONSUME_VIDEO_END = "/api/customer/consume/video/end";

    public static final String ANALYSIS_REPORT_PRICE = "/api/oprt/ser/analysisReport/price";

    // 判读报告图片
    public static final String ANALYSIS_REPORT_CHECK = "/api/test/analysis/report/check/";

    public static final String GET_DATA_SESSION = "data";

    /**
     * Consecutive values from 0 for three items, so they can serve directly as positions in a
     * zero-based list; two equal values would make two items collide.
     */
    public static final int FRAGMENT_NEWS_ITEM = 0;
    public static final int FRAGMENT_HOME_ITEM = 1;
    public static final int FRAGMENT_MORE_ITEM = 2;

    public static final String IS_LANDSCAPE = "islandscape";

    /**
     * Preference keys: the stored string, not the constant name, is what locates saved data, so
     * changing a literal stops values saved earlier from being found.
     */
    public static final String SP_ACCOUNT = "sp.accout";
    public static final String SP_PHONE = "sp.phone";
    /**
     * SP_PWD and SP_PASSWORD are two distinct keys and hold separate entries.
     */
    public static final String SP_PWD = "sp.pwd";
    public static final String SP_PASSWORD = "sp.password";
    public static final String SP_XUEYA_DEVICE = "sp.xueya.device";
    public static final String SP_TOKEN = "sp.token";
    public static final String SP_KEY = "sp.key";
    public static final String SP_EXPIRE = "sp.expire";//有效时长
    /**
     * Common.APPID reads this same key through its own copy of the literal, so the two strings
     * must stay equal.
     */
    public static final String SP_USER = "sp.user";// 用户信息
    public static final String SP_GUIDE_SHOWED = "sp.guide.showed";//是否已显示引导页

    /**
     * Short field names, not routes; they carry no slash.
     */
    public static final String ID = "id";
    public static final String CUSID = "cusId";
    public static final String CUSZIPSMALL = "cusZpSmall";
    public static final String CAPTCHA = "captcha";

    public static final String ACTION_UPDATE = "action_update";

    // 用户更改头像
    public static final String HEADER_UPDATE = "/api/customer/info/header/update";

    // 账户
    public static final String LOGIN = "/api/customer/account/login";//登录
    public static final String REGISTER = "/api/customer/account/register";//注册
    public static final String ACCOUNT_PHONE_RESET = "/api/customer/account/phone/reset";//重置手机号
    public static final String GET_CAPTCHA = "/api/customer/account/captcha";    //获取验证码
    public static final String IS_REGISTER = "/api/customer/account/phone/check";  //检查手机号是否已注册
    public static final String CUSTOMER_INFO_GET_MY = "/api/customer/info/get/my";  //获取用户信息
    public static final String CUSTOMER_INFO_UPDATE_MY = "/api/customer/info/update/my";  //更新用户信息
    public static final String CUSTOMER_INFO_GET_CJ = "/api/customer/info/get/cj";  //获取产检信息
    public static final String CUSTOMER_INFO_UPDATE_CJ = "/api/customer/info/update/cj";  //更新产检信息
    public static final String CUSTOMER_INFO_GET_HUSBAND = "/api/customer/info/get/husband";  //获取丈夫信息
    public static final String CUSTOMER_INFO_UPDATE_HUSBAND = "/api/customer/info/update/husband";  //更新丈夫信息
    /**
     * A second avatar route beside HEADER_UPDATE, with a different path under /api/file/.
     */
    public static final String FILE_UPLOAD_HEADER = "/api/file/upload/header";  //更新头像
    public static final String RESET_PASSWORD = "/api/customer/account/password/reset";   //重置密码

    public static final String CUSTOMER_CARD_GET = "/api/customer/card/get";  //获取用户卡号
    public static final String CUSTOMER_CARD_LIST = "/api/customer/card/list";    //获取用户充值卡
    public static final String CUSTOMER_CARD_CAPTCHA = "/api/customer/card/captcha";  //充值卡-获取验证码
    public static final String CUSTOMER_CARD_CASH = "/api/customer/card/cash";    //充值卡-取现
    public static final String CUSTOMER_CARD_RECHARGE = "/api/customer/card/recharge";    //充值卡-充值
    public static final String DATA_VALIDATE_XT = "/api/test/data/validate/xt"; // 血糖数据校验
    public static final String DATA_XT_CONTROL_SAVE = "/api/test/data/xt/control/save"; //血糖控制-保存
    public static final String XT_CONTROL_LIST = "/api/test/data/xt/control/list"; //血糖控制-列表

    public static final String INFORMATION = "page/information/index/index.html";//资讯界面地址

    /**
     * Ends with a question mark, so query parameters can be appended straight after it without
     * adding a separator.
     */
    public static final String CONSULT_DETAIL = "page/information/article/article.html?";//资讯详情页

    /**
     * 小测试专用地址
     */
    public static final String CESHI = "http://www.quiz-host.example/wyApp/#/index";
    /**
     * 小测试问卷调查接口
     */
    public static final String GET_QUESTION_LIST = "/api/question/list/gwpc";
    /**
     * The three questionnaire routes share the same final segment and differ only in list, submit
     * and result.
     */
    public static final String POST_QUESTION_RESULT = "/api/question/submit/gwpc";
    public static final String GET_QUESTION_RESULT = "/api/question/result/gwpc";

    /*
     * 胎心界面
     */
    public static final String MY_ORDER = "page/oprt/index.html#/myorder";
    /**
     * These routes point into one page and differ only in the part after #, so they select views
     * within that page.
     */
    public static final String TAIXINJIANHU_RELET = "page/oprt/index.html#/relet";
    public static final String TAIXINJIANHU_PRESENT = "page/oprt/index.html#/index";

    /*
     * 胎动界面
     */
    public static final String TAIDONG_LITTLE_KNOWING = "page/oprt/index.html#/tips";
    /**
     * Unlike the page routes just above, this one is a server route under /api/.
     */
    public static final String FETALMONITOR_CHECK = "/api/oprt/ser/fetalMonitor/check";

    /**
     * A flag separate from Common.JPUSH_DEBUG, which is true while this is false.
     */
    public static final boolean debug = false;

}
