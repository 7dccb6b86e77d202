/*
 * Builds the Request objects the patient app sends to its server, one factory method per server
 * operation. Callers get the single shared instance from getInstance and call a builder. Most
 * builders start a fresh fastjson JSONObject in the shared object field and fill it with their
 * arguments under fixed key names. They put its text form into a new map under "info" and the
 * authorization string under "auth". Then they wrap the map with an operation constant from
 * ServerInterfaceDefinition and a new parser for the reply. If building throws, the builder
 * returns null, and only some builders print the error first.
 */
package com.brameria.doctoronlinepatient.framework.network;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.application.SoftApplication;
import com.brameria.doctoronlinepatient.expert.inquiry.parser.CaseCommentParser;
import com.brameria.doctoronlinepatient.expert.inquiry.parser.Commentparser;
import com.brameria.doctoronlinepatient.expert.inquiry.parser.DoctorCaseParser;
import com.brameria.doctoronlinepatient.expert.inquiry.parser.FeedbackrateParser;
import com.brameria.doctoronlinepatient.expert.inquiry.parser.InquiryDepartmentParser;
import com.brameria.doctoronlinepatient.expert.inquiry.parser.InquiryDoctorParser;
import com.brameria.doctoronlinepatient.expert.inquiry.parser.TelConsultParser;
import com.brameria.doctoronlinepatient.expert.parser.ConsultTimeParser;
import com.brameria.doctoronlinepatient.expert.parser.FreeConsultingParser;
import com.brameria.doctoronlinepatient.expert.visit.parser.GetDepartmentParser;
import com.brameria.doctoronlinepatient.expert.visit.parser.IllnessParser;
import com.brameria.doctoronlinepatient.expert.visit.parser.TemplateParser;
import com.brameria.doctoronlinepatient.framework.parser.SubBaseParser;
import com.brameria.doctoronlinepatient.framework.uploadimage.PublishParser;
import com.brameria.doctoronlinepatient.login.parser.LoginParser;
import com.brameria.doctoronlinepatient.more.parser.CheckInfoParser;
import com.brameria.doctoronlinepatient.personal.accountcenter.parser.BalanceParser;
import com.brameria.doctoronlinepatient.personal.accountcenter.parser.PluginParser;
import com.brameria.doctoronlinepatient.personal.casemanager.bean.Case;
import com.brameria.doctoronlinepatient.personal.history.parser.CaseHistoryParser;
import com.brameria.doctoronlinepatient.personal.history.parser.ClinicalhistoryParser;
import com.brameria.doctoronlinepatient.personal.history.parser.ConsultDetailParser;
import com.brameria.doctoronlinepatient.personal.history.parser.ImgHistoryParser;
import com.brameria.doctoronlinepatient.personal.history.parser.PhoneHistoryParser;
import com.brameria.doctoronlinepatient.personal.parser.CaseParser;
import com.brameria.doctoronlinepatient.personal.parser.CaseParticular;
import com.brameria.doctoronlinepatient.personal.parser.CollectParser;
import com.brameria.doctoronlinepatient.personal.parser.CommentParser;
import com.brameria.doctoronlinepatient.personal.parser.OriginaParser;
import com.brameria.doctoronlinepatient.personal.parser.PersonalDataParser;
import com.brameria.doctoronlinepatient.regist.parser.RegisterParser;
import com.brameria.doctoronlinepatient.share.parser.HealthConsultParser;
import com.brameria.doctoronlinepatient.share.parser.PatientReadmeParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求生成工具类
 */
public class RequestMaker {
	/**
	 * The payload being assembled. Every builder except getBaseInfoRequest replaces it with a new
	 * JSONObject before adding keys, so nothing carries over from an earlier call. Only its
	 * toString() text goes into the parameter map. fastjson's default serialization leaves out
	 * keys whose value is null, so null arguments add no key to the payload.
	 */
	private JSONObject object = new JSONObject();
	/**
	 * The shared instance, created on demand inside the synchronized getInstance.
	 */
	private static RequestMaker requestMaker = null;
	/**
	 * This static application reference is read while the instance is being constructed. It must
	 * therefore be set before the first getInstance call. If it is null, the initializer on the
	 * next line throws a NullPointerException during construction.
	 */
	private SoftApplication softApplication = SoftApplication.softApplication;
	/**
	 * The authorization string is computed once, when the singleton is built, and is sent
	 * unchanged as the "auth" entry of every builder except getBaseInfoRequest. Because it is a
	 * String field that is never reassigned, requests keep carrying this construction-time value
	 * for the life of the instance.
	 */
	private String defaultAuth = softApplication.getAuthJsonObject("");
	
	/**
	 * The map key for the serialized JSON payload; every builder sets it.
	 */
	private static final String REQUEST_INFO = "info";
	/**
	 * The map key for the authorization string; getBaseInfoRequest is the only builder that does
	 * not set it.
	 */
	private static final String REQUEST_AUTH = "auth";

	/**
	 * Private, so the only way to get an instance is through getInstance.
	 */
	private RequestMaker() {
	}

	/**
	 * Creates the builder on the first call and returns the same one afterwards. It is
	 * synchronized so that two threads calling at the same moment cannot both see null and each
	 * construct an instance with its own auth string.
	 */
	public static synchronized RequestMaker getInstance() {
		if (requestMaker == null) {
			requestMaker = new RequestMaker();
		}
		return requestMaker;
	}

