/*
 * Holds the int codes the app shares: a success result code of 1, three negative error codes, and
 * a run of task-type codes that name each kind of asynchronous request. Every value here differs
 * from every other, so one int identifies one case and all of them can be case labels in a single
 * switch. The class has only static final int fields, so each use is a compile-time constant.
 */
package com.solrelin.health.util;

/**
 * Nothing needs an instance; the class only groups constants.
 */
public class Constant {
	/* code */
	public static final int RESULT_CODE_SUCCESS = 1;

	/* error */
	public static final int ERROR_SERVER_ERROR = -101;
	/**
	 * The error codes -101 to -103 are all below zero while success is 1, so a sign test alone
	 * separates failure from success.
	 */
	public static final int ERROR_NO_NETWORK = -102;
	public static final int ERROR_TIMEOUT = -103;

	/* 异步任务类型 */
	public static final int LOGIN_TASK_TYPE = 10000;// 登陆
	public static final int SEND_CODE_TYPE = 10001;// 拉验证码
	public static final int FINISH_REGIST_TYPE = 10002;// 完成注册
	public static final int CHECK_ACCOUT_REGIST_TYPE = 10003;// 验证账号是否已经注册
	public static final int RESET_PASSWORD_TYPE = 10004;// 重置密码
	public static final int ACCOUNT_INFO_TYPE = 10005;// 获取用户信息
	public static final int MAIN_LUNBO_TU_TYPE = 10006;// 获取首页轮播图
	public static final int MONITOR_TIMES_TYPE = 10007;// 监护服务信息
	public static final int HEADER_UPDATE_TYPE = 10008;// 修改用户头像
	public static final int ADVICE_ADD_TYPE = 10009;// 投诉与建议
	public static final int CUSTOMER_CARD_GET_TYPE = 10010;// 根据登陆用户获取用户卡信息
	public static final int DATA_ADD_TJ_TYPE = 10011;// 添加体检数据
	public static final int PRICE_GET_TYPE = 10012;// 获取分析价格
	public static final int WEIGHT_FIRST_ADD_TYPE = 10013;// 第一次添加体重身高数据
	public static final int WEIGHT_MEASURE_CHECK_TYPE = 10014; // 上次测量时间
	public static final int WEIGHT_ADD_TYPE = 10015; // 添加健康身高体重数据
	public static final int WEIGHT_LIST_GRAPH_TYPE = 10016; // 最新的7次健康身高体重数据
	public static final int WEIGHT_LIST_TYPE = 10017; // 最新的7次健康身高体重数据
	public static final int DATA_LIST_XY_TYPE = 10019; // 已上传的2次血压数据
	public static final int DATA_ADD_XY_TYPE = 100018; // 血压保存
	public static final int TAIDONG_MEASURE_CHECK_TYPE = 10020; // 上次胎动测量时间
	public static final int DATA_ADD_TD_TYPE = 10021; // 胎动保存
	public static final int DATA_LIST_TD_TYPE = 10022; // 最新的5次胎动数据
	public static final int DATA_ADD_TX_TYPE = 10023; // 胎心保存
	public static final int DATA_LIST_TJ_TYPE = 10024; // 最新的5次体检数据
	public static final int FILE_UPLOAD_HEADER = 10025; // 上传头像
	public static final int ACCOUNT_PHONE_RESET_TYPE = 10026; // 更换手机号

	public static final int CUSTOMER_INFO_GET_MY_TYPE = 10027; // 根据登陆用户获取用户信息 我
	public static final int CUSTOMER_INFO_UPDATE_TYPE = 10028; // 修改用户信息 我
	public static final int TEST_ANALYSIS_LIST_TYPE = 10029; // 检测分析列表
	public static final int FETALMONITOR_CHECK_TYPE = 10030;
	public static final int ORDER_SAVE_TYPE = 10031;
	public static final int QUERY_TOTAL_MONEY_TYPE = 10032; // 查询充值总金额信息
	public static final int ORDER_PAY_TYPE = 10033; // 仅限orderType=1 调用 传入多个orderId(不为空)
													// 用英文逗号分隔
	public static final int ANALYSIS_REPORT_PRICE_TYPE = 10034; // 分析报告价格
	public static final int ANALYSIS_IWANT_TYPE = 10035; // 分析报告
	public static final int ANALYSIS_GET_TJ_TYPE = 10036; // 获取最新的体检数据
	public static final int CUSTOMER_CARD_RECHARGE_TYPE = 10037; // 用户充值
	public static final int SAVE_TXY_TYPE = 10038;
	public static final int XT_CONTROL_LIST_TYPE = 10039; // 系统控制列表
	public static final int DATA_VALIDATE_XT_TYPE = 10040; // 校验同期服药信息
	public static final int DATA_ADD_XT_TYPE = 10041; // 血糖数据保存
	public static final int DATA_LIST_XT_TYPE = 10042; // 上次上传的血糖数据
	public static final int DATA_XT_CONTROL_SAVE_TYPE = 10043; // 血糖数据控制表保存
	public static final int CUSTOMER_INFO_GET_HUSBAND_TYPE = 10044;// 获取配偶信息
	public static final int CUSTOMER_INFO_GET_CJ_TYPE = 10045;// 获取从属人员列表
	public static final int DOCTOR_LIST_TYPE = 10046;// 查询医生列表
	public static final int CONSUME_VIDEO_PRICE_TYPE = 10047;// 查询视频价格
	public static final int CONSUME_VIDEO_PAY_TYPE = 10048;// 视频扣费
	public static final int CONSUME_VIDEO_END_TYPE = 10049;// 视频结束
	public static final int DOCTOR_INFO_TYPE = 10050;// 根据医生IP查询记录
	public static final int CONSUME_NOTICE_TYPE = 10051;// 电子发票开具申请
	public static final int SESSION_LIST_TYPE = 10052;
	public static final int MSG_LIST_TYPE = 10053;// 获取指定医生最新的聊天记录列表
	/**
	 * Unlike their neighbours, which name requests, these two name whether a doctor's chat history
	 * is fully loaded; they still take unique numbers from the same range.
	 */
	public static final int MSG_LOADED_TYPE = 10054;// 医生的最后聊天记录全部加载完了
	public static final int MSG_LOAD_TYPE = 10055;// 需要加载
	public static final int SESSION_DELETE_TYPE = 10056;// 删除会话
	public static final int CUSTOMER_CARD_CAPTCHA_TYPE = 10057;// 获取图形验证码
	public static final int CUSTOMER_CARD_CASH_TYPE = 10058;// 提现
	public static final int CUSTOMER_CARD_LIST_TYPE = 10059;// 用户充值记录
	public static final int SYSTEM_ENUM_VAL_LIST_TYPE = 10060;// 根据枚举类型取值
	public static final int DATA_GET_TJX_TYPE = 10061;// 我的体检数据 我
	public static final int ANALYSIS_REPORT_CHECK_TYPE = 10062;// 分析报告支付提交校验
	public static final int DATA_XT_GET_TYPE = 10063;// 获取血糖控制表
	/**
	 * The run ends at 10066 with these three uncommented codes; a new task type needs a number not
	 * used above, such as 10067, to keep every value distinct.
	 */
	public static final int GET_QUESTION_LIST = 10064;
	public static final int POST_SUBMIT_QUESTION_RESULT = 10065;
	public static final int GET_QUESTION_RESULT = 10066;

}
