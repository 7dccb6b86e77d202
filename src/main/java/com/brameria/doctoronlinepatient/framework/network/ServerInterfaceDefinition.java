/*
 * Maps each server operation the app can call to the relative path that is appended to the server
 * address when a request is built. Every constant carries a path, an HTTP method and a retry
 * count. All constants listed here use the one-argument constructor, so each one gets POST and a
 * retry count of 1. Callers such as the upload task read getOpt() and concatenate it straight onto
 * the base address. Several constants share the same path, for example the three balance-payment
 * entries and the two clinical queries. Requests through any of them reach the same endpoint.
 */
package com.brameria.doctoronlinepatient.framework.network;

public enum ServerInterfaceDefinition {

	// 免费咨询接口定义
	OPT_FREE_CONSULTING("freeconsulting/get_FreeConsulting"),// 免费咨询
	OPT_CONSULTATION("freeconsulting/consultation"),// 找医生
	// 预约挂号接口定义
	OPT_GET_DEPARTMENT("visit/get_department"), // 预约挂号科室信息
	OPT_ADD_DEPARTMENT("visit/add_department"), // 添加常用科室
	// 图文咨询接口定义
	OPT_inquiry_get_department("inquiry/get_department"), // 科室信息
	OPT_GET_DOCTOR("inquiry/get_doctor"), // 医生信息
	OPT_GET_FEEDBACKRATE("inquiry/get_feedbackRate"), // 医生有用率
	OPT_GET_COMMENT("inquiry/get_comment"), // 某医生所有评论
	OPT_GET_SPEAKCASES("inquiry/get_speakCases"), // 某医生所有的案例
	OPT_GET_CASE_COMMENT("inquiry/get_case_comment"), // 获取某一案例的评论列表
	OPT_COMMENT_CASE("inquiry/comment_case"), // 对某一精选案例回复
	OPT_COMMENT_USER_CASE("inquiry/comment_user_case"), // 用户对某一案例回复
	OPT_IMAGE_CONSULTING_ORDER("inquiry/imageConsulting_order"), // 图文日程订单
	OPT_IMAGE_CONSULTING("inquiry/imageConsulting"), // 图文详细日程
	OPT_TELEPHONE_COUNSELING("inquiry/telephoneCounseling"), // 电话咨询
	OPT_OFFICE_IMAGE_ORDER("inquiry/office_image_order"), // 科室图文咨询日程订单
	OPT_OFFICE_IMAGE_CONSULTING("inquiry/office_image_consulting"), // 科室列表图文详细
	// 分享健康接口定义
	OPT_GET_HEALTH_CONSULT("share/get_health_consult"), // 健康态度
	OPT_GET_HEALTH_COMMENT("share/get_health_comment"), // 健康态度回复列表
	OPT_HEALTH_COMMENT("share/health_comment"), // 健康贴评论回复
	OPT_HEALTH_USER_COMMENT("share/health_user_comment"), // 用户对健康贴回复
	OPT_PATIENT_README("share/patient_readme"), // 我要说吧
	OPT_GET_README_COMMENT("share/get_readme_comment"), // 我要说吧评论
	OPT_README_COMMENT("share/readme_comment"), // 我要说吧评论回复
	OPT_README_USER_COMMENT("share/readme_user_comment"),// 我要说吧对用户回复评论
	// 我的接口定义
	OPT_GET_PERSONAL_DATA("puser/get_personal_data"), // 查询我的资料
	OPT_UPL_PERSONAL_DATA("puser/upl_personal_data"), // 修改我的资料
	OPT_UPL_PASSWORD("puser/upl_password"), // 修改密码
	OPT_GET_BALANCE("puser/get_balance"), // 查询余额
	OPT_GET_REGISTER("puser/get_register"), // 验证页面
	OPT_GET_DCHECKCODE("puser/getDCheckCode"), // 注册成功后二维码
	OPT_LOGIN("puser/login"), // 首页登录
	OPT_GET_CLINICAL("puser/get_clinical"), // 查询就诊人
	OPT_NEW_CLINICAL("puser/new_clinical"), // 新增就诊人
	OPT_UPL_CLINICAL("puser/upl_clinical"), // 修改就诊人
	OPT_DEL_CLINICAL("puser/del_clinical"), // 删除就诊人
	OPT_NEW_HEALTH_LOG("puser/new_health_log"), // 添加健康日志
	OPT_DEL_HEALTH_LOG("puser/del_health_log"), // 删除健康日志
	OPT_UPL_HEALTH_LOG("puser/upl_health_log"), // 更新健康日志
	OPT_COLLECT("puser/collect"), // 医生收藏或取消
	OPT_WHETHER_COLLECT("puser/whether_collect"), // 是否收藏该医生
	OPT_GET_COLLECTLIST("puser/get_collectList"), // 查询收藏列表
	OPT_GET_IMAGE_CONSULTING("queryhistory/image_consulting"), // 图文记录
	OPT_TELEPHONE_COUNSELING_HISTORY("queryhistory/telephone_counseling"), // 电话记录
	OPT_CLINICAL_HISTORY("queryhistory/clinical_history"), // 就诊记录
	OPT_GET_COMMENTLSIT("puser/get_commentLsit"), // 我的评论
	OPT_FEEDBACK("puser/feedback"), // 意见反馈
	OPT_TELEPHONE_COUNSELING_TIME("puser/telephone_counseling_time"), // 电话详细记录
	OPT_BALANCE_PAYMENT3("payment/balance_payment"), // 在线充值
	OPT_BALANCE_PAYMENT2("payment/balance_payment"), // 在线充值
	OPT_BALANCE_PAYMENT("payment/balance_payment"), // 在线充值
	OPT_GET_CLINICAL1("puser/get_clinical"), // 查询就诊人
	OPT_ADD_REMINDER("puser/add_medicine_reminder"), // 添加服药提醒
	OPT_UPL_REMINDER("puser/upl_medicine_reminder"), // 编辑服药提醒
	OPT_DEL_REMINDER("puser/del_medicine_reminder"), // 删除服药提醒
	OPT_GET_REMINDER("puser/get_medicine_reminder"), // 查询服药提醒
	OPT_GET_IMAGE_COMMENT("inquiry/image_comment"), // 点评
	OPT_GET_CONSULT_DETAIL("queryhistory/image_consulting_Detailed"), // 图文详细
	OPT_GET_ORIGINA("share/get_origina"), // 疾病、药品名称
	OPT_GET_CONSULTING_TIME("inquiry/get_consulting_time"), // 获取预约成功时间
	OPT_GET_ILLNESS("visit/get_illness"), // 主要症状
	OPT_GET_TEMPLATE("visit/get_template"), // 获取患者信息
	OPT_GET_CASE_HISTORY("queryhistory/get_case_history"), // 获取电子病历
	OPT_GET_VERSION("freeconsulting/versions"), // 查询版本升级
	OPT_GET_VERIFICATION("puser/verification_code"), // 获取验证码
	OPT_RETRIEVE_PASSWORD("puser/retrieve_password"), // 忘记密码
	OPT_GET_CASE_PARTICULAR("queryhistory/get_case_particular"), // 电子病历
	OPT_PAY_BY_PLUGIN("servlet/UnionpayTrade"); // 插件付款提交订单数据

