/*
 * Requests a server-signed payment order string, and forwards signature checks to a callback URL,
 * each through one blocking HTTP POST with 60-second connect and read timeouts.
 * getRemoteStrOrderInfo sends the order fields as JSON to the signing URL. It parses the XML reply
 * with a pull parser into a SignedOrderInfo, and joins content, quoted sign and an RSA sign_type
 * into one string. Network errors, non-200 replies, parse failures and missing or unsuccessful
 * fields all come back as null rather than as exceptions. Both public calls hold the calling
 * thread until the reply arrives or a timeout expires.
 */
package com.brameria.doctoronlinepatient.alipay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RemoteDataManager {
	/**
	 * Milliseconds: the connection timeout is set from REQUEST_TIME_OUT and the socket read
	 * timeout from RESPONSE_TIME_OUT.
	 */
	private static final int REQUEST_TIME_OUT = 60000;
	private static final int RESPONSE_TIME_OUT = 60000;

	private Context context;

	public RemoteDataManager(Context context) {
		this.context = context;
	}

	/**
	 * Returns content&sign="S"&sign_type="RSA". For example, content a=1&b=2 with sign xyz gives
	 * a=1&b=2&sign="xyz"&sign_type="RSA".
	 */
	public String getRemoteStrOrderInfo(String patienid, String orderid, String subject, String body, String total_fee,
			int opt) {
		String urlData = getRemoteUrlData(patienid, opt, orderid, subject, body, total_fee);
		if (urlData == null) {
			return null;
		}

		// content, sign and is_success must all be present, because the parser leaves any tag it
		// never saw as null.
		SignedOrderInfo parseXML = pullParseXML(urlData);
		if (parseXML == null || parseXML.getContent() == null || parseXML.getSign() == null
				|| parseXML.getIs_success() == null) {
			return null;
		}

		// The comparison ignores case, so "t" also counts as success. Any other value drops the
		// order.
		if (!"T".equalsIgnoreCase(parseXML.getIs_success())) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(parseXML.getContent()).append("&sign=").append("\"").append(parseXML.getSign()).append("\"")
				.append("&").append(getSignType());

		return sb.toString();
	}

	/**
	 * Posts sign and content as UTF-8 form fields and returns the body text only on HTTP 200. Any
	 * other status or exception gives null, and both inputs are printed to stdout.
	 */
	public String getRemoteCheckSign(String sign, String signContent) {
		String result = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, RESPONSE_TIME_OUT);
			HttpPost httpPost = new HttpPost(Constant.CALL_BACK_URL);

			ArrayList<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
			fields.add(new BasicNameValuePair("sign", sign));
			fields.add(new BasicNameValuePair("content", signContent));

			System.out.println("请求sign=" + sign);
			System.out.println("请求content=" + signContent);

			UrlEncodedFormEntity form = new UrlEncodedFormEntity(fields, "UTF-8");
			httpPost.setEntity(form);
			HttpResponse response = httpClient.execute(httpPost);
			System.out.println("getStatusCode:" + response.getStatusLine().getStatusCode());
			// On a non-200 status the request is aborted without reading the body, and result
			// stays null.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// 响应异常，终止请求
				httpPost.abort();
			} else {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
				System.out.println("返回result=" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * All order fields travel in one form field, "info", holding a JSON object. opt is stored as a
	 * number and the rest as strings, and UTF-8 form encoding keeps non-ASCII subjects intact.
	 */
	private String getRemoteUrlData(String patienid, int opt, String orderid, String subject, String body,
			String total_fee) {
		String result = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, RESPONSE_TIME_OUT);
			HttpPost httpPost = new HttpPost(Constant.GET_SIGN_URL);
			LogUtil.log(Constant.GET_SIGN_URL);

			ArrayList<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
			JSONObject obj = new JSONObject();
			obj.put("patienid", patienid);
			obj.put("orderid", orderid);
			obj.put("subject", subject);
			obj.put("body", body);
			obj.put("total_fee", total_fee);
			obj.put("opt", opt);
			fields.add(new BasicNameValuePair("info", obj.toString()));

			UrlEncodedFormEntity form = new UrlEncodedFormEntity(fields, "UTF-8");

			httpPost.setEntity(form);
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				httpPost.abort();
			} else {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
				LogUtil.log(result);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private boolean needSetProxy(Context context) {
		boolean result = true;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager.getActiveNetworkInfo();
		if (mobNetInfo != null) {
			if ("WIFI".equals(mobNetInfo.getTypeName())) {
				result = false;
			} else {
				String type = mobNetInfo.getSubtypeName();
				if (type.toLowerCase().contains("cdma")) {
					if (Proxy.getDefaultHost() == null || Proxy.getDefaultPort() == -1) {
						result = false;
					}
				} else {
					if (!mobNetInfo.getExtraInfo().contains("wap")) {
						result = false;
					}
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Tags are matched by name at any depth, and a repeated tag overwrites the earlier value. If
	 * parsing throws partway, the partly filled object is still returned, so callers must check
	 * each field.
	 */
	private SignedOrderInfo pullParseXML(String urlData) {
		SignedOrderInfo signedOrderInfo = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			// On Android the default charset is UTF-8, which matches the encoding passed to
			// setInput.
			byte[] xml = urlData.getBytes();
			ByteArrayInputStream bis = new ByteArrayInputStream(xml);
			parser.setInput(bis, "UTF-8");
			// 设置输入流 并指明编码方式

			int eventType = parser.getEventType();
			// setInput leaves the parser on START_DOCUMENT, so the first pass through the loop
			// creates signedOrderInfo before any START_TAG can use it.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					signedOrderInfo = new SignedOrderInfo();

					break;
				case XmlPullParser.START_TAG:
					if ("is_success".equals(nodeName)) {
						signedOrderInfo.setIs_success(safeNextText(parser));
					} else if ("content".equals(nodeName)) {
						// Only content is URL-decoded, and with the platform default charset. sign
						// keeps the raw text.
						signedOrderInfo.setContent(URLDecoder.decode(safeNextText(parser)));
					} else if ("sign".equals(nodeName)) {
						signedOrderInfo.setSign(safeNextText(parser));
					}
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return signedOrderInfo;
	}

	/**
	 * nextText should leave the parser on the element's END_TAG. If it does not, nextTag moves
	 * there, so the loop's next() resumes after the element.
	 */
	private String safeNextText(XmlPullParser parser) throws XmlPullParserException, IOException {
		String result = parser.nextText();
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}
}
