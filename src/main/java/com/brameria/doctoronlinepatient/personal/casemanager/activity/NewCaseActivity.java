/*
 * Lets the user fill in a case form (name, sex, age, phone, symptom, other diagnosis, diagnosis
 * date, medicine) and attach up to five images, then submits it to the server and stores the
 * result locally. When the incoming case carries an id, the form is prefilled and the submit
 * becomes an update request. The update request also carries the kept server images and the paths
 * of server images the user removed. Images picked from the gallery or taken with the camera
 * arrive through onActivityResult, join the shared imgList and are compressed and uploaded as
 * streams on submit. On a successful response the case is written to the local database and the
 * screen finishes.
 */
package com.brameria.doctoronlinepatient.personal.casemanager.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.PaintDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.PatientUser;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.cacheimage.BitmapFileCache;
import com.brameria.doctoronlinepatient.framework.db.AppDataBaseHelper;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.framework.uploadfile.UploadHelper;
import com.brameria.doctoronlinepatient.framework.uploadfile.UploadRequestAsyncTask;
import com.brameria.doctoronlinepatient.personal.casemanager.adapter.NewCaseAdapter;
import com.brameria.doctoronlinepatient.personal.casemanager.bean.Case;
import com.brameria.doctoronlinepatient.personal.casemanager.bean.GridItemImg;
import com.brameria.doctoronlinepatient.util.DateUtil;
import com.brameria.doctoronlinepatient.util.ImageUtil;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.SDcardUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.brameria.doctoronlinepatient.util.VerifyCheck;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.InputStreamBody;

public class NewCaseActivity extends BaseActivity {

	/**
	 * Opened once in initView. Used to read the stored base info for a new case and to insert the
	 * saved case after a successful submit.
	 */
	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;

	private Button btn_go_back;
	private EditText et_case_name;
	private TextView tv_sex;
	private EditText et_age;
	private EditText et_phone;
	private EditText et_symptom;
	private TextView tv_diagnose_date;
	private EditText et_other_diagnose;
	private EditText et_medicine;

	private PopupWindow popupWindow;
	private String imgPath;// 图片的路径

	private GridView gv_pics;
	private NewCaseAdapter adapter;
	/**
	 * Shared by reference with the adapter, so changing it and calling notifyDataSetChanged
	 * redraws the grid. imgType 0 means a local file path; 1 means a server path resolved through
	 * BitmapFileCache.
	 */
	private List<GridItemImg> imgList;
	/**
	 * Server image paths the user deleted by long press; they are sent only with the update
	 * request.
	 */
	private List<String> delimg;
	/**
	 * When non-null with an id, the screen edits that case. When non-null without an id, it still
	 * prefills the form but submits as a new case.
	 */
	private Case intentCase;

