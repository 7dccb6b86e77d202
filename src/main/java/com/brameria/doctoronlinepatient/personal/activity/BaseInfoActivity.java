/*
 * Lets the patient view and edit their profile. When the screen is built it fetches the stored
 * profile and fills the text fields, gender buttons and avatar. Submitting sends the edited
 * fields, plus a new avatar when one was chosen, as one multipart upload and closes the screen on
 * success. A new avatar comes from the camera or the gallery through onActivityResult, which
 * records its file path in imgPath and shows a downsized, upright preview. The address field opens
 * a two-wheel picker fed by province and city lists that initView reads from the local database.
 */
package com.brameria.doctoronlinepatient.personal.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.PaintDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.framework.db.DiseaseDBHelper;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.framework.uploadfile.UploadHelper;
import com.brameria.doctoronlinepatient.framework.uploadfile.UploadRequestAsyncTask;
import com.brameria.doctoronlinepatient.personal.bean.PersonalDataResponse;
import com.brameria.doctoronlinepatient.util.ImageUtil;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.SDcardUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.brameria.doctoronlinepatient.widget.wheel.OnWheelChangedListener;
import com.brameria.doctoronlinepatient.widget.wheel.OnWheelScrollListener;
import com.brameria.doctoronlinepatient.widget.wheel.WheelView;
import com.brameria.doctoronlinepatient.widget.wheel.adapters.ArrayWheelAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.InputStreamBody;

public class BaseInfoActivity extends BaseActivity {
	public static final int RESULT_CODE = 3333; //修改个人信息回退值

	/**
	 * Read by the province wheel's change listener, which refreshes the city wheel only while this
	 * is false; the scroll-finished listener resets it to false.
	 */
	private boolean scrolling = false;
	private RadioGroup rg_sex;
	private RadioButton rb_male, rb_female;
	private EditText et_nick_name, et_name, et_age, et_phone;
	private TextView et_address;
	private NetWorkImageView iv_head;

	private DiseaseDBHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Province names, with cities.get(i) holding the city names for province position i; the
	 * address picker relies on that entry existing for every province position.
	 */
	private List<String> provinces;
	private List<String[]> cities;

	/**
	 * Computed once when the class loads, from the external storage root; both photo actions
	 * create the directory before using it.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/yuyi/Camera");
	/**
	 * Request codes that tell the gallery result from the camera result in onActivityResult.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Target file handed to the camera; it is read back in onActivityResult because the camera
	 * writes the full image there rather than returning it in the result intent.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private Button btn_go_back;

	/**
	 * Filesystem path of the avatar chosen since the screen opened; null until a pick or capture
	 * succeeds, and doChangeInfo attaches an image only when it is set.
	 */
	private String imgPath;

	/**
	 * True from the moment an upload starts until its callback runs; while it is set, pressing
	 * submit only shows the progress dialog again.
	 */
	private boolean flag;

	private PopupWindow popupWindow;

