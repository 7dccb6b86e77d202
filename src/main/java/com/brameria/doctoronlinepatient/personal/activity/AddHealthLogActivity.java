/*
 * Lets the user write a new health log or edit an existing one: a title, a text body and up to
 * five pictures in a grid. A PatientReadme passed as "healthLog" prefills the form and its server
 * images, and "canEdit" false locks the text fields and blocks adding or deleting pictures.
 * Pictures from the gallery or camera come back through onActivityResult and join imgList as local
 * items, while deleting a server item records its path in delimg. saveToServer validates the text,
 * encodes local images as multipart bodies, picks an update or create request and uploads,
 * finishing the screen on success.
 */
package com.brameria.doctoronlinepatient.personal.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.PaintDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.cacheimage.BitmapFileCache;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.framework.uploadfile.UploadHelper;
import com.brameria.doctoronlinepatient.framework.uploadfile.UploadRequestAsyncTask;
import com.brameria.doctoronlinepatient.personal.casemanager.adapter.NewCaseAdapter;
import com.brameria.doctoronlinepatient.personal.casemanager.bean.GridItemImg;
import com.brameria.doctoronlinepatient.share.bean.PatientReadme;
import com.brameria.doctoronlinepatient.util.ImageUtil;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.SDcardUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.InputStreamBody;

public class AddHealthLogActivity extends BaseActivity{