	public static final int RESULT_CODE = 3333;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.new_case);
	}

	@Override
	public void dealLogicBeforeInitView() {
		Intent intent = getIntent();
		if (intent != null) {
			intentCase = (Case) intent.getSerializableExtra("intentCase");
			// Only the title changes here; field values are filled in dealLogicAfterInitView.
			if (intentCase != null && StringUtil.isNotNull(intentCase.id)) {
				((TextView) findViewById(R.id.tv_title)).setText("病历管理");
			}
		}
	}

	@Override
	public void initView() {
		// Must be set before dealLogicAfterInitView reads base info and before the upload callback
		// inserts the case.
		dbHelper = AppDataBaseHelper.getInstance(this);
		db = dbHelper.getWritableDatabase();

		btn_go_back = (Button) findViewById(R.id.btn_go_back);
		btn_go_back.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		et_case_name = (EditText) findViewById(R.id.et_case_name);
		et_age = (EditText) findViewById(R.id.et_age);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_symptom = (EditText) findViewById(R.id.et_symptom);
		et_other_diagnose = (EditText) findViewById(R.id.et_other_diagnose);
		tv_diagnose_date = (TextView) findViewById(R.id.tv_diagnose_date);
		tv_diagnose_date.setOnClickListener(this);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_sex.setOnClickListener(this);
		et_medicine = (EditText) findViewById(R.id.et_medicine);

		gv_pics = (GridView) findViewById(R.id.gv_pics);
		adapter = new NewCaseAdapter(this);
		imgList = new ArrayList<GridItemImg>();
		delimg = new ArrayList<String>();
		adapter.setImgList(imgList);
		gv_pics.setAdapter(adapter);

		gv_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position equal to the list size cannot be an image, so it opens the image
				// source chooser; with two images, position 2 does this.
				if (position == imgList.size()) {
					showSelectImgWindow();
				} else {
					String path;
					// Local images open by their own path; server images open from the file cached
					// for that path.
					if (imgList.get(position).imgType == 0) {
						path = imgList.get(position).path;
					} else {
						path = BitmapFileCache.getInstance().getFilePath(imgList.get(position).path);
					}
					Intent intent = getImageFileIntent(path);
					startActivity(intent);
				}
			}
		});

		gv_pics.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				showDeleteImgDialog(position);
				// Returning true consumes the long press so the click listener does not also fire.
				return true;
			}
		});
	}

	/**
	 * 获取打开图片的intent
	 * 
	 * @param param
	 * @return
	 */
	private Intent getImageFileIntent(String param) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Without external storage the intent carries no data or type.
		if (SDcardUtil.isHasSdcard()) {
			Uri uri = Uri.fromFile(new File(param));
			System.out.println(uri.toString());
			intent.setDataAndType(uri, "image/*");
		}
		return intent;
	}

	/**
	 * 显示删除本地图片的提示
	 * 
	 * @param position
	 */
	private void showDeleteImgDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定删除图片？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Guards against a position no longer in the list. Only removed server images
				// (type 1) are recorded for deletion; local ones are just dropped.
				if (imgList.size() > position) {
					GridItemImg remove = imgList.remove(position);
					if (remove.imgType == 1) {
						delimg.add(remove.path);
					}
				}
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}


	@Override
	public void dealLogicAfterInitView() {
		// Defaults, overwritten below when a case was passed in.
		tv_sex.setText("男");
		tv_diagnose_date.setText(DateUtil.yyyyMMdd.format(new Date()));
		if (intentCase != null) {
			et_case_name.setText(intentCase.illnesname);
			et_age.setText(intentCase.age + "");
			et_medicine.setText(intentCase.pharmacy);
			et_other_diagnose.setText(intentCase.diagnosis);
			et_phone.setText(intentCase.mobile);
			et_symptom.setText(intentCase.symptom);
			// Sex is coded 0 for male and anything else for female; saveToServer uses the same
			// coding.
			tv_sex.setText(intentCase.sex == 0 ? "男" : "女");
			// A missing diagnosis time falls back to today's date.
			tv_diagnose_date.setText(intentCase.diagnosetime == null ? DateUtil.yyyyMMdd.format(new Date()) : intentCase.diagnosetime);
			// Non-empty slots are appended in order, so list positions can differ from slot
			// numbers: if only slots 2 and 4 are set, they sit at positions 0 and 1 and are later
			// sent as file1 and file2.
			if (StringUtil.isNotNull(intentCase.clinicalimg1)) {
				imgList.add(new GridItemImg(1, intentCase.clinicalimg1));
			}
			if (StringUtil.isNotNull(intentCase.clinicalimg2)) {
				imgList.add(new GridItemImg(1, intentCase.clinicalimg2));
			}
			if (StringUtil.isNotNull(intentCase.clinicalimg3)) {
				imgList.add(new GridItemImg(1, intentCase.clinicalimg3));
			}
			if (StringUtil.isNotNull(intentCase.clinicalimg4)) {
				imgList.add(new GridItemImg(1, intentCase.clinicalimg4));
			}
			if (StringUtil.isNotNull(intentCase.clinicalimg5)) {
				imgList.add(new GridItemImg(1, intentCase.clinicalimg5));
			}
			adapter.notifyDataSetChanged();
		} else {
			// A new case starts from the patient's stored age, sex and phone, if any.
			PatientUser p = dbHelper.getBaseInfo(db);
			if (p != null) {
				et_age.setText(p.age + "");
				tv_sex.setText(p.sex == 0 ? "男" : "女");
				et_phone.setText(p.mobile);
			}
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_go_back:// 返回
			dismissSoftKeyboard(this);
			finish();
			break;
		case R.id.btn_submit:// 提交
			// Keyboard is hidden before validation so error toasts and focus changes are visible.
			hideSoftKey();
			saveToServer();
			break;
		case R.id.tv_sex:
			ShowSingleSelectWindow((TextView) view);
			break;
		case R.id.tv_diagnose_date:
			showTimeCheckDialog((TextView) view);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择诊断时间
	 * 
	 * @param view
	 */
	private void showTimeCheckDialog(final TextView view) {
		Calendar c = Calendar.getInstance();
		// The picker opens on today, not on the date currently shown.
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The deprecated Date constructor takes the year minus 1900 and a zero-based
				// month, which matches DatePicker's monthOfYear.
				tv_diagnose_date.setText(DateUtil.yyyyMMdd.format(new Date(year - 1900, monthOfYear, dayOfMonth)));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * 选择性别
	 * 
	 * @param view
	 */
	private void ShowSingleSelectWindow(final TextView view) {
		// Preselects index 0 for 男, otherwise 1, matching the order of the choice array below.
		int i = "男".equals(view.getText().toString().trim()) ? 0 : 1;
		AlertDialog.Builder builder_sex = new AlertDialog.Builder(this);
		builder_sex.setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(new String[] { "男", "女" }, i, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				view.setText(which == 1 ? "女" : "男");
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null);
		builder_sex.show();
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// When no view has focus, getCurrentFocus returns null and the resulting exception is
		// caught and printed.
		if (imm.isActive()) {
			try {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加病历到服务器
	 */
	private void saveToServer() {
		// Nothing is validated or sent while the network is unavailable.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToast(R.string.network_is_not_available);
		} else {

			String case_name = et_case_name.getText().toString().trim();// 病例名称
			String sex = tv_sex.getText().toString().trim();
			String age = et_age.getText().toString().trim();
			String phone = et_phone.getText().toString().trim();
			String symptom = et_symptom.getText().toString().trim();
			String medicine = et_medicine.getText().toString().trim();
			String outer_diagnosis = et_other_diagnose.getText().toString().trim();
			String diagnosis_time = tv_diagnose_date.getText().toString().trim();
			// Checks run in order: name, age, phone, symptom. The first failure shows a toast and
			// stops; for age, phone and symptom it also clears and focuses that field.
			if (StringUtil.isNullOrEmpty(case_name)) {
				showToast("请输入病历名称");
			} else if (StringUtil.isNullOrEmpty(age)) {
				showToast("请输入年龄");
				et_age.setText("");
				et_age.requestFocus();
			} else {
				// Age must parse as an integer from 0 to 150 inclusive; "abc" or "200" both show
				// the invalid-age toast and return.
				int tempAge = 0;
				if (StringUtil.isNotNull(age)) {
					try {
						tempAge = Integer.parseInt(age);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						showToast("年龄不合法");
						et_age.setText("");
						et_age.requestFocus();
						return;
					}
					if (tempAge < 0 || tempAge > 150) {
						showToast("年龄不合法");
						et_age.setText("");
						et_age.requestFocus();
						return;
					}
				}
				if (StringUtil.isNullOrEmpty(phone)) {
					showToast("请输入手机号");
					et_phone.setText("");
					et_phone.requestFocus();
				} else if (!VerifyCheck.isMobilePhoneVerify(phone)) {
					showToast("请输入手机号");
					et_phone.setText("");
					et_phone.requestFocus();
				} else if (StringUtil.isNullOrEmpty(symptom)) {
					showToast("请输入症状");
					et_symptom.setText("");
					et_symptom.requestFocus();
				} else {
					// The id starts empty and is filled from the server response or from
					// intentCase in the callback.
					final Case newCase = new Case("", case_name, "男".equals(sex) ? 0 : 1, tempAge, phone, symptom, outer_diagnosis, diagnosis_time, medicine);
					showProgressDialog();
					Map<String, String> nameMap = new HashMap<String, String>();
					Map<String, ContentBody> streamMap = new HashMap<String, ContentBody>();
					// Keys use the 1-based list position. For a list of [server image, local
					// image], nameMap gets file1 and streamMap gets imgoperation.file2.
					if (imgList != null && imgList.size() > 0) {
						for (int i = 0; i < imgList.size(); i++) {
							if (imgList.get(i).imgType == 0) {
								Bitmap bmp = compressImg(imgList.get(i).path);
								// An image that can no longer be read is not sent.
								if (bmp != null) {
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									// The bitmap returned by compressImg is re-encoded at quality
									// 100 into memory; the stream body is named by the local path.
									bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
									streamMap.put("imgoperation.file" + (i + 1), new InputStreamBody(new ByteArrayInputStream(baos.toByteArray()), imgList.get(i).path));
								}
							} else {
								nameMap.put("file" + (i + 1), imgList.get(i).path);
							}
						}
					}
					Request request;
					// Only the update request carries the kept server image names and the deleted
					// paths; a new case sends just its fields plus the streamed local images.
					if (intentCase != null && StringUtil.isNotNull(intentCase.id)) {
						request = RequestMaker.getInstance().getUplClinicalRequest(intentCase.id, newCase, softApplication.getPid(), nameMap, delimg);
					} else {
						request = RequestMaker.getInstance().getNewClinicalRequest(newCase, softApplication.getPid());
					}
					UploadHelper.getInstance().upLoadFile(request, null, streamMap, new UploadRequestAsyncTask.OnUploadCompleteListener<SubBaseResponse>() {

						@Override
						public void onComplete(SubBaseResponse result) {
							// The progress dialog is closed on every outcome, including a null
							// result.
							dismissProgressDialog();
							if (result != null) {
								if (result.errCode == 0) {
									// A returned clinical id means a new case was created;
									// otherwise the case keeps intentCase's id and counts as
									// modified. Either way it is saved locally under the stored
									// phone number before finishing.
									if (StringUtil.isNotNull(result.clinical)) {
										newCase.id = result.clinical;
										showToast("病历添加成功");
									} else {
										newCase.id = intentCase.id;
										showToast("病历修改成功");
									}
									dbHelper.insertCase(db, newCase, SharedPrefHelper.getInstance().getPhoneNumber());
									MobclickAgent.onEvent(softApplication, "p_new_case");
									finish();
								} else {
									showToast(result.msg);
								}
							} else {
								// A null result is reported as a server error and the screen stays
								// open for retry.
								showToast("服务器错误");
							}
						}
					});
				}
			}
		}
	}

	/**
	 * 显示选择相机还是本地的popupWindow
	 */
	private void showSelectImgWindow() {
		hideSoftKey();
		View view = View.inflate(this, R.layout.select_pic_popup, null);
		// Full width, anchored to the bottom of the window that holds btn_go_back.
		popupWindow = new PopupWindow(view, android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setAnimationStyle(R.style.popupWindowAnim);
		// A non-null background lets touches outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.update();
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(btn_go_back, android.view.Gravity.BOTTOM, 0, 0);

		view.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each choice launches its picker and then closes the popup.
				NewCaseActivity.this.doTakePhoto();
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.btn_native_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewCaseActivity.this.doPickPhotoFromGallery();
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

	// 点击相册
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	// 点击拍照
	private static final int CAMERA_WITH_DATA = 3023;

	/**
	 * Computed once when the class loads, from the external storage root at that time.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/yuyi/Camera");

	/**
	 * Set before the camera starts and read back when CAMERA_WITH_DATA returns, because the camera
	 * writes to this file and the result carries no path.
	 */
	private File mCurrentPhotoFile;

	/**
	 * 从相册中找
	 */
	protected void doPickPhotoFromGallery() {
		try {
			// For a gallery pick, the path actually used comes from the returned URI in
			// onActivityResult.
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			final Intent intent = getPhotoPickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(this, "not find photo", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 拍照获取图片
	 * 
	 */
	private void doTakePhoto() {
		if (!SDcardUtil.isHasSdcard()) {
			showToast("没有SDCard");
		} else {
			try {
				PHOTO_DIR.mkdirs();
				mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
				final Intent intent = getTakePickIntent(mCurrentPhotoFile);
				startActivityForResult(intent, CAMERA_WITH_DATA);
			} catch (final ActivityNotFoundException e) {
				Toast.makeText(this, "没有照相机程序", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 用当前时间给取得的图片命名
	 */
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Names look like IMG_yyyyMMdd_HHmmss.jpg, so two photos taken within the same second get
		// the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 调用图库 返回
	 */
	public static Intent getPhotoPickIntent(File f) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/**
	 * 调用相机 返回
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning it
		// in the result data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		dealWithUploadImageOnActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 点击返回对应的 处理方法
	 */
	private void dealWithUploadImageOnActivityResult(int requestCode, int resultCode, Intent data) {
		// result is not correct
		if (resultCode != RESULT_OK) {
			// Cancelled or failed pickers leave the list unchanged.
			return;
		}

		switch (requestCode) {
		// 从相册取图片
		case PHOTO_PICKED_WITH_DATA: {
			if (data != null) {
				try {
					ContentResolver cr = this.getContentResolver();
					// Resolves the content URI to a file path; any failure is printed and the
					// image is skipped.
					imgPath = ImageUtil.getUriString(data.getData(), cr);
					showThumbnails(imgPath, false);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			break;
		}
		// 拍取照片
		case CAMERA_WITH_DATA: {
			try {
				// The camera result path is the file chosen in doTakePhoto.
				imgPath = mCurrentPhotoFile.getPath();
				showThumbnails(imgPath, false);
			} catch (Exception e) {
				e.printStackTrace();
				showToast("拍摄失败，请重新拍摄");
			}
			break;
		}
		default:
			return;
		}
	}

	/**
	 * 压缩本地图片并在GridView中显示
	 * 
	 * @param imgPath
	 *            图片的本地路径
	 */
	private void showThumbnails(String imgPath, boolean isFromServer) {
		// The returned bitmap is not kept here; the call shows a toast for an empty path, and the
		// image is compressed again at submit time.
		compressImg(imgPath);
		// At most five images are kept; a sixth is silently ignored although the grid is still
		// refreshed.
		if (imgList.size() < 5) {
			imgList.add(new GridItemImg(0, imgPath));
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 压缩图片小于200kb
	 * 
	 * @param imgPath
	 */
	private Bitmap compressImg(String imgPath) {
		if (StringUtil.isNotNull(imgPath)) {
			Bitmap resizeBitmap = ImageUtil.parseHeadBitmapToLittle(imgPath);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ExifInterface exifInterface = new ExifInterface(imgPath);
				// Only the three plain rotation tags map to degrees; undefined, normal and
				// mirrored values leave rotate at 0.
				int result = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				int rotate = 0;
				switch (result) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				}

				if (resizeBitmap != null) {
					if (rotate > 0) {
						Matrix matrix = new Matrix();
						matrix.setRotate(rotate);
						// The original is recycled only when a rotated copy was produced, so
						// resizeBitmap always points at a live bitmap.
						Bitmap rotateBitmap = Bitmap.createBitmap(resizeBitmap, 0, 0, resizeBitmap.getWidth(), resizeBitmap.getHeight(), matrix, true);
						if (rotateBitmap != null) {
							resizeBitmap.recycle();
							resizeBitmap = rotateBitmap;
						}
					}
					resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					int options = 100;
					// Quality steps down by 10 until the JPEG is at most 204800 bytes. If quality
					// 100 gives 300 KB, the loop encodes at 100 again, then at 90, and so on. Only
					// the bitmap is returned, not these bytes.
					while (baos.toByteArray().length > 200 * 1024) {
						baos.reset();
						resizeBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
						options -= 10;
					}
					return resizeBitmap;
				}
			} catch (OutOfMemoryError e) {
				// Running out of memory, like an EXIF read failure, makes the method return null,
				// so the caller skips that image.
				System.gc();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// An empty path shows a toast and yields null.
			showToast("图片路径为空");
		}
		return null;
	}
}