	/**
	 * Maps the checked gender button to the code sent to the server: male gives "0", female gives
	 * "1", and no selection (id -1) gives an empty string. The load callback reads the same
	 * encoding back, checking male for sex 0 and female for any other value.
	 */
	private String getTextByid(int id) {
		String str = "";
		switch (id) {
			case R.id.rb_male:
				str = "0";
				break;
			case R.id.rb_female:
				str = "1";
				break;
		}
		return str;
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.base_info);
	}

	@Override
	public void dealLogicBeforeInitView() {
		et_nick_name = (EditText) findViewById(R.id.et_nick_name);
		et_name = (EditText) findViewById(R.id.et_name);
		et_age = (EditText) findViewById(R.id.et_age);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_address = (TextView) findViewById(R.id.et_address);
		et_address.setOnClickListener(this);

		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		rb_male = (RadioButton) findViewById(R.id.rb_male);
		rb_female = (RadioButton) findViewById(R.id.rb_female);

		iv_head = (NetWorkImageView) findViewById(R.id.iv_head);
		iv_head.setOnClickListener(this);

		// With no network the form is left blank but still editable.
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance().getPersonalDataRequest(softApplication.getPid());
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<PersonalDataResponse>() {

				@Override
				public void onComplete(PersonalDataResponse result, String resultString) {
					// The dialog is dismissed before the result is inspected, so it closes on
					// success, server error and a null result alike.
					dismissProgressDialog();
					if (result != null) {
						// errCode 0 means success; any other code shows the server's message and
						// leaves the fields untouched. Null strings become empty text, and an age
						// of 0 shows as blank rather than "0".
						if (result.errCode == 0) {
							et_address.setText(result.patientUser.address == null ? "" : result.patientUser.address);
							et_name.setText(result.patientUser.username == null ? "" : result.patientUser.username);
							et_nick_name.setText(result.patientUser.nickname == null ? "" : result.patientUser.nickname);
							et_age.setText(result.patientUser.age == 0 ? "" : result.patientUser.age + "");
							et_phone.setText(result.patientUser.mobile == null ? "" : result.patientUser.mobile);
							if (result.patientUser.head != null)
								iv_head.loadBitmap(result.patientUser.head, R.drawable.default_avatar, true);
							if (result.patientUser.sex == 0) {
								rb_male.setChecked(true);
							} else {
								rb_female.setChecked(true);
							}
						} else {
							showToast(result.msg);
						}
					} else {
						showToast("服务器错误");
					}
				}
			});
		}
	}

	@Override
	public void initView() {
		btn_go_back = (Button) findViewById(R.id.btn_go_back);
		btn_go_back.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		// Both lists are loaded once per screen here, so showCityDialog can build its wheels
		// without touching the database.
		dbHelper = DiseaseDBHelper.getInstance(this);
		db = dbHelper.getReadableDatabase();
		cities = dbHelper.getCitys(db);
		provinces = dbHelper.getProvince(db);
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
			case R.id.btn_go_back:
				dismissSoftKeyboard(this);
				finish();
				break;
			case R.id.btn_submit:
				if (!flag) {
					doChangeInfo();
				} else {
					showProgressDialog();
				}
				break;
			case R.id.iv_head:
				showSelectImgWindow();
				break;
			case R.id.et_address:
				showCityDialog();
			default:
				break;
		}
	}

	/**
	 * Reads the trimmed form values and sends them with the avatar in one upload; no field is
	 * validated here, so empty strings reach the server as they are.
	 */
	private void doChangeInfo() {
		final String nickname = et_nick_name.getText().toString().trim();
		String username = et_name.getText().toString().trim();
		String age = et_age.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		String sex = getTextByid(rg_sex.getCheckedRadioButtonId());
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			// Set before the upload starts and cleared in its callback whatever the outcome.
			flag = true;
			final Request request = RequestMaker.getInstance().getUplPersonalDataRequest(softApplication.getPid(),
					username, address, age, nickname, sex);
			Map<String, ContentBody> streamMap = new HashMap<String, ContentBody>();
			// The image is read again from its path at submit time instead of being kept from the
			// preview; with no path the stream map stays empty and only the text fields are sent.
			if (!StringUtil.isNullOrEmpty(imgPath)) {
				Bitmap bmp = compressImg(imgPath);
				// An image that can no longer be read is not sent.
				if (bmp != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Encoded at full JPEG quality and sent under the part name "head", with the
					// local path as the file name.
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					ContentBody body = new InputStreamBody(new ByteArrayInputStream(baos.toByteArray()), imgPath);
					streamMap.put("head", body);
				}
			}
			UploadHelper.getInstance().upLoadFile(request, null, streamMap,
					new UploadRequestAsyncTask.OnUploadCompleteListener<PersonalDataResponse>() {

						@Override
						public void onComplete(PersonalDataResponse result) {
							dismissProgressDialog();
							flag = false;
							if (result != null) {
								if (result.errCode == 0) {
									showToast("个人资料保存成功");
									MobclickAgent.onEvent(softApplication, "p_base_info_submit");
									// Finishing only on success keeps the form open, with its
									// edits, after a server error.
									finish();
								} else {
									showToast(result.msg);
								}
							} else {
								showToast("服务器错误");
							}
						}
					});
		}
	}

	/**
	 * Builds a new bottom popup on each tap; the camera and gallery buttons dismiss it after
	 * launching their intent.
	 */
	private void showSelectImgWindow() {

		View view = View.inflate(this, R.layout.select_pic_popup, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		// PopupWindow closes on an outside touch only when it has a background drawable;
		// setOutsideTouchable alone is not enough.
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setAnimationStyle(R.style.popupWindowAnim);
		popupWindow.update();
		popupWindow.setFocusable(true);
		// btn_go_back only supplies the window token; the popup sits at the bottom edge whatever
		// that view's position.
		popupWindow.showAtLocation(btn_go_back, Gravity.BOTTOM, 0, 0);

		view.findViewById(R.id.btn_camera).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doTakePhoto();
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.btn_native_pic).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doPickPhotoFromGallery();// 从相册中去获取
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

	}

	/**
	 * 从相册得到图片
	 */
	protected void doPickPhotoFromGallery() {
		try {
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			final Intent intent = getPhotoPickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(this, "not find photo", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Refuses when there is no external storage, since the camera must write into PHOTO_DIR.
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
	 * Names the file from the current time to the second: IMG_, then date digits, an underscore,
	 * time digits and .jpg. Two captures within the same second get the same name.
	 */
	public static String getPhotoFileName() {
		final Date date = new Date(System.currentTimeMillis());
		final SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	public static Intent getPhotoPickIntent(File f) {
		final Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/**
	 * EXTRA_OUTPUT tells the camera app to save the full-size image at f, so the result intent
	 * need not carry it.
	 */
	public static Intent getTakePickIntent(File f) {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		dealWithUploadImageOnActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 处理上传头像后
	 */
	private void dealWithUploadImageOnActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or capture leaves imgPath and the preview unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case PHOTO_PICKED_WITH_DATA:// 相册中
					if (data != null) {
						try {
							// The gallery returns a content URI; it is resolved to a file path
							// because compressImg reads both the image and its EXIF data by path.
							final ContentResolver cr = getContentResolver();
							// 获得图片的真实路径
							imgPath = ImageUtil.getUriString(data.getData(), cr);
							showThumbnails(imgPath);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case CAMERA_WITH_DATA:// 相机中
					try {
						// The result intent is not checked here, because the image is already in
						// mCurrentPhotoFile.
						imgPath = mCurrentPhotoFile.getPath();
						showThumbnails(imgPath);
					} catch (Exception e) {
						e.printStackTrace();
						showToast("拍摄失败，请重新拍摄");
					}
					break;
			}
		}
	}

	private void showCityDialog() {
		dismissSoftKeyboard(this);
		View view = View.inflate(this, R.layout.address_check_dialog, null);
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final WheelView wv_province = (WheelView) view.findViewById(R.id.province);
		final WheelView wv_city = (WheelView) view.findViewById(R.id.city);
		Button btn_save = (Button) view.findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The province name is shown only for wheel positions 1 to 27; position 0, or any
				// position from 28 up, shows just the city after two spaces. The city is taken
				// from the cities entry at the province position, indexed by the city wheel
				// position.
				et_address.setText((wv_province.getCurrentItem() > 0 && wv_province.getCurrentItem() < 28 ? provinces
						.get(wv_province.getCurrentItem()) : "")
						+ "  " + cities.get(wv_province.getCurrentItem())[wv_city.getCurrentItem()]);
				popupWindow.dismiss();
			}
		});
		wv_province.setViewAdapter(new ArrayWheelAdapter<String>(this, provinces.toArray(new String[] {})));
		// The city wheel starts with the list at province position 0, before the user scrolls.
		updateCities(wv_city, cities, 0);
		wv_province.setVisibleItems(4);
		wv_province.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// When a drag ends, the city list is rebuilt for the province wheel's final
				// position.
				scrolling = false;
				updateCities(wv_city, cities, wv_province.getCurrentItem());
			}
		});

		wv_province.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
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

	/**
	 * Swaps in the city list for the given province position and preselects its middle entry: with
	 * 7 cities, 7 / 2 is 3, the fourth one. An empty array selects 0.
	 */
	private void updateCities(WheelView city, List<String[]> cities, int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cities.get(index));
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(cities.get(index).length / 2);
	}

	/**
	 * 设置缩略图
	 */
	private void showThumbnails(String imgPath) {
		iv_head.setImageBitmap(compressImg(imgPath));
	}

	/**
	 * Returns a bitmap downsized by ImageUtil.parseHeadBitmapToLittle and turned upright from the
	 * file's EXIF orientation. It returns null when the path is empty (with a toast), when the
	 * file cannot be decoded, or when reading runs out of memory or throws IOException.
	 */
	private Bitmap compressImg(String imgPath) {
		if (StringUtil.isNotNull(imgPath)) {
			Bitmap resizeBitmap = ImageUtil.parseHeadBitmapToLittle(imgPath);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ExifInterface exif = new ExifInterface(imgPath);
				int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				int rotate = 0;
				// Only the three rotation tags are mapped. Flips, normal and a missing tag
				// (default 0) leave rotate at 0, so nothing is rotated; ORIENTATION_ROTATE_90, for
				// example, turns the bitmap 90 degrees.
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
						Bitmap dstbmp = Bitmap.createBitmap(resizeBitmap, 0, 0, resizeBitmap.getWidth(),
								resizeBitmap.getHeight(), matrix, true);
						// The source is recycled only after the rotated copy exists, so a failed
						// rotation still returns the unrotated image.
						if (dstbmp != null) {
							resizeBitmap.recycle();
							resizeBitmap = dstbmp;
						}
					}
					int option = 100;
					resizeBitmap.compress(Bitmap.CompressFormat.JPEG, option, baos);
					while (baos.toByteArray().length > 50 * 1024) {
						baos.reset();
						resizeBitmap.compress(Bitmap.CompressFormat.JPEG, option, baos);
						option -= 10;
					}
					return resizeBitmap;
				}
			} catch (OutOfMemoryError e) { // 内存不足
				System.gc();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			showToast("图片路径为空");
		}
		return null;
	}

}
