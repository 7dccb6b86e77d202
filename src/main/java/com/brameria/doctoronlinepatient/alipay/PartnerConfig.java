package com.brameria.doctoronlinepatient.alipay;

// 合作商家信息，定义为常量
// 合作身份者id
// 支付宝公钥
// 商户私钥
// 支付宝账户
public class PartnerConfig {
	// 合作身份者id
	public static final String PARTNER = "";
	// 收款支付宝账号
	public static final String SELLER = "";
	//支付宝公钥
	public static final String RSA_ALIPAY_PUBLIC = "";  
	// 商户的私钥
	public static final String RSA_PRIVATE = "";  
	// 支付宝安全支付服务apk的名称
	public final static String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
}
