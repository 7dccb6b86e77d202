/*
 * Drives a screen where a patient fills in a case record and uploads it in one multipart request.
 * The record holds basic details, anamnesis answers edited in AnamnesisActivity, up to ten
 * questions shaped by the TemplateResponse passed in the Intent, a problem text and up to five
 * named photos. The hooks must run in order: dealLogicBeforeInitView stores the template maps and
 * sets up the question rows, initView binds widgets and reads those maps, and
 * dealLogicAfterInitView fills widgets that initView bound. Photo selection works through shared
 * state: imgList, curr_img_position and curr_img tie the tapped slot to the camera or gallery
 * result, the thumbnail and the upload part. An MD5 of the received basic data lets doSubmit send
 * only basicid when that data is unchanged.
 */
package com.brameria.doctoronlinepatient.expert.visit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.PatientUser;
import com.brameria.doctoronlinepatient.expert.visit.bean.TemplateResponse;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.db.AppDataBaseHelper;
import com.brameria.doctoronlinepatient.framework.db.DiseaseDBHelper;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.framework.uploadfile.UploadHelper;
import com.brameria.doctoronlinepatient.framework.uploadfile.UploadRequestAsyncTask;
import com.brameria.doctoronlinepatient.util.CrcUtil;
import com.brameria.doctoronlinepatient.util.DateUtil;
import com.brameria.doctoronlinepatient.util.ImageUtil;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.SDcardUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.brameria.doctoronlinepatient.widget.MyScrollView;
import com.brameria.doctoronlinepatient.widget.wheel.OnWheelChangedListener;
import com.brameria.doctoronlinepatient.widget.wheel.OnWheelScrollListener;
import com.brameria.doctoronlinepatient.widget.wheel.WheelView;
import com.brameria.doctoronlinepatient.widget.wheel.adapters.ArrayWheelAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * 写病历
 * 
 */
public class RandomCaseActivity extends BaseActivity {
	private Button btn_go_back;
	/**
	 * Block of basic-detail inputs that tv_base_info shows and hides; it starts hidden when the
	 * incoming template already carries basic data.
	 */
	private View ll_basic;

	private EditText et_nick_name;
	private EditText et_age;

	private EditText et_phone;

	private EditText et_diagnosis_1;// 诊断
	private EditText et_diagnosis_2;
	private EditText et_diagnosis_3;

	private TextView tv_diagnosis_1;
	private TextView tv_diagnosis_2;
	private TextView tv_diagnosis_3;

	/**
	 * Built on the first tap of tv_anamnesis and replaced by whatever bundle AnamnesisActivity
	 * returns; doSubmit copies its "value" map into basicMap, and while this stays null the
	 * anamnesis fields keep the template's values.
	 */
	private Bundle anamnesisBundle;

	private EditText et_problem;
	private EditText et_medicine_now;
	private EditText et_result;
	/**
	 * Shows the length of et_problem, or a negative overflow once the text passes 200 characters.
	 */
	private TextView tv_count;

	/**
	 * Its scroll offsets are saved before a photo is picked and restored after the thumbnail is
	 * shown, so returning from the picker does not jump the form.
	 */
	private MyScrollView sv;
	private ImageView iv_img_1;
	private ImageView iv_img_2;
	private ImageView iv_img_3;
	private ImageView iv_img_4;
	private ImageView iv_img_5;

	private EditText et_img_1;
	private EditText et_img_2;
	private EditText et_img_3;
	private EditText et_img_4;
	private EditText et_img_5;

	/**
	 * Five slots, one per image view, each holding a picked image path or "" when empty; slot 0
	 * belongs to iv_img_1 and et_img_1, slot 4 to iv_img_5 and et_img_5.
	 */
	private List<String> imgList;

	/**
	 * Range 0 to 4, set by each image click before the picker opens and saved across recreation by
	 * onSaveInstanceState.
	 */
	private int curr_img_position;// 当前的image是哪个
	// 拍照相关
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Request codes that route picker results in dealWithUploadImageOnActivityResult; they must
	 * stay distinct from ANAMNESIS_CODE, which onActivityResult checks first.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Resolved once when the class loads, under the external storage root; camera output files are
	 * created inside it.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/yuyi/Camera");
	/**
	 * Image view that receives the next thumbnail; set in showSelectImgWindow and rebuilt from the
	 * saved slot index in onRestoreInstanceState.
	 */
	private ImageView curr_img;

	private EditText et_height;
	private EditText et_weight;
	private EditText et_address;

	private PopupWindow popupWindow;
	/**
	 * True from the start of an upload until its completion callback runs; while set, the submit
	 * button only shows the progress dialog again, so one record is not sent twice.
	 */
	private boolean flag;// 标记是否上传中

	private RadioGroup rg_sex;
	private RadioButton rb_male;
	private RadioButton rb_female;
	private AlertDialog.Builder builder_sex;

	private RadioGroup rg_item1;
	private RadioGroup rg_item2;
	private RadioGroup rg_item3;
	private RadioGroup rg_item4;
	private RadioGroup rg_item5;
	private RadioGroup rg_item6;
	private RadioGroup rg_item7;
	private RadioGroup rg_item8;
	private RadioGroup rg_item9;
	private RadioGroup rg_item10;

	private AlertDialog.Builder builder_isHas;

	/**
	 * Request code for AnamnesisActivity; its result replaces anamnesisBundle.
	 */
	private static final int ANAMNESIS_CODE = 1111;

	/**
	 * Both come from Intent extras and go into the request unchanged.
	 */
	private String officeid;
	private String illnessid;

	/**
	 * Opened read-only in initView and used only to load the province and city lists.
	 */
	private DiseaseDBHelper dbHelper;
	private SQLiteDatabase db;

	/**
	 * Index-aligned lists: cities.get(i) holds the city names of province i, and both wheels in
	 * showCityDialog depend on that alignment.
	 */
	private List<String> provinces;
	private List<String[]> cities;

	/**
	 * Scroll position captured in showSelectImgWindow and restored in showThumbnails.
	 */
	private int scrollX;
	private int scrollY;

	private TextView tv_base_info;
	/**
	 * Starts as the template's basic data or null; doSubmit writes the form into it and sets it to
	 * null when nothing changed, and the request then carries basicid instead.
	 */
	private JSONObject basicMap;
	private TextView tv_anamnesis;
	public static final int RESULT_CODE = 3333;

	/**
	 * Template keys per question N from 1 to 10: templateN is the title, stateN picks text or
	 * radio input, and remindN is the text hint.
	 */
	private JSONObject tempMap;
	private JSONObject anamnesiMap;
	/**
	 * The template's anamnesis1 to anamnesis5 stored as value1 to value5, the shape passed to
	 * AnamnesisActivity under "value".
	 */
	private HashMap<String, String> valueMap;