	private Button btn_go_back;
	private EditText et_title,et_content;
	public static final int RESULT_CODE = 3333;
	private PatientReadme intentCase;
	/**
	 * Defaults to true when the caller sends no "canEdit" extra; it gates text focus, the add cell
	 * and the delete dialog.
	 */
	private boolean canEdit = true;
	private NewCaseAdapter adapter;
	/**
	 * Grid items in display order: imgType 0 holds a local file path and 1 a server path.
	 * showThumbnails keeps the list at no more than five entries.
	 */
	private List<GridItemImg> imgList;
	/**
	 * Server paths of images removed on this screen; they are sent only with the update request.
	 */
	private List<String> delimg;
	
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.add_health_log);
	}
	

	@Override
	public void dealLogicBeforeInitView() {
		Intent intent = getIntent();
		if (intent != null) {
			intentCase = (PatientReadme) intent.getSerializableExtra("healthLog");
			canEdit = intent.getBooleanExtra("canEdit", true);
			// findViewById here relies on setContentLayout having already set the layout. Edit
			// mode is chosen by this same test again in saveToServer.
			if ((intentCase!=null)&&(StringUtil.isNotNull(intentCase.id+""))) {
				((TextView) findViewById(R.id.tv_title)).setText("日志管理");
			}
		}

	}

	@Override
	public void initView() {
		btn_go_back = (Button) findViewById(R.id.btn_go_back);
		btn_go_back.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		if (!canEdit) {
			et_title.setFocusable(false);
			et_content.setFocusable(false);
		}
		GridView gv_pics = (GridView) findViewById(R.id.gv_pics);
		adapter = new NewCaseAdapter(this);
		imgList = new ArrayList<GridItemImg>();
		delimg = new ArrayList<String>();
		adapter.setImgList(imgList);
		gv_pics.setAdapter(adapter);
		gv_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// A position equal to imgList.size() is the cell just past the last image, which
				// opens the picker; with two images that is position 2.
				if (canEdit && position == imgList.size()) {
					showSelectImgWindow();
				} else{
					String path;
					// Local images open straight from their path, while server images are opened
					// from the file BitmapFileCache holds for that path.
					if (imgList.get(position).imgType==0) {
						//本地
						path = imgList.get(position).path;
					}else{
						//网络图片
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
				if (canEdit) {
					showDeleteImgDialog(position);
				}
				return true;
			}
		});
	}
	
    /**
     * Builds a view intent for an image file. Without an SD card no data or type is set, so the
     * intent carries no file.
     */
    private Intent getImageFileIntent(String filePath){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (SDcardUtil.isHasSdcard()) {
			Uri uri = Uri.fromFile(new File(filePath));
			System.out.println(uri.toString());
			intent.setDataAndType(uri, "image/*");
		}
		return intent;
	}
	
	private void showDeleteImgDialog(final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定删除图片？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The bounds check covers a position that no longer exists when the user confirms.
				if (imgList.size()>position) {
					GridItemImg removePhoto = imgList.remove(position);
					// Only server images go into delimg; a local image was never uploaded, so
					// taking it out of imgList is enough.
					if (removePhoto.imgType==1) {
						delimg.add(removePhoto.path);
					}
				}
				adapter.notifyDataSetChanged();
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
	
	private void hideSoftKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
		}
	}

	/**
	 * Checks, in order, the network, an empty title, then empty content, focusing the first empty
	 * field. Only when all pass does it show the progress dialog, which the upload callback
	 * dismisses.
	 */
	private void saveToServer() {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToast(R.string.network_is_not_available);
		} else {
			String title = et_title.getText().toString().trim();
			String content = et_content.getText().toString().trim();
			if(StringUtil.isNullOrEmpty(title)){
				showToast("请输入标题");
				et_title.requestFocus();
			}else if(StringUtil.isNullOrEmpty(content)){
				showToast("请输入日志内容");
				et_content.requestFocus();
			}else{
				showProgressDialog();
				// 服务器请求
				Request request;
				// 上传文件
				Map<String, String> param = new HashMap<String, String>();
				Map<String, ContentBody> files = new HashMap<String, ContentBody>();
				if (imgList!=null&&imgList.size()>0) {
					// Part names follow the grid index plus one: with a server image at index 0
					// and a local one at index 2, the request carries param "file1" and the body
					// "imgoperation.file3".
					for (int i = 0; i < imgList.size(); i++) {
						if (imgList.get(i).imgType==0) {
							//图片不是网络图片
							Bitmap bmp = compressImg(imgList.get(i).path);
							// Re-encodes the rotated, downscaled bitmap at quality 100. The part
							// name is the local path. An image that can no longer be read is not
							// sent.
							if (bmp != null) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
								files.put("imgoperation.file" + (i + 1), new InputStreamBody(new ByteArrayInputStream(baos.toByteArray()), imgList.get(i).path));
							}
						}else{
							//网络图片
							param.put("file" + (i + 1), imgList.get(i).path);
						}
					}
				}
				//通过id判断是否是修改
				if ((intentCase!=null)&&(StringUtil.isNotNull(intentCase.id+""))) {
					request = RequestMaker.getInstance().getUplHealthLogRequest(intentCase.id+"", title, content, softApplication.getPid(), param, delimg);
				}else{
					request = RequestMaker.getInstance().getNewHealthLogRequest(title, content, softApplication.getPid());
				}
				UploadHelper.getInstance().upLoadFile(request, null, files, new UploadRequestAsyncTask.OnUploadCompleteListener<SubBaseResponse>() {
					@Override
					public void onComplete(SubBaseResponse result) {
						dismissProgressDialog();
						if (result != null) {
							// An errCode of 0 is success; a non-empty clinical field picks the
							// "added" toast, otherwise the "modified" one.
							if (result.errCode == 0) {
								if (StringUtil.isNotNull(result.clinical)) {
									showToast("病历添加成功");
								}else{
									showToast("病历修改成功");
								}
								// The analytics event is recorded before finish, and only on
								// success; failures keep the screen open with the server message.
								MobclickAgent.onEvent(softApplication, "p_new_health_log");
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
	}
	
	/**
	 * Needs imgList and adapter from initView. Server images are added in slot order 1 to 5,
	 * skipping empty slots, so the list closes gaps: if only healthlimg1 and healthlimg3 are set,
	 * the latter sits at index 1 and is sent as "file2" on save.
	 */
	@Override
	public void dealLogicAfterInitView() {
		if (intentCase != null) {
			et_title.setText(intentCase.title);
			et_content.setText(intentCase.content);
			if (StringUtil.isNotNull(intentCase.healthlimg1)) {
				imgList.add(new GridItemImg(1,intentCase.healthlimg1));
			}
			if (StringUtil.isNotNull(intentCase.healthlimg2)) {
				imgList.add(new GridItemImg(1,intentCase.healthlimg2));
			}
			if (StringUtil.isNotNull(intentCase.healthlimg3)) {
				imgList.add(new GridItemImg(1,intentCase.healthlimg3));
			}
			if (StringUtil.isNotNull(intentCase.healthlimg4)) {
				imgList.add(new GridItemImg(1,intentCase.healthlimg4));
			}
			if (StringUtil.isNotNull(intentCase.healthlimg5)) {
				imgList.add(new GridItemImg(1,intentCase.healthlimg5));
			}
			adapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.btn_submit:
			saveToServer();
			break;
		}
	}
	
	/** -------------------------图片的操作--------------------- **/
	private PopupWindow popupWindow;
	
	/**
	 * Hides the keyboard first, then shows the picker at the bottom of the window that btn_go_back
	 * belongs to. Each button dismisses the popup after starting its action.
	 */
	private void showSelectImgWindow() {
		hideSoftKey();
		// 用于PopupWindow的View
		View contentView = View.inflate(this, R.layout.select_pic_popup, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setAnimationStyle(R.style.popupWindowAnim);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.update();
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(btn_go_back, Gravity.BOTTOM, 0, 0);
		contentView.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doTakePhoto();
				popupWindow.dismiss();
			}

		});
		contentView.findViewById(R.id.btn_native_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPickPhotoFromGallery();
				popupWindow.dismiss();
			}

		});
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}

		});
	}

	/**
	 * The chosen image comes back as a URI under PHOTO_PICKED_WITH_DATA. A missing gallery app is
	 * reported with a toast instead of crashing.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = getPhotoPickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(this, "not find photo", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The camera writes the full-size photo to mCurrentPhotoFile through EXTRA_OUTPUT, and the
	 * CAMERA_WITH_DATA result reads that same field, so it must still be set when the result
	 * arrives.
	 */
	private void doTakePhoto() {
		if(!SDcardUtil.isHasSdcard()){
			showToast("没有SDCard");
		}else{
			try {
				PHOTO_DIR.mkdirs();// 创建照片的存储目录
				mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
				final Intent intent = getTakePickIntent(mCurrentPhotoFile);
				startActivityForResult(intent, CAMERA_WITH_DATA);
			} catch (final ActivityNotFoundException e) {
				Toast.makeText(this, "没有照相机程序", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Names files by the current time down to the second, so two photos taken in the same second
	 * get the same name and the second overwrites the first.
	 */
	public static String getPhotoFileName() {
		final Date date = new Date(System.currentTimeMillis());
		final SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Resolved once, when the class loads, under the root of external storage.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/yuyi/Camera");
	/**
	 * The two request codes tell the camera and gallery results apart in
	 * dealWithUploadImageOnActivityResult.
	 */
	private static final int CAMERA_WITH_DATA = 3023;// 拍照资源
	private static final int PHOTO_PICKED_WITH_DATA = 3021;// 相冊資源
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private String imgPath;// 返回的图片路径

	public static Intent getPhotoPickIntent(final File f) {
		final Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	public static Intent getTakePickIntent(final File f) {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		dealWithUploadImageOnActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled pick or capture changes nothing. A gallery URI is
	 * turned into a file path by ImageUtil.getUriString before it is added.
	 */
	private void dealWithUploadImageOnActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:// 相册
				if (data != null) {
					try {
						final ContentResolver cr = this.getContentResolver();
						imgPath = ImageUtil.getUriString(data.getData(), cr);
						showThumbnails(imgPath,false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case CAMERA_WITH_DATA:// 拍照
				try {
					// If mCurrentPhotoFile is null here, the exception is caught and the user is
					// asked to retake the photo.
					imgPath = mCurrentPhotoFile.getPath();
					showThumbnails(imgPath,false);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("拍摄失败，请重新拍摄");
				}
				break;
			}
		}
	}

	/**
	 * With five items already in the list a new image is dropped without notice, though the
	 * adapter is still refreshed.
	 */
	private void showThumbnails(String imgPath,boolean isFromServer) {
		if (imgList.size()<5) {
			imgList.add(new GridItemImg(0,imgPath));
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Downscales through ImageUtil and reads the EXIF orientation, where only 90, 180 and 270
	 * count and anything else means no rotation. It returns null for an empty path (with a toast),
	 * a failed decode, an OutOfMemoryError or an IOException from reading EXIF, and saveToServer
	 * then skips that image.
	 */
	private Bitmap compressImg(String imgPath) {
		if (StringUtil.isNotNull(imgPath)) {
			Bitmap resizeBitmap = ImageUtil.parseHeadBitmapToLittle(imgPath);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ExifInterface exif = new ExifInterface(imgPath);
				int degree = 0;
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
				if (resizeBitmap != null) {
					if (degree > 0) {
						// 旋转图片
						Matrix matrix = new Matrix();
						matrix.setRotate(degree);
						Bitmap bm = Bitmap.createBitmap(resizeBitmap, 0, 0, resizeBitmap.getWidth(), resizeBitmap.getHeight(), matrix, true);
						// The original is recycled only once a rotated copy exists; otherwise the
						// unrotated bitmap is kept.
						if (bm != null) {
							resizeBitmap.recycle();
							resizeBitmap = bm;
						}
					}
					resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					int i = 100;
					// Since i starts at 100, the first pass rewrites at 100 again, then 90, 80 and
					// so on, until the output is at most 204800 bytes; the bitmap, not these
					// bytes, is returned.
					while (baos.toByteArray().length > 1024 * 200) {
						baos.reset();
						resizeBitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
						i = i - 10;
					}
					return resizeBitmap;
				}

			} catch (OutOfMemoryError e) {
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