	/**
	 * Relative endpoint path with no leading slash. For example "puser/login" is joined to the
	 * base address by plain string concatenation, with no separator added.
	 */
	private String opt;
	/**
	 * Default used by every constant built with the one-argument constructor.
	 */
	private RequestMethod requestMethod = RequestMethod.POST;
	/**
	 * Defaults to 1 unless the three-argument constructor supplies another value. Nothing in this
	 * enum enforces a lower bound.
	 */
	private int retryNumber = 1; // 重连次数

	private ServerInterfaceDefinition(String opt) {
		this.opt = opt;
	}

	/**
	 * Overrides only the method; the retry count keeps its default of 1.
	 */
	private ServerInterfaceDefinition(String opt, RequestMethod requestMethod) {
		this.opt = opt;
		this.requestMethod = requestMethod;
	}

	private ServerInterfaceDefinition(String opt,
			RequestMethod requestMethod, int retryNumber) {
		this.opt = opt;
		this.requestMethod = requestMethod;
		this.retryNumber = retryNumber;
	}

	/**
	 * Returns the path exactly as declared, for example "inquiry/get_doctor" for OPT_GET_DOCTOR.
	 */
	public String getOpt() {
		return opt;
	}

	public RequestMethod getRequestMethod() {
		return requestMethod;
	}

	public int getRetryNumber() {
		return retryNumber;
	}

	/**
	 * HTTP verbs a constant can declare. Each carries the verb text spelled exactly as its
	 * constant name, ready to pass to an HTTP API.
	 */
	public static enum RequestMethod {

		POST("POST"), GET("GET");

		private String requestMethodName;

		private RequestMethod(String requestMethodName) {
			this.requestMethodName = requestMethodName;
		}

		public String getRequestMethodName() {
			return requestMethodName;
		}
	}
}
