/*
 * Turns a JSON reply into a CaseCommentResponse holding the status code, message and a list of
 * comments, each with its poster and its replies. The parse method reads errCode and msg by hand,
 * then walks the "comment" array and, inside each entry, the "commentuser" array, binding both
 * levels to the same CaseComment type. Any exception is printed and swallowed. Callers then get
 * null when the text is not a JSON object, or the response as filled before the failure.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.CaseComment;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.CaseCommentResponse;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.PatientUser;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;

public class CaseCommentParser extends BaseParser<CaseCommentResponse> {

	@Override
	public CaseCommentResponse parse(String json) {
		CaseCommentResponse response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = new CaseCommentResponse();
				response.errCode = object.getIntValue("errCode");
				response.msg = object.getString("msg");

				if (object.get("comment") != null) {
					JSONArray array = JSONArray.parseArray(object.getString("comment"));
					if (null != array && array.size() > 0) {
						for (int i = 0; i < array.size(); i++) {
							JSONObject object2 = (JSONObject) array.get(i);
							CaseComment caseComment = JSONObject.parseObject(object2.toString(), CaseComment.class);
							// The poster sits under "patientUsers" and is bound on its own, apart
							// from the rest of the entry.
							caseComment.patientUser = JSONObject.parseObject(object2.getString("patientUsers"),
									PatientUser.class);
							
							// Replies are appended to their parent's commentuserList in array
							// order, and their own "commentuser" keys are not read, so the tree
							// stops at two levels.
							if (object2.get("commentuser") != null) {
								JSONArray array2 = JSONArray.parseArray(object2.getString("commentuser"));
								if (null != array2 && array2.size() > 0) {
									for (int j = 0; j < array2.size(); j++) {
										JSONObject jo = (JSONObject) array2.get(j);
										CaseComment tempCaseComment = JSONObject.parseObject(jo.toString(),
												CaseComment.class);
										tempCaseComment.patientUser = JSONObject.parseObject(
												jo.getString("patientUsers"), PatientUser.class);
										caseComment.commentuserList.add(tempCaseComment);
									}
								}
							}
							response.caseComments.add(caseComment);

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
