/*
 * Turns a JSON reply into a CommentResponse. Top-level fields are bound by name first, then
 * commentList is replaced with the "comment" array bound to Comment. On any exception the trace is
 * printed and the result is null or the partly built response.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.Comment;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.CommentResponse;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;

public class Commentparser extends BaseParser<CommentResponse> {

	@Override
	public CommentResponse parse(String json) {
		CommentResponse response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = JSONObject.parseObject(json, CommentResponse.class);
				if (object.get("comment") != null) {
					response.commentList = JSONArray.parseArray(object.getString("comment"),
							Comment.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