	/**
	 * Digest of basicMap's JSON text as received; it stays null when there was no basic data or
	 * the digest failed.
	 */
	private String oldMd5;
	private String newMd5;
	/**
	 * Id of the received basic data, sent in place of basicMap when the digest shows no change.
	 */
	private String basicid;
	/**
	 * The item widgets are bound only for rows whose templateN is non-empty; doSubmit checks the
	 * same key, so rows left unbound are never read.
	 */
	private EditText et_item1;
	private EditText et_item2;
	private EditText et_item3;
	private EditText et_item4;
	private EditText et_item5;
	private EditText et_item6;
	private EditText et_item7;
	private EditText et_item8;
	private EditText et_item9;
	private EditText et_item10;
	private TextView tv_item1;
	private TextView tv_item2;
	private TextView tv_item3;
	private TextView tv_item4;
	private TextView tv_item5;
	private TextView tv_item6;
	private TextView tv_item7;
	private TextView tv_item8;
	private TextView tv_item9;
	private TextView tv_item10;

	@Override
	public void setContentLayout() {
		// The layout must be set before dealLogicBeforeInitView, because that hook already calls
		// findViewById.
		setContentView(R.layout.random_case);
	}

	/**
	 * Reads the TemplateResponse extra before the widgets are bound. It hides the basic block when
	 * basic data exists, stores the anamnesis and template maps, and shows or hides each of the
	 * ten question rows. An Intent without that extra still yields officeid and illnessid.
	 */
	@Override
	public void dealLogicBeforeInitView() {
		Intent intent = getIntent();

		if (intent != null) {
			TemplateResponse officetemplate = (TemplateResponse) intent.getSerializableExtra("TemplateResponse");
			if (officetemplate != null) {
				if (officetemplate.basicMap != null && officetemplate.basicMap.size() > 0) {
					// This local view hides the block; the field of the same name is assigned
					// later in initView.
					View ll_basic = findViewById(R.id.ll_basic);
					ll_basic.setVisibility(View.GONE);
					basicMap = officetemplate.basicMap;
					valueMap = new HashMap<>();
					valueMap.put("value1", basicMap.getString("anamnesis1"));
					valueMap.put("value2", basicMap.getString("anamnesis2"));
					valueMap.put("value3", basicMap.getString("anamnesis3"));
					valueMap.put("value4", basicMap.getString("anamnesis4"));
					valueMap.put("value5", basicMap.getString("anamnesis5"));
					try {
						// basicid is read after the digest, so a throwing digest leaves both
						// oldMd5 and basicid null and the full basicMap is always sent.
						oldMd5 = CrcUtil.MD5(basicMap.toString());
						basicid = basicMap.getString("basicsid");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (officetemplate.anamnesiMap != null && officetemplate.anamnesiMap.size() > 0) {
					anamnesiMap = officetemplate.anamnesiMap;
				}

				// Each row follows the same rule: a non-empty templateN sets the row title; stateN
				// "0" shows a free-text box hinted with remindN (empty hint when absent) and hides
				// the radio group; any other state shows the radio group instead. An empty title
				// hides the whole ll_item_N container; for example state3 "1" shows rg_item3.
				if (officetemplate.templateMap != null && officetemplate.templateMap.size() > 0) {
					tempMap = officetemplate.templateMap;
					if (StringUtil.isNotNull(tempMap.getString("template1"))) {
						tv_item1 = (TextView) findViewById(R.id.tv_item1);
						tv_item1.setText(tempMap.getString("template1"));
						et_item1 = (EditText) findViewById(R.id.et_item1);
						rg_item1 = (RadioGroup) findViewById(R.id.rg_item1);
						if ("0".equalsIgnoreCase(tempMap.getString("state1"))) {
							et_item1.setVisibility(View.VISIBLE);
							et_item1.setHint(tempMap.getString("remind1") == null ? "" : tempMap.getString("remind1"));
							rg_item1.setVisibility(View.GONE);
						} else {
							et_item1.setVisibility(View.GONE);
							rg_item1.setVisibility(View.VISIBLE);
						}
					} else {
						findViewById(R.id.ll_item_1).setVisibility(View.GONE);
					}
					if (StringUtil.isNotNull(tempMap.getString("template2"))) {
						tv_item2 = (TextView) findViewById(R.id.tv_item2);
						tv_item2.setText(tempMap.getString("template2"));
						et_item2 = (EditText) findViewById(R.id.et_item2);
						rg_item2 = (RadioGroup) findViewById(R.id.rg_item2);
						if ("0".equalsIgnoreCase(tempMap.getString("state2"))) {
							et_item2.setVisibility(View.VISIBLE);
							et_item2.setHint(tempMap.get("remind2") == null ? "" : tempMap.getString("remind2"));
							rg_item2.setVisibility(View.GONE);
						} else {
							et_item2.setVisibility(View.GONE);
							rg_item2.setVisibility(View.VISIBLE);
						}
					} else {
						findViewById(R.id.ll_item_2).setVisibility(View.GONE);
					}
					if (StringUtil.isNotNull(tempMap.getString("template3"))) {
						tv_item3 = (TextView) findViewById(R.id.tv_item3);
						tv_item3.setText(tempMap.getString("template3"));
						et_item3 = (EditText) findViewById(R.id.et_item3);
						rg_item3 = (RadioGroup) findViewById(R.id.rg_item3);
						if ("0".equalsIgnoreCase(tempMap.getString("state3"))) {
							et_item3.setVisibility(View.VISIBLE);
							et_item3.setHint(tempMap.get("remind3") == null ? "" : tempMap.getString("remind3"));
							rg_item3.setVisibility(View.GONE);
						} else {
							et_item3.setVisibility(View.GONE);
							rg_item3.setVisibility(View.VISIBLE);
						}
					} else {
						findViewById(R.id.ll_item_3).setVisibility(View.GONE);
					}
					if (StringUtil.isNotNull(tempMap.getString("template4"))) {
						tv_item4 = (TextView) findViewById(R.id.tv_item4);
						tv_item4.setText(tempMap.getString("template4"));
						et_item4 = (EditText) findViewById(R.id.et_item4);
						rg_item4 = (RadioGroup) findViewById(R.id.rg_item4);
						if ("0".equalsIgnoreCase(tempMap.getString("state4"))) {
							et_item4.setVisibility(View.VISIBLE);
							et_item4.setHint(tempMap.get("remind4") == null ? "" : tempMap.getString("remind4"));
							rg_item4.setVisibility(View.GONE);
						} else {
							et_item4.setVisibility(View.GONE);
							rg_item4.setVisibility(View.VISIBLE);
						}
					} else {
						findViewById(R.id.ll_item_4).setVisibility(View.GONE);
					}
					if (StringUtil.isNotNull(tempMap.getString("template5"))) {
						tv_item5 = (TextView) findViewById(R.id.tv_item5);
						tv_item5.setText(tempMap.getString("template5"));
						et_item5 = (EditText) findViewById(R.id.et_item5);
						rg_item5 = (RadioGroup) findViewById(R.id.rg_item5);
						if ("0".equalsIgnoreCase(tempMap.getString("state5"))) {
							et_item5.setVisibility(View.VISIBLE);
							et_item5.setHint(tempMap.get("remind5") == null ? "" : tempMap.getString("remind5"));
							rg_item5.setVisibility(View.GONE);
						} else {
							et_item5.setVisibility(View.GONE);
							rg_item5.setVisibility(View.VISIBLE);
						}
					} else {
						findViewById(R.id.ll_item_5).setVisibility(View.GONE);
					}
					if (StringUtil.isNotNull(tempMap.getString("template6"))) {
						tv_item6 = (TextView) findViewById(R.id.tv_item6);
						tv_item6.setText(tempMap.getString("template6"));
						et_item6 = (EditText) findViewById(R.id.et_item6);
						rg_item6 = (RadioGroup) findViewById(R.id.rg_item6);
						if ("0".equalsIgnoreCase(tempMap.getString("state6"))) {
							et_item6.setVisibility(View.VISIBLE);
							et_item6.setHint(tempMap.get("remind6") == null ? "" : tempMap.getString("remind6"));
							rg_item6.setVisibility(View.GONE);
						} else {
							et_item6.setVisibility(View.GONE);
							rg_item6.setVisibility(View.VISIBLE);
						}
					} else {
						findViewById(R.id.ll_item_6).setVisibility(View.GONE);
					}
					if (StringUtil.isNotNull(tempMap.getString("template7"))) {
						tv_item7 = (TextView) findViewById(R.id.tv_item7);
						tv_item7.setText(tempMap.getString("template7"));
						et_item7 = (EditText) findViewById(R.id.et_item7);
						rg_item7 = (RadioGroup) findViewById(R.id.rg_item7);
						if ("0".equalsIgnoreCase(tempMap.getString("state7"))) {
							et_item7.setVisibility(View.VISIBLE);
							et_item7.setHint(tempMap.get("remind7") == null ? "" : tempMap.getString("remind7"));
							rg_item7.setVisibility(View.GONE);
						} else {
							et_item7.setVisibility(View.GONE);
							rg_item7.setVisibility(View.VISIBLE);
						}
					} else {
						findViewById(R.id.ll_item_7).setVisibility(View.GONE);
					}
					if (StringUtil.isNotNull(tempMap.getString("template8"))) {
						tv_item8 = (TextView) findViewById(R.id.tv_item8);
						tv_item8.setText(tempMap.getString("template8"));
						et_item8 = (EditText) findViewById(R.id.et_item8);
						rg_item8 = (RadioGroup) findViewById(R.id.rg_item8);
						if ("0".equalsIgnoreCase(tempMap.getString("state8"))) {
							et_item8.setVisibility(View.VISIBLE);
							et_item8.setHint(tempMap.get("remind8") == null ? "" : tempMap.getString("remind8"));
							rg_item8.setVisibility(View.GONE);
						} else {
							et_item8.setVisibility(View.GONE);
							rg_item8.setVisibility(View.VISIBLE);
						}
					} else {
						findViewById(R.id.ll_item_8).setVisibility(View.GONE);
					}
					if (StringUtil.isNotNull(tempMap.getString("template9"))) {
						tv_item9 = (TextView) findViewById(R.id.tv_item9);
						tv_item9.setText(tempMap.getString("template9"));
						et_item9 = (EditText) findViewById(R.id.et_item9);
						rg_item9 = (RadioGroup) findViewById(R.id.rg_item9);
						if ("0".equalsIgnoreCase(tempMap.getString("state9"))) {
							et_item9.setVisibility(View.VISIBLE);
							et_item9.setHint(tempMap.get("remind9") == null ? "" : tempMap.getString("remind9"));
							rg_item9.setVisibility(View.GONE);
						} else {
							et_item9.setVisibility(View.GONE);
							rg_item9.setVisibility(View.VISIBLE);
						}
					} else {
						findViewById(R.id.ll_item_9).setVisibility(View.GONE);
					}
					if (StringUtil.isNotNull(tempMap.getString("template10"))) {
						tv_item10 = (TextView) findViewById(R.id.tv_item10);
						tv_item10.setText(tempMap.getString("template10"));
						et_item10 = (EditText) findViewById(R.id.et_item10);
						rg_item10 = (RadioGroup) findViewById(R.id.rg_item10);
						if ("0".equalsIgnoreCase(tempMap.getString("state10"))) {
							et_item10.setVisibility(View.VISIBLE);
							et_item10.setHint(tempMap.get("remind10") == null ? "" : tempMap.getString("remind10"));
							rg_item10.setVisibility(View.GONE);
						} else {
							et_item10.setVisibility(View.GONE);
							rg_item10.setVisibility(View.VISIBLE);
						}
					} else {
						findViewById(R.id.ll_item_10).setVisibility(View.GONE);
					}
				}
			}
			// Read even when no template extra is present; both are passed as-is into the submit
			// request.
			officeid = intent.getStringExtra("officeid");
			illnessid = intent.getStringExtra("illnessid");
		}
	}

	/**
	 * Binds every widget and click target, fills imgList with five empty slots, wires long-press
	 * deletion for each image and the problem-length counter, and loads the address lists. It
	 * reads anamnesiMap, so dealLogicBeforeInitView must have run.
	 */
	@Override
	public void initView() {
		dbHelper = DiseaseDBHelper.getInstance(this);
		db = dbHelper.getReadableDatabase();
		btn_go_back = (Button) findViewById(R.id.btn_go_back);
		btn_go_back.setOnClickListener(this);
		tv_base_info = (TextView) findViewById(R.id.tv_base_info);
		tv_base_info.setOnClickListener(this);
		ll_basic = findViewById(R.id.ll_basic);
		tv_anamnesis = (TextView) findViewById(R.id.tv_anamnesis);

		tv_anamnesis.setOnClickListener(this);
		if (anamnesiMap != null && anamnesiMap.size() > 0) {
			// Label shows anamnesis1, then ",anamnesis2" only when the second exists: "A" and "B"
			// give "A,B", and "A" alone gives "A".
			tv_anamnesis.setText(anamnesiMap.getString("anamnesis1") + (anamnesiMap.getString("anamnesis2") == null ? "" : ("," + anamnesiMap.getString("anamnesis2"))));
		}
		et_nick_name = (EditText) findViewById(R.id.et_nick_name);
		et_age = (EditText) findViewById(R.id.et_age);

		et_address = (EditText) findViewById(R.id.et_address);
		rb_female = (RadioButton) findViewById(R.id.rb_female);
		rb_male = (RadioButton) findViewById(R.id.rb_male);
		// The address field opens the province and city wheels on click instead of relying on
		// typing.
		et_address.setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_height = (EditText) findViewById(R.id.et_height);
		et_weight = (EditText) findViewById(R.id.et_weight);

		// 诊断
		et_diagnosis_1 = (EditText) findViewById(R.id.et_diagnosis_1);
		et_diagnosis_2 = (EditText) findViewById(R.id.et_diagnosis_2);
		et_diagnosis_3 = (EditText) findViewById(R.id.et_diagnosis_3);

		tv_diagnosis_1 = (TextView) findViewById(R.id.tv_diagnosis_1);
		// Each diagnosis date label opens a date picker and receives the chosen date.
		tv_diagnosis_1.setOnClickListener(this);
		tv_diagnosis_2 = (TextView) findViewById(R.id.tv_diagnosis_2);
		tv_diagnosis_2.setOnClickListener(this);
		tv_diagnosis_3 = (TextView) findViewById(R.id.tv_diagnosis_3);
		tv_diagnosis_3.setOnClickListener(this);
		sv = (MyScrollView) findViewById(R.id.sv);

		iv_img_1 = (ImageView) findViewById(R.id.iv_img_1);
		iv_img_2 = (ImageView) findViewById(R.id.iv_img_2);
		iv_img_3 = (ImageView) findViewById(R.id.iv_img_3);
		iv_img_4 = (ImageView) findViewById(R.id.iv_img_4);
		iv_img_5 = (ImageView) findViewById(R.id.iv_img_5);

		iv_img_1.setOnClickListener(this);
		iv_img_2.setOnClickListener(this);
		iv_img_3.setOnClickListener(this);
		iv_img_4.setOnClickListener(this);
		iv_img_5.setOnClickListener(this);

		et_img_1 = (EditText) findViewById(R.id.et_img_1);
		et_img_2 = (EditText) findViewById(R.id.et_img_2);
		et_img_3 = (EditText) findViewById(R.id.et_img_3);
		et_img_4 = (EditText) findViewById(R.id.et_img_4);
		et_img_5 = (EditText) findViewById(R.id.et_img_5);
		imgList = new ArrayList<String>();

		// Pre-filling five "" entries keeps get(i) in the long-press handlers and set(position, …)
		// in showThumbnails in range.
		for (int i = 0; i < 5; i++) {
			imgList.add("");
		}

		// 删除图片
		iv_img_1.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// Deletion is offered only for a filled slot; returning false leaves the long
				// press unconsumed, so the view's own click handling can still follow on release.
				if (StringUtil.isNotNull(imgList.get(0))) {
					showDeleteImgDialog(0, et_img_1, iv_img_1);
				}

				return false;
			}
		});

