package com.brameria.doctoronlinepatient.framework.config;

/**
 * 业务参数信息
 *
 */
public class AppInfo
{
	public int appVersionCode;

	/** 服务器地址 */
	public String serverAddress;

	/** API用户名 */
	public String api_user;

	/** API密钥 */
	public String api_pwd;

	/** HTTP或TCP CRC加密key */
	public String crc;

	/** HTTP或TCP通讯版本号 */
	public String ver;

	/** 应用key */
	public String appKey;

	/** 渠道号 */
	public String sourceId;

	/** 用户登陆id */
	public String uid;

	/** 手机IMEI */
	public String imei;

	/** 手机SIM卡IMSI */
	public String imsi;

	/** 手机系统 */
	public String os;

	/** 手机系统版本号 */
	public String osVersion;

	/**
	 * Fields start as null or 0 and are filled by the caller after construction.
	 */
	public AppInfo()
	{
	}

}
