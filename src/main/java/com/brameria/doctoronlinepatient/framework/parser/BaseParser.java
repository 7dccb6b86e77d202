/*
 * Turns a response body into T; HttpRequestAsyncTask calls parse on 200 bodies only.
 */
package com.brameria.doctoronlinepatient.framework.parser;

/**
 * 服务器返回的json解析基类
 */
public abstract class BaseParser<T> {

	public abstract T parse(String json);
}