		// Slots 1 to 4 repeat the slot-0 handler; the index, EditText and ImageView passed must
		// stay aligned with the imgList order.
		iv_img_2.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if (StringUtil.isNotNull(imgList.get(1))) {
					showDeleteImgDialog(1, et_img_2, iv_img_2);
				}

				return false;
			}
		});

		iv_img_3.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if (StringUtil.isNotNull(imgList.get(2))) {
					showDeleteImgDialog(2, et_img_3, iv_img_3);
				}

				return false;
			}
		});

		iv_img_4.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if (StringUtil.isNotNull(imgList.get(3))) {
					showDeleteImgDialog(3, et_img_4, iv_img_4);
				}

				return false;
			}
		});

		iv_img_5.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if (StringUtil.isNotNull(imgList.get(4))) {
					showDeleteImgDialog(4, et_img_5, iv_img_5);
				}

				return false;
			}
		});

		findViewById(R.id.btn_submit).setOnClickListener(this);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);

		et_problem = (EditText) findViewById(R.id.et_problem);
		et_medicine_now = (EditText) findViewById(R.id.et_medicine_now);
		et_result = (EditText) findViewById(R.id.et_result);

		tv_count = (TextView) findViewById(R.id.tv_count);

		et_problem.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Up to 180 characters the count is black, from 181 to 200 red, and above 200 it
				// shows the overflow as a negative number: 150 shows "150", 190 a red "190", 215 a
				// red "-15". doSubmit later keeps only the first 200 characters.
				if (s.length() <= 200) {
					if (s.length() > 180) {
						tv_count.setTextColor(Color.RED);
					} else {
						tv_count.setTextColor(Color.BLACK);
					}
					tv_count.setText(new StringBuilder().append(s.length()));
				} else {
					tv_count.setTextColor(Color.RED);
					tv_count.setText(new StringBuilder().append(200 - s.length()));
				}

			}
		});

		et_problem.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Scrolling of the outer view is switched off on press and back on on release, so
				// dragging inside the multi-line problem box moves its text; returning false lets
				// the EditText still handle the touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sv.setCanScroll(false);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					sv.setCanScroll(true);
				}

				return false;
			}
		});

		// Both lists come from the disease database opened above and are read by showCityDialog
		// and updateCities.
		cities = dbHelper.getCitys(db);
		provinces = dbHelper.getProvince(db);
	}

	/***
	 * 
	 * @param curr_et
	 *            当前的EditText
	 * @param curr_iv
	 *            当前的图片
	 */
	private void showDeleteImgDialog(final int position, final EditText curr_et, final ImageView curr_iv) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定删除图片？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming clears the stored path, the typed name and the thumbnail, so doSubmit
				// skips the slot and no longer needs a name for it.
				imgList.set(position, "");
				curr_et.setText("");
				curr_iv.setImageResource(R.drawable.add_pic);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Fills the form from the template's basicMap when present, with sex 0 checking male and any
	 * other value female. Otherwise it uses the locally stored PatientUser, which supplies only
	 * address, age, sex, name and phone. It uses widgets bound in initView.
	 */
	@Override
	public void dealLogicAfterInitView() {
		if (basicMap != null && basicMap.size() > 0) {
			et_nick_name.setText(basicMap.getString("nickname"));
			findViewById(R.id.rb_female).setSelected(true);
			if (basicMap.getIntValue("sex") == 0) {
				rb_male.setChecked(true);
			} else {
				rb_female.setChecked(true);
			}
			et_age.setText(basicMap.getString("age"));
			et_height.setText(basicMap.getString("height"));
			et_weight.setText(basicMap.getString("weight"));
			et_address.setText(basicMap.getString("district"));
			et_phone.setText(basicMap.getString("contact"));
			et_diagnosis_1.setText(basicMap.getString("diagnose1"));
			tv_diagnosis_1.setText(basicMap.getString("diagnose1time"));

			et_diagnosis_2.setText(basicMap.getString("diagnose2"));
			tv_diagnosis_2.setText(basicMap.getString("diagnose2time"));

			et_diagnosis_3.setText(basicMap.getString("diagnose3"));
			tv_diagnosis_3.setText(basicMap.getString("diagnose3time"));
		} else {
			AppDataBaseHelper helper = AppDataBaseHelper.getInstance(this);
			SQLiteDatabase db = helper.getWritableDatabase();
			PatientUser p = helper.getBaseInfo(db);
			if (null != p) {
				et_address.setText(p.address == null ? "" : p.address);
				// The numeric age is joined with "" to get its text.
				et_age.setText(p.age + "");
				if (p.sex == 0) {
					rb_male.setChecked(true);
				} else {
					rb_female.setChecked(true);
				}
				et_nick_name.setText(p.username == null ? "" : p.username);
				et_phone.setText(p.mobile == null ? "" : p.mobile);
			}

		}
	}

	/**
	 * Dispatches every click registered with this listener in initView, keyed by view id.
	 */
	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_go_back:
			dismissSoftKeyboard(this);
			finish();
			break;
		case R.id.btn_submit:
			// With an upload in flight, a second tap only shows the progress dialog again.
			if (!flag) {
				doSubmit();
			} else {
				showProgressDialog();
			}

			break;
		case R.id.et_address:
			// The keyboard is hidden first so it does not cover the popup that follows.
			hideSoftKey();
			showCityDialog();
			break;
		case R.id.tv_base_info:
			if (ll_basic.isShown()) {
				ll_basic.setVisibility(View.GONE);

				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first; without that the arrow would have empty bounds.
				Drawable d_botom = getResources().getDrawable(R.drawable.arrow_bottom);
				d_botom.setBounds(0, 0, d_botom.getMinimumWidth(), d_botom.getMinimumHeight());
				tv_base_info.setCompoundDrawables(null, null, d_botom, null);
			} else {
				ll_basic.setVisibility(View.VISIBLE);
				Drawable d_up = getResources().getDrawable(R.drawable.arrow_up);
				d_up.setBounds(0, 0, d_up.getMinimumWidth(), d_up.getMinimumHeight());
				tv_base_info.setCompoundDrawables(null, null, d_up, null);
			}
			break;
		case R.id.tv_diagnosis_1:
			hideSoftKey();
			showDateCheckDialog(tv_diagnosis_1);
			break;
		case R.id.tv_diagnosis_2:
			hideSoftKey();
			showDateCheckDialog(tv_diagnosis_2);
			break;
		case R.id.tv_diagnosis_3:
			hideSoftKey();
			showDateCheckDialog(tv_diagnosis_3);
			break;
		case R.id.tv_anamnesis:
			// The anamnesis screen opens only when the template carried anamnesis data.
			if (anamnesiMap != null && anamnesiMap.size() > 0) {
				Intent intent = new Intent(this, AnamnesisActivity.class);
				// The bundle is built once; later taps resend the last bundle AnamnesisActivity
				// returned, so that screen gets the previous answers back.
				if (anamnesisBundle == null) {
					anamnesisBundle = new Bundle();

					anamnesisBundle.putSerializable("anamnesis", new HashMap<String, Object>(anamnesiMap));
					anamnesisBundle.putSerializable("value", valueMap);
				}
				intent.putExtra("anamnesis", anamnesisBundle);
				startActivityForResult(intent, ANAMNESIS_CODE);
			}
			break;
		case R.id.iv_img_1:
			// The slot index is recorded before the picker opens, because the result is stored in
			// imgList at this index.
			curr_img_position = 0;
			showSelectImgWindow(iv_img_1);
			break;
		case R.id.iv_img_2:
			curr_img_position = 1;
			showSelectImgWindow(iv_img_2);
			break;
		case R.id.iv_img_3:
			curr_img_position = 2;
			showSelectImgWindow(iv_img_3);
			break;
		case R.id.iv_img_4:
			curr_img_position = 3;
			showSelectImgWindow(iv_img_4);
			break;
		case R.id.iv_img_5:
			curr_img_position = 4;
			showSelectImgWindow(iv_img_5);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a date picker set to today and writes the chosen date into tv in the DateUtil.yyyyMMdd
	 * format; doSubmit reads these labels as diagnose1time to diagnose3time.
	 */
	private void showDateCheckDialog(final TextView tv) {
		Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// java.util.Date counts years from 1900, so the picker year is reduced by 1900;
				// the month is zero-based on both sides and passes through unchanged.
				tv.setText(DateUtil.yyyyMMdd.format(new Date(year - 1900, monthOfYear, dayOfMonth)));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.show();

	}

	/***
	 * 
	 * @param view
	 * @param dialog_type
	 *            0表示：性别选择
	 */
	private void ShowSingleSelectWindow(final EditText view, int dialog_type) {
		// Preselects the current value. Type 0 selects index 0 for "男", and any other text, empty
		// included, selects "女" at 1. Type 1 selects 0 for "无" and otherwise "有" at 1. The chosen
		// item is written back into the same EditText.
		int defaultValue;
		switch (dialog_type) {
		case 0:
			if ("男".equals(view.getText().toString().trim())) {
				defaultValue = 0;
			} else {
				defaultValue = 1;
			}
			builder_sex = new AlertDialog.Builder(this);
			builder_sex.setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(new String[] { "男", "女" }, defaultValue, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					view.setText(which == 1 ? "女" : "男");
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null);
			builder_sex.show();
			break;

		case 1:
			if ("无".equals(view.getText().toString().trim())) {
				defaultValue = 0;
			} else {
				defaultValue = 1;
			}
			builder_isHas = new AlertDialog.Builder(this);
			builder_isHas.setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(new String[] { "无", "有" }, defaultValue, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					view.setText(which == 1 ? "有" : "无");
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null);
			builder_isHas.show();
			break;

		default:
			break;
		}

	}

	/**
	 * Maps a checked radio id to the value sent to the server: rb_male gives "0", rb_female "1",
	 * rb_no "无" and rb_yes "有"; any other id, including -1 when nothing is checked, gives "".
	 */
	private String getTextByid(int id) {
		String text = "";
		switch (id) {
		case R.id.rb_male:
			text = "0";
			break;
		case R.id.rb_female:
			text = "1";
			break;
		case R.id.rb_no:
			text = "无";
			break;
		case R.id.rb_yes:
			text = "有";
			break;
		default:
			break;
		}
		return text;
	}

	/**
	 * Checks the network, reads and validates the form, builds the basic JSON and the contents
	 * JSON, encodes the images and sends one multipart upload. Without a network it only shows a
	 * toast.
	 */
	private void doSubmit() {

		// 判断网络
		if (!NetUtil.isNetDeviceAvailable(RandomCaseActivity.this)) {
			showToast(R.string.network_is_not_available);
		} else {

			// 添加模板评论
			String template1 = null;
			// A templateN stays null for rows the template hides, so the matching contentN is put
			// as null.
			String template2 = null;
			String template3 = null;
			String template4 = null;
			String template5 = null;
			String template6 = null;
			String template7 = null;
			String template8 = null;
			String template9 = null;
			String template10 = null;

			String nickname = et_nick_name.getText().toString().trim();
			// The sex group returns "0" or "1" through getTextByid.
			String sex = getTextByid(rg_sex.getCheckedRadioButtonId());
			String age = et_age.getText().toString().trim();
			String height = et_height.getText().toString().trim();
			String weight = et_weight.getText().toString().trim();
			String district = et_address.getText().toString().trim();
			String contact = et_phone.getText().toString().trim();
			String diagnose1 = et_diagnosis_1.getText().toString().trim();
			String diagnose1time = tv_diagnosis_1.getText().toString().trim();
			String diagnose2 = et_diagnosis_2.getText().toString().trim();
			String diagnose2time = tv_diagnosis_2.getText().toString().trim();
			String diagnose3 = et_diagnosis_3.getText().toString().trim();
			String diagnose3time = tv_diagnosis_3.getText().toString().trim();
			// Each shown row is read from its radio group when stateN is "1" and from its text box
			// otherwise.
			if (tempMap != null) {
				if (StringUtil.isNotNull(tempMap.getString("template1"))) {
					if ("1".equalsIgnoreCase(tempMap.getString("state1"))) {
						template1 = getTextByid(rg_item1.getCheckedRadioButtonId());
					} else {
						template1 = et_item1.getText().toString().trim();
					}
				}
				if (StringUtil.isNotNull(tempMap.getString("template2"))) {
					if ("1".equalsIgnoreCase(tempMap.getString("state2"))) {
						template2 = getTextByid(rg_item2.getCheckedRadioButtonId());
					} else {
						template2 = et_item2.getText().toString().trim();
					}
				}
				if (StringUtil.isNotNull(tempMap.getString("template3"))) {
					if ("1".equalsIgnoreCase(tempMap.getString("state3"))) {
						template3 = getTextByid(rg_item3.getCheckedRadioButtonId());
					} else {
						template3 = et_item3.getText().toString().trim();
					}
				}
				if (StringUtil.isNotNull(tempMap.getString("template4"))) {
					if ("1".equalsIgnoreCase(tempMap.getString("state4"))) {
						template4 = getTextByid(rg_item4.getCheckedRadioButtonId());
					} else {
						template4 = et_item4.getText().toString().trim();
					}
				}
				if (StringUtil.isNotNull(tempMap.getString("template5"))) {
					if ("1".equalsIgnoreCase(tempMap.getString("state5"))) {
						template5 = getTextByid(rg_item5.getCheckedRadioButtonId());
					} else {
						template5 = et_item5.getText().toString().trim();
					}
				}
				if (StringUtil.isNotNull(tempMap.getString("template6"))) {
					if ("1".equalsIgnoreCase(tempMap.getString("state6"))) {
						template6 = getTextByid(rg_item6.getCheckedRadioButtonId());
					} else {
						template6 = et_item6.getText().toString().trim();
					}
				}
				if (StringUtil.isNotNull(tempMap.getString("template7"))) {
					if ("1".equalsIgnoreCase(tempMap.getString("state7"))) {
						template7 = getTextByid(rg_item7.getCheckedRadioButtonId());
					} else {
						template7 = et_item7.getText().toString().trim();
					}
				}
				if (StringUtil.isNotNull(tempMap.getString("template8"))) {
					if ("1".equalsIgnoreCase(tempMap.getString("state8"))) {
						template8 = getTextByid(rg_item8.getCheckedRadioButtonId());
					} else {
						template8 = et_item8.getText().toString().trim();
					}
				}
				if (StringUtil.isNotNull(tempMap.getString("template9"))) {
					if ("1".equalsIgnoreCase(tempMap.getString("state9"))) {
						template9 = getTextByid(rg_item9.getCheckedRadioButtonId());
					} else {
						template9 = et_item9.getText().toString().trim();
					}
				}
				if (StringUtil.isNotNull(tempMap.getString("template10"))) {
					if ("1".equalsIgnoreCase(tempMap.getString("state10"))) {
						template10 = getTextByid(rg_item10.getCheckedRadioButtonId());
					} else {
						template10 = et_item10.getText().toString().trim();
					}
				}
			}

			// Only the first empty one of nickname, age, height, weight, district and contact gets
			// a toast and focus; diagnoses, question answers, problem text and photos are optional
			// here.
			if (StringUtil.isNullOrEmpty(nickname)) {
				showToast("请输入昵称");
				et_nick_name.requestFocus();
			} else if (StringUtil.isNullOrEmpty(age)) {
				showToast("请输入年龄");
				et_age.requestFocus();
			} else if (StringUtil.isNullOrEmpty(height)) {
				showToast("请输入身高");
				et_height.requestFocus();
			} else if (StringUtil.isNullOrEmpty(weight)) {
				showToast("请输入体重");
				et_weight.requestFocus();
			} else if (StringUtil.isNullOrEmpty(district)) {
				showToast("请输入地区");
				et_address.requestFocus();
			} else if (StringUtil.isNullOrEmpty(contact)) {
				showToast("请输入联系方式");
				et_phone.requestFocus();
			} else {
				// Null when the template had no basic data or an earlier submit found it
				// unchanged, so a new object is started.
				if (basicMap == null) {
					basicMap = new JSONObject();
				}
				basicMap.put("nickname", nickname);
				// Sex, age, height and weight are stored as integers; age text "35" becomes 35.
				basicMap.put("sex", Integer.parseInt(sex));
				basicMap.put("age", Integer.parseInt(age));
				basicMap.put("height", Integer.parseInt(height));
				basicMap.put("weight", Integer.parseInt(weight));
				basicMap.put("district", district);
				basicMap.put("contact", contact);
				basicMap.put("diagnose1", diagnose1);
				basicMap.put("diagnose1time", diagnose1time);
				basicMap.put("diagnose2", diagnose2);
				basicMap.put("diagnose2time", diagnose2time);
				basicMap.put("diagnose3", diagnose3);
				basicMap.put("diagnose3time", diagnose3time);

				// Anamnesis values are replaced only after the anamnesis screen has been opened,
				// using the latest answers it returned.
				if (anamnesisBundle != null) {
					if (anamnesisBundle.get("value") != null) {
						Map<String, String> valueMap = (Map<String, String>) anamnesisBundle.getSerializable("value");
						basicMap.put("anamnesis1", valueMap.get("value1"));
						basicMap.put("anamnesis2", valueMap.get("value2"));
						basicMap.put("anamnesis3", valueMap.get("value3"));
						basicMap.put("anamnesis4", valueMap.get("value4"));
						basicMap.put("anamnesis5", valueMap.get("value5"));
					}
				}
				try {
					// Equal digests mean the form reproduced the received object's JSON text, so
					// basicMap is dropped and basicid is sent instead. Any change, or a null
					// oldMd5, keeps the full object with a null id.
					newMd5 = CrcUtil.MD5(basicMap.toString());
					if (newMd5.equals(oldMd5)) {
						basicMap = null;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				JSONObject contents = new JSONObject();
				contents.put("content1", template1);
				contents.put("content2", template2);
				contents.put("content3", template3);
				contents.put("content4", template4);
				contents.put("content5", template5);
				contents.put("content6", template6);
				contents.put("content7", template7);
				contents.put("content8", template8);
				contents.put("content9", template9);
				contents.put("content10", template10);
				// 当前用药
				contents.put("medicine", et_medicine_now.getText().toString().trim());
				// 当前治疗
				contents.put("therapeutic", et_result.getText().toString().trim());
				// 问题描述
				String subject = et_problem.getText().toString().trim();

				// An empty problem text is left out; 250 characters are cut to the first 200.
				if (StringUtil.isNotNull(subject)) {
					if (subject.length() >= 201) {
						subject = subject.substring(0, 200);
					}
					contents.put("subject", subject);
				}
				// Names are index-aligned with imgList, so entry i names the photo in slot i.
				List<String> imgNameList = new ArrayList<String>();

				imgNameList.add(et_img_1.getText().toString().trim());
				imgNameList.add(et_img_2.getText().toString().trim());
				imgNameList.add(et_img_3.getText().toString().trim());
				imgNameList.add(et_img_4.getText().toString().trim());
				imgNameList.add(et_img_5.getText().toString().trim());

				// basicid goes out only when basicMap was dropped as unchanged.
				Request request = RequestMaker.getInstance().getAddDepartmentRequest(basicMap, contents, officeid, illnessid, basicMap == null ? basicid : null, softApplication.getPid());

				Map<String, ContentBody> streamMap = new HashMap<String, ContentBody>();
				// Each filled slot is decoded again from its path and encoded as JPEG at quality
				// 100 into part "imgoperation.file" plus slot+1, so slot 2 becomes
				// imgoperation.file3. Empty slots give a null bitmap and are skipped, needing no
				// name.
				if (imgList != null && imgList.size() > 0) {
					for (int i = 0; i < imgList.size(); i++) {
						// 转化为Bitmap
						Bitmap bmp = compressImg(imgList.get(i));
						if (bmp != null) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

							// A filled slot without a name stops the whole submit before the
							// progress dialog and the flag are set, so the user can add the name
							// and try again.
							if (StringUtil.isNullOrEmpty(imgNameList.get(i))) {
								showToast("请输入图片对应的名字");
								return;
							}
							// The typed name plus the path's extension, URL-encoded as UTF-8: name
							// "chest" with "/x/IMG_1.jpg" gives "chest.jpg".
							String imgName = imgNameList.get(i) + "." + getExtensionName(imgList.get(i));
							try {
								streamMap.put("imgoperation.file" + (i + 1), new InputStreamBody(new ByteArrayInputStream(baos.toByteArray()), URLEncoder.encode(imgName, "utf-8")));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Set just before the upload starts and cleared in the callback.
				showProgressDialog();
				flag = true;

				UploadHelper.getInstance().upLoadFile(request, null, streamMap, new UploadRequestAsyncTask.OnUploadCompleteListener<SubBaseResponse>() {

					@Override
					public void onComplete(SubBaseResponse result) {
						// The flag is cleared first so a failed upload can be retried. errCode 0
						// means success: the server message is shown, the keyboard hidden, a
						// "random_case" analytics event logged and the screen closed. Other codes
						// show the server message, and a null result shows a server-error toast.
						dismissProgressDialog();
						flag = false;
						if (result != null) {
							if (result.errCode == 0) {
								showToast(result.msg);
								RandomCaseActivity.this.dismissSoftKeyboard(RandomCaseActivity.this);
								MobclickAgent.onEvent(softApplication, "random_case");

								RandomCaseActivity.this.finish();
							} else {
								// 显示错误信息
								showToast(result.msg);
							}
						} else {
							showToast("服务器错误");
						}

					}

				});
			}
		}
	}

	/**
	 * Returns the text after the last dot when a dot exists and is not the last character:
	 * "a.b.jpg" gives "jpg". A name without a dot, or ending in one, comes back whole ("photo"
	 * gives "photo"), and null or "" come back as they are.
	 */
	public static String getExtensionName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}

	/***
	 * 隐藏软件盘
	 */
	private void hideSoftKey() {
		// getCurrentFocus() is null when no view has focus; the catch keeps that case from ending
		// the activity.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive()) {
			try {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 拍照或选择相册
	 * 
	 * @param iv
	 *            当前的图片
	 */
	private void showSelectImgWindow(ImageView iv) {
		// Remembers the target view and the scroll position, then shows a bottom popup with
		// camera, gallery and cancel buttons; each button closes the popup after starting its
		// action.
		hideSoftKey();
		curr_img = iv;
		// 记录当前的滚动位置
		scrollY = sv.getScrollY();
		scrollX = sv.getScrollX();

		View view = View.inflate(RandomCaseActivity.this, R.layout.select_pic_popup, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(null);

		popupWindow.setAnimationStyle(R.style.popupWindowAnim);
		popupWindow.update();

		popupWindow.setFocusable(true);
		// PopupWindow reacts to outside touches only when it has a background on older platform
		// versions, so this PaintDrawable replaces the null one set above.
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		// btn_go_back only supplies the window token; Gravity.BOTTOM with zero offsets places the
		// popup at the bottom of the screen.
		popupWindow.showAtLocation(btn_go_back, Gravity.BOTTOM, 0, 0);

		view.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doTakePhoto();
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.btn_native_pic).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doPickPhotoFromGallery();
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	// 请求Gallery程序
	protected void doPickPhotoFromGallery() {
		// Starts the system image picker; its answer comes back under PHOTO_PICKED_WITH_DATA as a
		// content URI in the result Intent. A device with no picker app gets a toast.
		try {
			// 创建一个以当前时间为名称的文件
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());

			final Intent intent = getPhotoPickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(RandomCaseActivity.this, "not find photo", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * File the camera app writes to; kept across recreation through the saved instance state.
	 */
	private File mCurrentPhotoFile;

	/**
	 * The camera app can push this activity out of memory. Keeping the target file path and the
	 * slot lets the CAMERA_WITH_DATA result find the photo, and its thumbnail its place, after the
	 * activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			if (mCurrentPhotoFile != null) {
				outState.putString("mCurrentPhotoFile", mCurrentPhotoFile.getPath());
			}
			outState.putInt("curr_img_position", curr_img_position);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// A path already set is kept; the saved path is used only when none is present.
		if (mCurrentPhotoFile == null) {
			if (savedInstanceState != null) {
				if (savedInstanceState.getString("mCurrentPhotoFile") != null) {
					mCurrentPhotoFile = new File(savedInstanceState.getString("mCurrentPhotoFile"));
				}
			}
		}
		// The slot being filled, on this activity's own views.
		curr_img_position = savedInstanceState.getInt("curr_img_position");
		// Rebuilds the target view from the saved index: position 3 maps to iv_img_4.
		curr_img = new ImageView[] { iv_img_1, iv_img_2, iv_img_3, iv_img_4, iv_img_5 }[curr_img_position];
		// The base call restores the view hierarchy state, including typed text, after the fields
		// above are set.
		super.onRestoreInstanceState(savedInstanceState);
	}

	// 请求Camera程序
	private void doTakePhoto() {
		// Needs external storage; the camera app gets a new timestamped file to write the
		// full-size photo into, and the result arrives under CAMERA_WITH_DATA.
		if (SDcardUtil.isHasSdcard()) {// 判断是否有SDCard
			try {
				// 创建一个以当前时间为名称的文件
				PHOTO_DIR.mkdirs();// 创建照片的存储目录
				mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());

				final Intent intent = getTakePickIntent(mCurrentPhotoFile);
				startActivityForResult(intent, CAMERA_WITH_DATA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(RandomCaseActivity.this, "没有照相机程序", Toast.LENGTH_LONG).show();
			}
		} else {
			showToast("没有SDCard");
		}
	}

	/*
	 * 用当前时间给取得的图片命名
	 */
	public static String getPhotoFileName() {
		// The quoted 'IMG' is literal text, giving names such as "IMG_" + eight date digits + "_"
		// + six time digits + ".jpg"; two calls within the same second give the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	public static Intent getPhotoPickIntent(File f) {// 请求Gallery程序
		// Picks from the external image store with any image MIME type.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/**
	 * 拍照的在SD卡里面路径(照像机程序)
	 */
	public static Intent getTakePickIntent(File f) {
		// EXTRA_OUTPUT with a file URI makes the camera app save the photo to f instead of
		// returning only a thumbnail.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Anamnesis results are handled here; every other request code goes to the image handler.
		if (requestCode == ANAMNESIS_CODE) {
			// Leaving AnamnesisActivity without result data keeps the previous bundle.
			if (data != null) {
				anamnesisBundle = data.getBundleExtra("anamnesis");
			}
		} else {
			dealWithUploadImageOnActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		System.out.println("------------------------------------------");
		super.onConfigurationChanged(config);
	}

	/**
	 * Last image path resolved from a camera or gallery result.
	 */
	private String imgPath;

	/**
	 * Ignores results that are not RESULT_OK. A camera photo is first inserted into MediaStore
	 * from the saved file to get a content URI, and both branches then resolve the URI to a path
	 * through ImageUtil.getUriString and show the thumbnail. A camera failure asks the user to
	 * retake the photo; a gallery failure is only logged.
	 */
	private void dealWithUploadImageOnActivityResult(int requestCode, int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String PATH = null;
			switch (requestCode) {
			case CAMERA_WITH_DATA:
				// 将保存在本地的图片取出并缩小后显示在界面上
				try {
					Uri u = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), mCurrentPhotoFile.getAbsolutePath(), null, null));
					ContentResolver cr = getContentResolver();
					PATH = ImageUtil.getUriString(u, cr);
					imgPath = PATH;
					showThumbnails(PATH);
				} catch (Exception e) {
					// 做错误处理
					e.printStackTrace();
					showToast("拍摄失败，请重新拍摄");
				}
				break;

			case PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的
				try {
					if (data != null) {
						ContentResolver cr = getContentResolver();
						PATH = ImageUtil.getUriString(data.getData(), cr);
						imgPath = PATH;
						showThumbnails(PATH);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Stores the path in the current slot, shows the decoded thumbnail in curr_img and restores
	 * the scroll position. The restore is posted so it runs after the pending layout pass, which
	 * would otherwise move the view.
	 */
	private void showThumbnails(final String imgPath) {
		if (imgList == null) {
			imgList = new ArrayList<String>();
			for (int i = 0; i < 5; i++) {
				imgList.add("");
			}
		}

		imgList.set(curr_img_position, imgPath);

		Bitmap bm = compressImg(imgPath);

		if (bm != null) {
			curr_img.setImageBitmap(bm);
		} else {
			showToast("拍摄失败，请重新拍摄");
		}

		sv.post(new Runnable() {

			@Override
			public void run() {
				sv.scrollTo(scrollX, scrollY);
			}
		});

	}

	// 转化为Bitmap
	@SuppressLint("NewApi")
	private Bitmap compressImg(String imgPath) {
		// Decodes a reduced bitmap through ImageUtil, rotates it upright from its EXIF orientation
		// and returns it; an empty path returns null without touching the file.
		Bitmap resizeBitmap = null;
		if (StringUtil.isNotNull(imgPath)) {
			resizeBitmap = ImageUtil.parseHeadBitmapToLittle(imgPath);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				ExifInterface exif = new ExifInterface(imgPath);
				// Only the three plain rotation tags change the bitmap; every other orientation
				// value, including undefined, leaves it as decoded.
				int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

				int rotate = 0;

				switch (result) {
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				default:
					break;

				}

				if (resizeBitmap != null) {
					if (rotate > 0) {
						Matrix matrix = new Matrix();
						matrix.setRotate(rotate);

						// A 90-degree rotation of a 400x300 bitmap yields 300x400; the original is
						// recycled only once the rotated copy exists.
						Bitmap rBitmap = Bitmap.createBitmap(resizeBitmap, 0, 0, resizeBitmap.getWidth(), resizeBitmap.getHeight(), matrix, true);
						if (rBitmap != null) {
							resizeBitmap.recycle();
							resizeBitmap = rBitmap;
						}
					}

					resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				}

				// Quality drops by 10 per pass (100, 90, 80…) while the encoded bytes exceed 200
				// KB (204800 bytes); these bytes stay local, and the bitmap is what is returned.
				int options = 100;
				while (baos.toByteArray().length > 200 * 1024) {
					baos.reset();
					resizeBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
					options -= 10;
				}
			} catch (Error e) {
				// Errors such as running out of memory while decoding are caught; a collection is
				// requested and whatever bitmap is held, possibly null, is returned.
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return resizeBitmap;

	}

	/***
	 * 显示城市选择拖框
	 */
	private void showCityDialog() {
		// Shows province and city wheels in a bottom popup; Save writes the chosen pair into
		// et_address.
		dismissSoftKeyboard(this);
		View view = View.inflate(this, R.layout.address_check_dialog, null);
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final WheelView wv_province = (WheelView) view.findViewById(R.id.province);
		final WheelView wv_city = (WheelView) view.findViewById(R.id.city);
		Button btn_save = (Button) view.findViewById(R.id.btn_save);

		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The province name is added only for wheel indexes 1 to 27, otherwise "",
				// followed by two spaces and the city at the two wheel positions; province index 3
				// with city index 2 gives provinces.get(3) + "  " + cities.get(3)[2].
				et_address.setText((wv_province.getCurrentItem() > 0 && wv_province.getCurrentItem() < 28 ? provinces.get(wv_province.getCurrentItem()) : "") + "  "
						+ cities.get(wv_province.getCurrentItem())[wv_city.getCurrentItem()]);
				popupWindow.dismiss();

			}
		});

		wv_province.setViewAdapter(new ArrayWheelAdapter<String>(this, provinces.toArray(new String[] {})));

		// The city wheel starts with the cities of province 0, matching the province wheel's
		// initial position.
		updateCities(wv_city, cities, 0);

		wv_province.setVisibleItems(4);

		wv_province.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Once a fling ends, the flag is cleared and the city wheel is reloaded for the
				// province it stopped on.
				scrolling = false;
				updateCities(wv_city, cities, wv_province.getCurrentItem());
			}
		});

		wv_province.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Each province change reloads the cities right away while the flag is false.
				if (!scrolling) {
					updateCities(wv_city, cities, newValue);
				}
			}
		});

		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popupWindowAnim);
		popupWindow.update();

		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.showAtLocation(btn_go_back, Gravity.BOTTOM, 0, 0);
	}

	private void updateCities(WheelView city, List<String[]> cities, int index) {

		// Replaces the city wheel's items with province index's cities at text size 18 and selects
		// the middle one: 9 cities select index 4, and 1 city selects 0.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cities.get(index));
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(cities.get(index).length / 2);
	}

	/**
	 * Read by the province change listener to decide whether to reload cities on each change; the
	 * scroll-finished listener sets it back to false.
	 */
	private boolean scrolling = false;
}
