/*
 * Parses a consultation-comment reply into a CommentResponse. The response holds Comment objects,
 * each with its own list of CaseComment entries, and each entry has a PatientUser attached.
 * Binding runs on two levels: fastjson maps each JSON object onto its bean, then the nested arrays
 * are walked by hand and their parsed elements are attached. Errors are logged and the response
 * built up to that point is returned.
 */
package com.brameria.doctoronlinepatient.personal.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.CaseComment;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.PatientUser;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.personal.bean.Comment;
import com.brameria.doctoronlinepatient.personal.bean.CommentResponse;

import java.util.ArrayList;

/**
 * 咨询评论信息的解析
 * @ClassName CommentParser
 */
public class CommentParser extends BaseParser<CommentResponse> {

	@Override
	public CommentResponse parse(String json) {

		CommentResponse response = null;
		try {
			Comment comment = null;
			CaseComment caseComment = null;
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = JSONObject.parseObject(json, CommentResponse.class);
				
				if(object.get("comment") != null){
					// Elements are cast to JSONObject, so every entry of "comment" is expected to
					// be a JSON object.
					JSONArray commentArray = JSONArray.parseArray(object.getString("comment"));
					if(commentArray!= null && commentArray.size() > 0){

						for (int i = 0; i < commentArray.size(); i++) {
							JSONObject obj = (JSONObject) commentArray.get(i);
							if(obj != null){
								comment = JSONObject.parseObject(obj.toString(), Comment.class);
								if(obj.get("commentuser") != null){
									// A new list is created whenever the "commentuser" key exists,
									// replacing anything fastjson bound there, so an empty array
									// yields an empty list.
									comment.commentuser = new ArrayList<CaseComment>();
									JSONArray comUserArray = JSONArray.parseArray(obj.getString("commentuser"));
									if(comUserArray != null && comUserArray.size() > 0){
										for (int j = 0; j < comUserArray.size(); j++) {
											JSONObject comUObj = (JSONObject) comUserArray.get(j);
											if(comUObj != null){
												caseComment = JSONObject.parseObject(comUObj.toString(), CaseComment.class);
												// The nested "patientUsers" object is parsed
												// separately into a PatientUser and stored in
												// patientUser by hand.
												if(comUObj.get("patientUsers") != null){
													caseComment.patientUser = JSONObject.parseObject(comUObj.getString("patientUsers"), PatientUser.class);
												}
											}
											comment.commentuser.add(caseComment);
										}
									}
								}
							}
							// Comments are appended to response.comments in the order they appear
							// in the array.
							response.comments.add(comment);
						}
						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

}