	/**
	 * 个人网络请求
	 */
	
	
	/**
	 * 获取图片并且请求
	 * 
	 * @return
	 */
	public Request getBaseInfoRequest() {
		// Unlike the other builders, this one sends a fixed literal payload instead of a built
		// JSONObject and adds no "auth" entry. Its reply for the personal-data operation goes to
		// PublishParser, while getPersonalDataRequest sends the same operation constant with
		// PersonalDataParser.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			// This literal is put into the map exactly as written. It never passes through
			// fastjson, so the server receives this text byte for byte, single quotes included.
			String parStr = "{'patienid':'1'}";
			paramsMap.put(REQUEST_INFO, parStr);
			request = new Request(ServerInterfaceDefinition.OPT_GET_PERSONAL_DATA, paramsMap, new PublishParser());
		} catch (Exception e) {
			// On any exception the stack trace is printed and the method falls through to return
			// null, the pattern most builders here follow. Callers must therefore handle a null
			// Request.
			e.printStackTrace();
		}
		return request;
	}
	
	//获取会诊参与医生个人资料 
		public Request getFreeConsultingRequest() {
			// The payload is empty: the new object has no keys, so the "info" entry is the text
			// {}. Only the operation constant and FreeConsultingParser give this request its
			// meaning.
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				// The object is turned into text at this point. The map holds only Strings, so it
				// keeps the text as it was at this moment.
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				// Each call creates a new parser instance, so no parser object is shared between
				// two requests.
				request = new Request(ServerInterfaceDefinition.OPT_FREE_CONSULTING,
						paramsMap, new FreeConsultingParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}		
	
	//关闭订单期诊
		public Request getconsultationRequest(String patientid,String advisoryid,String clinicalid) {
			// The three ids go out as JSON strings. The patient id uses the key "patientid", while
			// many other builders use "patienid". The server receives the key exactly as spelled
			// in each method, so renaming a key changes that request's payload.
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("patientid",patientid);
				object.put("advisoryid", advisoryid);
				object.put("clinicalid", clinicalid);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				// The reply is read by SubBaseParser, which most of the write-style requests in
				// this class also use.
				request = new Request(ServerInterfaceDefinition.OPT_CONSULTATION,
						paramsMap, new SubBaseParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
	
	
	// 前台科室信息
		public Request getDepartment(int page, int count) {
			// page and count are ints, so they are written as JSON numbers, not quoted strings.
			// Nothing here checks their range: page 0 or a negative count reaches the server
			// unchanged. For example, page 2 and count 10 give an info object holding the numbers
			// 2 and 10.
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("page", page);
				object.put("count", count);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				request = new Request(ServerInterfaceDefinition.OPT_GET_DEPARTMENT,
						paramsMap, new GetDepartmentParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		
		//添加门诊请求
			public Request getAddDepartmentRequest(JSONObject basics,JSONObject contents,String officeid,String illnessid,String basicsid,String patienid) {
				// basics and contents are stored as JSONObject values, so they appear as nested
				// JSON objects inside the payload, not as escaped strings. If either is null, its
				// key is left out.
				Request request = null;
				try {
					Map<String, String> paramsMap = new HashMap<String, String>();
					object = new JSONObject();
					object.put("basics", basics);
					object.put("contents", contents);
					object.put("officeid", officeid);
					object.put("illnessid", illnessid);
					object.put("basicsid", basicsid);
					object.put("patienid", patienid);
					paramsMap.put(REQUEST_INFO, object.toString());
					paramsMap.put(REQUEST_AUTH, defaultAuth);
					request = new Request(ServerInterfaceDefinition.OPT_ADD_DEPARTMENT,
							paramsMap, new SubBaseParser());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return request;
			}
	/**
	 * 前台在线问诊请求
	 * 
	 * @return
	 */
	public Request getInquiryDepartmentRequest() {
		// Like getFreeConsultingRequest, it sends the empty object {} as payload; only the
		// operation constant and InquiryDepartmentParser differ.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(ServerInterfaceDefinition.OPT_inquiry_get_department, paramsMap,
					new InquiryDepartmentParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}
		
		//得到医生
		public Request getDoctorRequest(int officeid,String username,int page,int count) {
			// officeid, page and count are ints and serialize as numbers, while username is a
			// String. A null username is dropped by fastjson's default null handling, so the
			// payload then has no username key at all.
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("officeid", officeid);
				object.put("username", username);
				object.put("page", page);
				object.put("count", count);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				request = new Request(ServerInterfaceDefinition.OPT_GET_DOCTOR,
						paramsMap, new InquiryDoctorParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		
		/**
		 * Asks for one doctor's rating. doctorid is an int here, so doctor 7 is sent as
		 * "doctorid":7. getCommentRequest takes the id as a String and would send "doctorid":"7".
		 */
		public Request getFeedbackrateRequest(int doctorid) {
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("doctorid", doctorid);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				request = new Request(ServerInterfaceDefinition.OPT_GET_FEEDBACKRATE,
						paramsMap, new FeedbackrateParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		/**
		 * Pages through one doctor's comments. The reply goes to Commentparser, a different class
		 * from the CommentParser that getCommentList uses.
		 */
		public Request getCommentRequest(int page,int count,String doctorid) {
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("page", page);
				object.put("count",count);
				object.put("doctorid", doctorid);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				request = new Request(ServerInterfaceDefinition.OPT_GET_COMMENT,
						paramsMap, new Commentparser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		
		/*参数
		doctorid 医生id，标识查询哪些医生的会诊病例，classic是否精选，Int类型 doctorid和classic不能同时成立，classic优先。如果doctorid和classic均为空代表查询全部。
		page 页码
		count 每页多少条
		search 根据所搜的内容，搜索出来的内容必须包括search，可以为null 
		*/
		public Request getSpeakcaseSRequest(int doctorid,int page,int count,String search) {
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				// A doctorid of zero or below becomes null, and fastjson then leaves the key out.
				// For example, doctorid 0 sends no doctorid key, while doctorid 15 sends
				// "doctorid":15. A null search is likewise left out.
				object.put("doctorid", doctorid>0?doctorid:null);
				object.put("page", page);
				object.put("count", count);
				object.put("search", search);
				// classic takes priority over doctorid, so it stays 0 and a doctor's own cases are listed.
				object.put("classic", 0);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				request = new Request(ServerInterfaceDefinition.OPT_GET_SPEAKCASES, paramsMap, new DoctorCaseParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		/**
		 * Lists one page of comments on a case. The caseId argument is sent under the lowercase
		 * key "caseid". The reply shares CaseCommentParser with the health-item and readme comment
		 * lists.
		 */
		public Request getCaseCommentRequest(int caseId,int page,int count) {
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("caseid", caseId);
				object.put("page", page);
				object.put("count", count);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				request = new Request(ServerInterfaceDefinition.OPT_GET_CASE_COMMENT, paramsMap, new CaseCommentParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		/**
		 * Posts a new top-level comment on the case given by caseid. getAddCommentUserCaseRequest
		 * instead replies to an existing comment by commentid, using its own operation constant.
		 */
		public Request getAddCommentCaseRequest(int caseid,String patienid,String content) {
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("caseid", caseid);
				object.put("patienid", patienid);
				object.put("content", content);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				request = new Request(ServerInterfaceDefinition.OPT_COMMENT_CASE, paramsMap, new SubBaseParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		/**
		 * Replies to an existing comment. commentid selects the comment rather than the case, and
		 * the reply goes to SubBaseParser.
		 */
		public Request getAddCommentUserCaseRequest(int commentid,String patienid,String content) {
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("commentid", commentid);
				object.put("patienid", patienid);
				object.put("content", content);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				request = new Request(ServerInterfaceDefinition.OPT_COMMENT_USER_CASE, paramsMap, new SubBaseParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		
		/**
		 * Opens an image-text consulting order with one doctor. The reply is read by
		 * BalanceParser, the same parser used by the balance query, the telephone order and the
		 * office order.
		 */
		public Request getImageConsultingOrderRequest(int doctorid,String patienid) {
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("doctorid", doctorid);
				object.put("patienid",patienid);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				request = new Request(ServerInterfaceDefinition.OPT_IMAGE_CONSULTING_ORDER, paramsMap, new BalanceParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		//图文咨询请求
		public Request getImageConsultingRequest(int doctorid,String patientid,String text,String orderid,String consultid,String sequence,long timemillions) {
			// Sends one message of an image-text consultation. Two arguments go out under
			// different key names: consultid is sent as "consultingid", and timemillions as
			// "duration". getOfficeImageConsultingRequest sends "consultid" instead, so each
			// method's keys belong to its own operation.
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("patientid", patientid);
				object.put("text",text);
				object.put("orderid",orderid);
				object.put("consultingid",consultid);
				object.put("sequence",sequence);
				// timemillions is a long, so it is written as an unquoted JSON number; for
				// example, 90000 appears as 90000.
				object.put("duration", timemillions);
				object.put("doctorid",doctorid);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				request = new Request(ServerInterfaceDefinition.OPT_IMAGE_CONSULTING, paramsMap, new SubBaseParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		//电话咨询
		public Request getTelOrderRequest(int doctorid,String patienid,String appointmenttime) {
			// appointmenttime is passed through as text; this method does not parse or check its
			// format.
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("doctorid", doctorid);
				object.put("patienid",patienid);
				object.put("appointmenttime", appointmenttime);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);	
				// Like the image order, this telephone order is answered through BalanceParser.
				request = new Request(ServerInterfaceDefinition.OPT_TELEPHONE_COUNSELING, paramsMap, new BalanceParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		
		//门诊请求
		public Request getOfficeImageOrderRequest(String patientid,String officeid) {
			// This order targets an office, given by a string officeid, instead of a doctor. Its
			// reply is read with BalanceParser, as in the doctor orders above.
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("patientid", patientid);
				object.put("officeid", officeid);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);	
				request = new Request(ServerInterfaceDefinition.OPT_OFFICE_IMAGE_ORDER, paramsMap, new BalanceParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		
		//门诊图文请求
		public Request getOfficeImageConsultingRequest(String patientid,String text,String orderid,String consultid,String sequence,long timemillions) {
			// Builds the same payload as getImageConsultingRequest, except that there is no
			// doctorid and the consultation id is sent under "consultid".
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("patientid", patientid);
				object.put("text",text);
				object.put("orderid",orderid);
				object.put("consultid",consultid);
				object.put("sequence",sequence);
				object.put("duration", timemillions);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				request = new Request(ServerInterfaceDefinition.OPT_OFFICE_IMAGE_CONSULTING, paramsMap, new SubBaseParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		
		//得到健康咨询列表
		//page 页码 count 请求多少条   search 关键字
		public Request getHealthConsultRequest(int page,int count,String search) {
			// search may be null, in which case the key is left out of the payload. page and count
			// are sent as numbers.
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("page", page);
				object.put("count",count);
				object.put("search",search);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				request = new Request(ServerInterfaceDefinition.OPT_GET_HEALTH_CONSULT,paramsMap, new HealthConsultParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		//查看健康咨询评论  reportID 健康咨询id
		public Request getHealthCommentRequest(int reportid,int page,int count) {
			// reportid selects the health item whose comments are listed. Paging works as in the
			// other list builders, and the reply goes to CaseCommentParser.
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("reportid", reportid);
				object.put("page", page);
				object.put("count", count);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				request = new Request(ServerInterfaceDefinition.OPT_GET_HEALTH_COMMENT,
						paramsMap, new CaseCommentParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		//添加回复健康咨询用户评论
		public Request getAddHealthUserComment(int commentid,String patienid,String content) {
			// Replies to a user's comment on a health item. The target is commentid, not reportid,
			// and this request has its own operation constant.
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("commentid", commentid);
				object.put("patienid", patienid);
				object.put("content",content);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				request = new Request(ServerInterfaceDefinition.OPT_HEALTH_USER_COMMENT, paramsMap, new SubBaseParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
 //添加健康资讯评论
		public Request getAddHealthComment(int reportid,String patienid,String content) {
			// Adds a top-level comment to the health item given by reportid.
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("reportid", reportid);
				object.put("patienid", patienid);
				object.put("content", content);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				request = new Request(ServerInterfaceDefinition.OPT_HEALTH_COMMENT, paramsMap, new SubBaseParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		
		//得到病人健康日志
		public Request getPatientReadmeRequest(int page,int count,String patienid,String search) {
			// Lists readme entries for one patient id, with optional search text. Both are
			// Strings, so a null value drops its key from the payload.
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("page", page);
				object.put("count", count);
				object.put("patienid", patienid);
				object.put("search", search);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				request = new Request(ServerInterfaceDefinition.OPT_PATIENT_README, paramsMap, new PatientReadmeParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		
		
		//查看  病人健康日志
		public Request getReadmeCommentRequest(int readmeid,int page,int count) {
			// Lists comments on one readme entry. Keys are put in a different order than in
			// similar builders, but a JSON object is read by key name, so the order of the put
			// calls does not change what is sent.
			Request request = null;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				object = new JSONObject();
				object.put("page", page);
				object.put("count", count);
				object.put("readmeid", readmeid);
				paramsMap.put(REQUEST_INFO, object.toString());
				paramsMap.put(REQUEST_AUTH, defaultAuth);
				request = new Request(ServerInterfaceDefinition.OPT_GET_README_COMMENT, paramsMap, new CaseCommentParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		
		 //添加病人健康日志评论
				
				//添加评论
				public Request getAddReadmeCommentRequest(int readmeid,String patienid,String content) {
					// Adds a top-level comment to the readme entry given by readmeid.
					Request request = null;
					try {
						Map<String, String> paramsMap = new HashMap<String, String>();
						object = new JSONObject();
						object.put("readmeid",readmeid);
						object.put("patienid", patienid);
						object.put("content", content);
						paramsMap.put(REQUEST_INFO, object.toString());
						paramsMap.put(REQUEST_AUTH, defaultAuth);
						request = new Request(ServerInterfaceDefinition.OPT_README_COMMENT, paramsMap, new SubBaseParser());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return request;
				}
				
				//添加回复;信任评论用户
				public Request getAddReadmeUserCommentRequest(int commentid,String patienid,String content) {
					// Replies to an existing readme comment given by commentid; this request uses
					// its own operation constant.
					Request request = null;
					try {
						Map<String, String> paramsMap = new HashMap<String, String>();
						object = new JSONObject();
						object.put("commentid", commentid);
						object.put("patienid",patienid);
						object.put("content", content);
						paramsMap.put(REQUEST_INFO, object.toString());
						paramsMap.put(REQUEST_AUTH, defaultAuth);
						request = new Request(ServerInterfaceDefinition.OPT_README_USER_COMMENT, paramsMap, new SubBaseParser());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return request;
				}
	
	/**
	 * 获取个人信息
	 * 
	 * @param pid
	 * @return
	 */
	public Request getPersonalDataRequest(String pid) {
		// Fetches the profile for pid, sent under "patienid". getBaseInfoRequest targets the same
		// operation constant, but this builder also sends auth and reads the reply with
		// PersonalDataParser.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", pid);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(ServerInterfaceDefinition.OPT_GET_PERSONAL_DATA, paramsMap, new PersonalDataParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 修改个人信息请求
	 * 
	 * @param patientid
	 * @param username
	 * @param address
	 * @param age
	 * @param nickname
	 * @param sex
	 * @return
	 */
	public Request getUplPersonalDataRequest(String patientid, String username,
			String address, String age, String nickname, String sex) {
		// age and sex are taken as Strings and sent as JSON strings, so an age of 30 goes out as
		// "30", not 30. The reply is read by PersonalDataParser, as in the fetch.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", patientid);
			object.put("username", username);
			object.put("address", address);
			object.put("age", age);
			object.put("nickname", nickname);
			object.put("sex", sex);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_UPL_PERSONAL_DATA, paramsMap,
					new PersonalDataParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}
	
	/**
	 * 修改密码
	 * */
	public Request getUplPasswordRequest(String patienid,String originalpassword,String nowpassword){
		// Both the current and the new password are put into the payload exactly as passed; this
		// method does not transform them.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", patienid);
			object.put("originalpassword", originalpassword);
			object.put("nowpassword", nowpassword);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_UPL_PASSWORD, paramsMap,
					new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}
	/**
	 * 获数余额
	 */
	public Request getBalanceRequest(String patienid){
		// Asks for the balance of one patient id, and BalanceParser reads the reply.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", patienid);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_GET_BALANCE, paramsMap,
					new BalanceParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}
	
	/**
	 * 病人注册请求
	 * 
	 * @param mobile
	 * @param password
	 * @param captcha
	 * @return
	 */

	public Request getRegisterRequest(String mobile, String password,
			 String captcha) {
		// The mobile number, password and captcha go into a single payload. This method does not
		// check any of them before sending.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("mobile", mobile);
			object.put("password", password);
			object.put("captcha", captcha);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(ServerInterfaceDefinition.OPT_GET_REGISTER,
					paramsMap, new RegisterParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param mobile
	 * @return
	 */
	public Request getDcheckcodeRequest(String mobile) {
		// Requests a code for one mobile number. getAuthCodeRequest builds an identical payload
		// but sends it under a different operation constant.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("mobile", mobile);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(ServerInterfaceDefinition.OPT_GET_DCHECKCODE,
					paramsMap, new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 验证登录信息
	 * 
	 * @param mobile
	 * @param password
	 * @return
	 */
	public Request getLoginRequest(String mobile, String password) {
		// The login credentials are sent under "mobile" and "password", together with the same
		// auth string the other builders use. LoginParser reads the reply.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("mobile", mobile);
			object.put("password", password);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(ServerInterfaceDefinition.OPT_LOGIN,
					paramsMap, new LoginParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 获取病历信息请求
	 * 
	 * @param patientid
	 * @param page
	 * @param count
	 * @return
	 */
	public Request getClinicalRequest(String patientid, int page, int count) {
		// Lists one page of medical records for a patient id, and CaseParser reads the reply.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", patientid);
			object.put("page", page);
			object.put("count", count);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(ServerInterfaceDefinition.OPT_GET_CLINICAL,
					paramsMap, new CaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 添加病历请求
	 * 
	 * @param new_case
	 * @param patientid
	 * @return
	 */
	public Request getNewClinicalRequest(Case new_case, String patientid) {
		// Copies eight fields from the Case object, plus the patient id. A null new_case makes the
		// first field access throw; that exception is caught, so the method returns null. Case
		// fields that are null simply drop out of the payload.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", patientid);
			object.put("illnesname", new_case.illnesname);
			object.put("sex", new_case.sex);
			object.put("age", new_case.age);
			object.put("mobile", new_case.mobile);
			object.put("symptom", new_case.symptom);
			object.put("diagnosis", new_case.diagnosis);
			object.put("diagnosetime", new_case.diagnosetime);
			object.put("pharmacy", new_case.pharmacy);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_NEW_CLINICAL, paramsMap,
					new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 修改病历请求
	 * 
	 * @param clinicalid
	 * @param new_case
	 * @param patientid
	 * @param nameList
	 * @param delimg
	 * @return
	 */
	public Request getUplClinicalRequest(String clinicalid, Case new_case,
			String patientid, Map<String, String> nameList, List<String> delimg) {
		// Sends the same eight Case fields as getNewClinicalRequest plus clinicalid, followed by
		// the image changes. nameList becomes a nested JSON object and delimg a JSON array. For
		// example, a map with one entry a mapped to b.jpg and a list holding c.jpg give
		// "imglist":{"a":"b.jpg"} and "delimg":["c.jpg"].
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("clinicalid", clinicalid);
			object.put("patienid", patientid);
			object.put("illnesname", new_case.illnesname);
			object.put("sex", new_case.sex);
			object.put("age", new_case.age);
			object.put("mobile", new_case.mobile);
			object.put("symptom", new_case.symptom);
			object.put("diagnosis", new_case.diagnosis);
			object.put("diagnosetime", new_case.diagnosetime);
			object.put("pharmacy", new_case.pharmacy);
			object.put("imglist", nameList);
			object.put("delimg", delimg);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_UPL_CLINICAL, paramsMap,
					new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 删除病历请求
	 * 
	 * @param clinicalid
	 * @return
	 */
	public Request getDelClinicalRequest(String clinicalid) {
		// Only the record id is sent; no patient id goes with it.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("clinicalid", clinicalid);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_DEL_CLINICAL, paramsMap,
					new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 添加健康日志请求
	 * 
	 * @param title
	 * @param content
	 * @param patientid
	 * @return
	 */
	public Request getNewHealthLogRequest(String title, String content,
			String patientid) {
		// Adds a log entry with a title and content for one patient id, sent under "patienid".
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", patientid);
			object.put("title", title);
			object.put("content", content);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_NEW_HEALTH_LOG, paramsMap,
					new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 删除健康日志请求
	 * 
	 * @param healthid
	 * @return
	 */
	public Request getDelHealthLogRequest(String healthid) {
		// Identifies the entry to delete by healthid alone.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("healthid", healthid);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_DEL_HEALTH_LOG, paramsMap,
					new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 修改健康日志请求
	 * 
	 * @param healthid
	 * @param title
	 * @param content
	 * @param patientid
	 * @param imglist
	 * @param delimg
	 * @return
	 */
	public Request getUplHealthLogRequest(String healthid, String title,
			String content, String patientid, Map<String, String> imglist,
			List<String> delimg) {
		// Here the patient id goes out under "patientid", not the "patienid" key that
		// getNewHealthLogRequest uses for the same value. imglist and delimg nest as an object and
		// an array, as in getUplClinicalRequest.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("healthid", healthid);
			object.put("title", title);
			object.put("content", content);
			object.put("patientid", patientid);
			object.put("imglist", imglist);
			object.put("delimg", delimg);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(ServerInterfaceDefinition.OPT_UPL_HEALTH_LOG,
					paramsMap, new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 收藏操作
	 * 
	 * @param doctorid
	 * @param patienid
	 * @param medicineid
	 * @param illnessid
	 * @return
	 */
	public Request getCollectRequest(String doctorid, String patienid,
			String medicineid, String illnessid) {
		// All four ids are Strings. Any id passed as null is left out of the payload, so the
		// server receives only the ids that were set.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("doctorid", doctorid);
			object.put("patienid", patienid);
			object.put("medicineid", medicineid);
			object.put("illnessid", illnessid);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(ServerInterfaceDefinition.OPT_COLLECT,
					paramsMap, new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 获取收藏列表
	 * 
	 * @param patienid
	 * @param type
	 * @param page
	 * @param count
	 * @return
	 */
	public Request getCollectListRequest(String patienid, int type, int page,
			int count) {
		// type is an int and is sent as a number, next to the same page and count paging as the
		// other lists.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", patienid);
			object.put("type", type);
			object.put("page", page);
			object.put("count", count);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(ServerInterfaceDefinition.OPT_GET_COLLECTLIST,
					paramsMap, new CollectParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 验证是否被收藏
	 * 
	 * @param doctorid
	 * @param patienid
	 * @param medicineid
	 * @param illnessid
	 * @return
	 */
	public Request getWhetherCollRequest(String doctorid, String patienid,
			String medicineid, String illnessid) {
		// Takes the same four ids as getCollectRequest and builds a payload of the same shape;
		// only the operation constant differs.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("doctorid", doctorid);
			object.put("patienid", patienid);
			object.put("medicineid", medicineid);
			object.put("illnessid", illnessid);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_WHETHER_COLLECT, paramsMap,
					new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 获取图文咨询历史
	 * 
	 * @param patienid
	 * @param page
	 * @param count
	 * @return
	 */
	public Request getImageConsultingHistory(String patienid, int page,
			int count) {
		// This builder and the next three send the same payload shape: patienid plus numeric page
		// and count. They differ only in operation constant and parser; this one reads replies
		// with ImgHistoryParser.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", patienid);
			object.put("page", page);
			object.put("count", count);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_GET_IMAGE_CONSULTING,
					paramsMap, new ImgHistoryParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 获取电话咨询历史
	 * 
	 * @param patienid
	 * @param page
	 * @param count
	 * @return
	 */
	public Request getTelConsulting(String patienid, int page, int count) {
		// Telephone consulting history, read by PhoneHistoryParser.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", patienid);
			object.put("page", page);
			object.put("count", count);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_TELEPHONE_COUNSELING_HISTORY,
					paramsMap, new PhoneHistoryParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 获取期间咨询历史
	 * 
	 * @param patienid
	 * @param page
	 * @param count
	 * @return
	 */
	public Request getCliConsulting(String patienid, int page, int count) {
		// Clinical consulting history, read by ClinicalhistoryParser.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", patienid);
			object.put("page", page);
			object.put("count", count);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_CLINICAL_HISTORY, paramsMap,
					new ClinicalhistoryParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 获取评论列表
	 * 
	 * @param patienid
	 * @param page
	 * @param count
	 * @return
	 */
	public Request getCommentList(String patienid, int page, int count) {
		// The patient's comment list, read by CommentParser.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", patienid);
			object.put("page", page);
			object.put("count", count);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_GET_COMMENTLSIT, paramsMap,
					new CommentParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 请求反馈信息
	 * 
	 * @param patienid
	 * @param content
	 * @return
	 */
	public Request getFeedRequest(String patienid, String content) {
		// Sends free-text feedback with the patient id; SubBaseParser reads the reply.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", patienid);
			object.put("content", content);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(ServerInterfaceDefinition.OPT_FEEDBACK,
					paramsMap, new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 获取医生在线时间
	 * 
	 * @param doctorid
	 * @return
	 */
	public Request getTelConsultingTime(int doctorid) {
		// doctorid is an int here, so it is sent as a number. TelConsultParser reads the reply.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("doctorid", doctorid);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_TELEPHONE_COUNSELING_TIME,
					paramsMap, new TelConsultParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 余额支付或独立支付
	 * 
	 * @param patienid
	 * @param type
	 * @param orderid
	 * @param appointmenttime
	 * @param clinicalid
	 * @return
	 */
	public Request getBalancePaymentRequest(String patienid, int type,
			String orderid, String appointmenttime, String clinicalid) {
		// type is sent as a number. orderid, appointmenttime and clinicalid are Strings that drop
		// out when null, so one method can build payloads carrying only some of them.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", patienid);
			object.put("type", type);
			object.put("orderid", orderid);
			object.put("appointmenttime", appointmenttime);
			object.put("clinicalid", clinicalid);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_BALANCE_PAYMENT, paramsMap,
					new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 添加闹钟请求
	 * 
	 * @param patienid
	 * @param drugname
	 * @param patients
	 * @param agentia
	 * @param frequency
	 * @param setting
	 * @param content
	 * @return
	 */
	public Request getAddreminderRequest(String patienid, String drugname,
			String patients, String agentia, String frequency, String setting,
			String content) {
		// All seven values are Strings and are sent as JSON strings. frequency and setting are not
		// parsed or checked here.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", patienid);
			object.put("drugname", drugname);
			object.put("patients", patients);
			object.put("agentia", agentia);
			object.put("frequency", frequency);
			object.put("setting", setting);
			object.put("content", content);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(ServerInterfaceDefinition.OPT_ADD_REMINDER,
					paramsMap, new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 删除闹钟请求
	 * 
	 * @param remindid
	 * @return
	 */
	public Request getDelreminderRequest(int remindid) {
		// remindid is an int here but a String in getUplreminderRequest. The same key therefore
		// goes out as a JSON number for a delete and as a JSON string for an update.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("remindid", remindid);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(ServerInterfaceDefinition.OPT_DEL_REMINDER,
					paramsMap, new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 修改闹钟请求
	 * 
	 * @param remindid
	 * @param drugname
	 * @param patients
	 * @param agentia
	 * @param frequency
	 * @param setting
	 * @param content
	 * @return
	 */
	public Request getUplreminderRequest(String remindid, String drugname,
			String patients, String agentia, String frequency, String setting,
			String content) {
		// Sends the same reminder fields as getAddreminderRequest, keyed by remindid instead of
		// patienid.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("remindid", remindid);
			object.put("drugname", drugname);
			object.put("patients", patients);
			object.put("agentia", agentia);
			object.put("frequency", frequency);
			object.put("setting", setting);
			object.put("content", content);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(ServerInterfaceDefinition.OPT_UPL_REMINDER,
					paramsMap, new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 获取闹钟列表
	 * 
	 * @param patienid
	 * @param page
	 * @param count
	 * @return
	 */
	public Request getreminderRequest(String patienid, int page, int count) {
		// Lists one page of reminders for a patient id. SubBaseParser reads the reply, unlike the
		// other list builders, which use dedicated parsers.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", patienid);
			object.put("page", page);
			object.put("count", count);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(ServerInterfaceDefinition.OPT_GET_REMINDER,
					paramsMap, new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 获取订单列表
	 * 
	 * @param patienid
	 * @param doctorid
	 * @param type
	 * @param officeid
	 * @return
	 */
	public Request getConsultingTimeRequest(String patienid, String doctorid,
			int type, String officeid) {
		// patienid, doctorid and officeid are Strings and drop out when null, while type is an int
		// and always present. ConsultTimeParser reads the reply.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", patienid);
			object.put("doctorid", doctorid);
			object.put("type", type);
			object.put("officeid", officeid);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_GET_CONSULTING_TIME,
					paramsMap, new ConsultTimeParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 图文咨询评论
	 * 
	 * @param patienid
	 * @param doctorid
	 * @param consultid
	 * @param content
	 * @param starlevel
	 * @param type
	 * @return
	 */
	public Request getImageCommentRequest(String patienid, String doctorid,
			String consultid, String content, int starlevel, int type) {
		// starlevel and type are ints and are sent as numbers; this method does not bound
		// starlevel to any range.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("patienid", patienid);
			object.put("doctorid", doctorid);
			object.put("consultid", consultid);
			object.put("content", content);
			object.put("starlevel", starlevel);
			object.put("type", type);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_GET_IMAGE_COMMENT, paramsMap,
					new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 获取咨询详情
	 * 
	 * @param type
	 * @param consultid
	 * @return
	 */
	public Request getConsultingDetailRequest(int type, int consultid) {
		// Both type and consultid are ints and are sent as numbers. ConsultDetailParser reads the
		// reply.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("type", type);
			object.put("consultid", consultid);
			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(
					ServerInterfaceDefinition.OPT_GET_CONSULT_DETAIL, paramsMap,
					new ConsultDetailParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}
	
	/**
	 * 获取微信回调
	 * */
	public Request getPluginPayRequest(String patienid, String total_fee,String orderid,int opt){
		// total_fee is taken as a String and sent as text, while opt is sent as a number. Unlike
		// most builders, this one's catch block is empty, so a failure returns null without
		// printing anything.
		Request request = null;
		try {
			object = new JSONObject();
			object.put("patienid",patienid);
			object.put("total_fee", total_fee);
			object.put("opt", opt);
			object.put("orderid", orderid);
			
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			paramsMap.put(REQUEST_INFO, object.toString());
			request = new Request(ServerInterfaceDefinition.OPT_PAY_BY_PLUGIN, paramsMap, new PluginParser());
		} catch (Exception e) {
		}
		return request;
	}
	
	/**
	 * type and originalid are ints and are sent as numbers, and OriginaParser reads the reply.
	 * Like the payment builder above, a failure returns null without printing anything.
	 */
	public Request getOrigineRequest(int type,int originalid){
		Request request = null;
		try {
			
			object = new JSONObject();
			object.put("type", type);
			object.put("originalid", originalid);
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			paramsMap.put(REQUEST_INFO, object.toString());
			request = new Request(ServerInterfaceDefinition.OPT_GET_ORIGINA, paramsMap, new OriginaParser());
		} catch (Exception e) {
		}
		return request;
	}
	
	/**
	 * 获取疾病列表  ?
	 * @param page
	 * @param count
	 * @return
	 */
	public Request getIllnessRequest(int page,int count){
		// Pages through a list using numeric page and count, with IllnessParser reading the reply.
		// The catch block is empty, so errors return null silently.
		Request request = null;
		try {
			
			object = new JSONObject();
			object.put("page", page);
			object.put("count", count);
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			paramsMap.put(REQUEST_INFO, object.toString());
			request = new Request(ServerInterfaceDefinition.OPT_GET_ILLNESS, paramsMap, new IllnessParser());
		} catch (Exception e) {
		}
		return request;
	}
	
	/**
	 * 获取疾病模板 ？
	 * @return
	 */
	public Request getTemplateRequest(String officeid,int type,String illnessid,String verification,String patienid){
		// officeid, illnessid, verification and patienid are Strings and drop out when null, while
		// type is always present as a number. Errors return null silently.
		Request request = null;
		try {
			
			object = new JSONObject();
			object.put("officeid", officeid);
			object.put("type", type);
			object.put("illnessid", illnessid);
			object.put("verification", verification);
			object.put("patienid", patienid);
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			paramsMap.put(REQUEST_INFO, object.toString());
			request = new Request(ServerInterfaceDefinition.OPT_GET_TEMPLATE, paramsMap, new TemplateParser());
		} catch (Exception e) {
		}
		return request;
	}
	
	/**
	 * 获取病例病史 
	 * @param basicsid
	 * @param diseaseid
	 * @param type
	 * @return
	 */
	public Request getCaseHistory(int basicsid,int diseaseid,int type){
		// Sends three numeric ids and a type, and CaseHistoryParser reads the reply. The catch
		// block is empty, so errors return null silently.
		Request request = null;
		try {
			object = new JSONObject();
			object.put("basicsid", basicsid);
			object.put("diseaseid", diseaseid);
			object.put("type", type);
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			paramsMap.put(REQUEST_INFO, object.toString());
			request = new Request(ServerInterfaceDefinition.OPT_GET_CASE_HISTORY, paramsMap, new CaseHistoryParser());
		} catch (Exception e) {
		}
		return request;
	}
	

	/**
	 * 获取版本信息
	 * @return
	 */
	public Request getVersionInfoRequest(){
		Request request = null;
		try {
			object = new JSONObject();
			// type is fixed at 0, and callers cannot change it.
			object.put("type", 0);
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			paramsMap.put(REQUEST_INFO, object.toString());
			request = new Request(ServerInterfaceDefinition.OPT_GET_VERSION, paramsMap, new CheckInfoParser());
		} catch (Exception e) {
		}
		return request;
	}
	
	
	/**
	 * 获取验证码
	 * @param mobile
	 * @return
	 */
	public Request getAuthCodeRequest(String mobile) {
		// Builds the same mobile-only payload as getDcheckcodeRequest, but sends it under a
		// different operation constant.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("mobile", mobile);

			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(ServerInterfaceDefinition.OPT_GET_VERIFICATION,
					paramsMap, new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}
    /**
     * 找回密码
     * @param mobile
     * @param captcha
     * @param nowpassword
     * @return
     */
	public Request getRetrieveRequest(String mobile,String captcha,String nowpassword) {
		// The reset payload holds the mobile number, the captcha and the new password. Unlike
		// getUplPasswordRequest, no current password is sent.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("mobile", mobile);
            object.put("captcha", captcha);
            object.put("nowpassword", nowpassword);

			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(ServerInterfaceDefinition.OPT_RETRIEVE_PASSWORD,
					paramsMap, new SubBaseParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}
	
	/**
     * 病例详情
     * @param clinicalid
     * @param type
     * @param basicsid
     * @return
     */
	public Request getCaseParticular(int clinicalid,int type,int basicsid) {
		// All three ids are ints and are sent as numbers. The reply is read by a new
		// CaseParticular instance.
		Request request = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			object = new JSONObject();
			object.put("basicsid", basicsid);
			object.put("type", type);
			object.put("clinicalid", clinicalid);

			paramsMap.put(REQUEST_INFO, object.toString());
			paramsMap.put(REQUEST_AUTH, defaultAuth);
			request = new Request(ServerInterfaceDefinition.OPT_GET_CASE_PARTICULAR,
					paramsMap, new CaseParticular());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}
}
