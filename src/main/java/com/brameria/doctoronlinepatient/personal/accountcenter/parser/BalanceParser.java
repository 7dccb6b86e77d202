/*
 * Turns a JSON string into a BalanceResponse by letting fastjson map keys onto same-named fields.
 * It returns null when the text parses to nothing or when parsing throws, in which case the stack
 * trace is printed first.
 */
package com.brameria.doctoronlinepatient.personal.accountcenter.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.personal.accountcenter.bean.BalanceResponse;

/**
 * 充值解析类
 */
public class BalanceParser extends BaseParser<BalanceResponse> {

	@Override
	public BalanceResponse parse(String result) {
		BalanceResponse response=null;
		try {
			JSONObject object=JSONObject.parseObject(result);
			if(object!=null){
				response=JSONObject.parseObject(result,BalanceResponse.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

}
