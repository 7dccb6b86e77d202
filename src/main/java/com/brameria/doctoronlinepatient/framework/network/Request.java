/*
 * Carries what HttpRequestAsyncTask needs, fixed in the constructor: the interface definition
 * giving path, method and retry count, the form parameters, and the response parser.
 */
package com.brameria.doctoronlinepatient.framework.network;

import com.brameria.doctoronlinepatient.framework.parser.BaseParser;

import java.util.Map;

/**
 * 一次网络请求:接口、参数(info与auth)和结果解析器
 */
public class Request {
	private ServerInterfaceDefinition serverInterfaceDefinition;
	/**
	 * May be null; the task then sends no parameters.
	 */
	private Map<String, String> paramsMap;
	private BaseParser<?> jsonParser;

	public Request(ServerInterfaceDefinition serverInterfaceDefinition, Map<String, String> paramsMap,
			BaseParser<?> jsonParser) {
		this.serverInterfaceDefinition = serverInterfaceDefinition;
		this.paramsMap = paramsMap;
		this.jsonParser = jsonParser;
	}

	public ServerInterfaceDefinition getServerInterfaceDefinition() {
		return serverInterfaceDefinition;
	}

	public Map<String, String> getParamsMap() {
		return paramsMap;
	}

	public BaseParser<?> getJsonParser() {
		return jsonParser;
	}
}
