/*
 * Shows a past consultation as a chat list. While the consultation is still open, it also lets the
 * patient compose one more round of text, image and voice pieces and upload them together. History
 * arrives as a serialized response in the launching Intent, and initListData turns each record
 * into ChatMsgEntity rows in chatMsgEntityList, which the adapter renders. Each new piece is added
 * to the same list and also buffered in textBuilder, imgPathList or tempvoiceabsolutePath, while
 * sequence records the order of piece kinds as "1", "2" and "3". doSubmit packs those buffers into
 * one multipart upload and clears them on success; the state extra decides whether input, an
 * evaluation prompt or a closed banner is shown.
 */
package com.brameria.doctoronlinepatient.personal.history.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.bean.ConsultingTime;
import com.brameria.doctoronlinepatient.expert.consult.bean.ChatMsgEntity;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.PatientUser;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.cacheimage.BitmapFileCache;
import com.brameria.doctoronlinepatient.framework.db.AppDataBaseHelper;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.framework.uploadfile.UploadHelper;
import com.brameria.doctoronlinepatient.framework.uploadfile.UploadRequestAsyncTask;
import com.brameria.doctoronlinepatient.personal.history.adapter.ChatHistoryAdapter;
import com.brameria.doctoronlinepatient.personal.history.bean.ConsultDetailReponse;
import com.brameria.doctoronlinepatient.util.CrcUtil;
import com.brameria.doctoronlinepatient.util.DateUtil;
import com.brameria.doctoronlinepatient.util.ImageUtil;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.SDcardUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;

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
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * 聊天历史
 */
public class ConsultHistoryActivity extends BaseActivity {
	/**
	 * Banner shown instead of the input area when no more questions can be asked; tv_info holds
	 * its text, and it gets a click listener only in state 2.
	 */
	private View ll_over;
	private TextView tv_info;
	private TextView tv_warm;
	private View ll_main_input;
	private ListView lv_chat;
	private RelativeLayout rl_voice;
	private EditText et_input;
	private EditText et_comment;
	/**
	 * The Boolean tag mirrors whether the panel is visible; setTags flips both together, so the
	 * tag must be set before the first click.
	 */
	private View ll_select_pic;
	private View btn_pic;
	private View btn_sound;
	private ImageView iv_voice_rcd;
	private PopupWindow voiceRecordPopupWindow;
	private ChatHistoryAdapter adapter;
	/**
	 * Shared with the adapter, so every add must be followed by notifyDataSetChanged for the row
	 * to appear.
	 */
	private List<ChatMsgEntity> chatMsgEntityList;
	private String doctorid;
	private String consultid;
	private String orderid;
	/**
	 * Taken from the "state" extra, and -1 when the extra is missing, which leaves the layout as
	 * inflated.
	 */
	private int state;
	/**
	 * Questions still allowed in this round: TOTAL_TIME minus the patient's history records,
	 * lowered by one per successful submit; btn_submit does nothing unless it is above zero.
	 */
	private int left_time;
	private ConsultingTime time;
	/**
	 * The value 1 selects the office consulting request in doSubmit; the value is also sent with
	 * the comment request.
	 */
	private int type;
	/**
	 * History payload; getConsultingTime reads its fields directly, so states 0 and 1 need it to
	 * be non-null.
	 */
	private ConsultDetailReponse response;
	/**存放标识的list*/
	private List<String> sequence;
	/** 展示内容的builder对象*/
	private StringBuilder textBuilder;
	/**存放选择图片路径的list*/
	private List<String> imgPathList;
	/**
	 * Holds at most the first five image paths of the current round and is cleared with the other
	 * buffers after a successful submit.
	 */
	private List<String> tempimgPathList;
	/** 存放选择语音的path*/
	private String voiceabsolutePath;
	/** 待提交的语音path*/
	private String tempvoiceabsolutePath;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in
	 * dealWithUploadImageOnActivityResult.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	
	/**
	 * One player is shared by all voice rows; currentNativePath is the path last clicked, which
	 * tells a toggle of the same row from a switch to another row.
	 */
	private MediaPlayer mediaPlayer;
	private String currentNativePath = "";
	private MediaRecorder mMediaRecorder;
	/**
	 * The recorder exists only between touch down and touch up or cancel, and the thread polls it
	 * for volume meanwhile.
	 */
	private ObtainDecibelThread thread;

	/**
	 * Both limits are in milliseconds, measured from startTime; a recording outside two to sixty
	 * seconds is deleted instead of being queued.
	 */
	private static final int MAX_INTERVAL_TIME = 60 * 1000;// 最长60秒
	private static final int MIN_INTERVAL_TIME = 2 * 1000;
	/**手机摄像头拍摄存放路径*/
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/yuyi/Camera");
	/**
	 * Length in whole seconds of the last accepted recording, sent with the submit request; 7400
	 * ms becomes 7.
	 */
	private long timemillions;
	private long startTime;
	private String imgPath;
	/**最多提问次数*/
	private static final int TOTAL_TIME = 3;
	/**是否开始提交*/
	private boolean flag;
	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * The camera writes to this file, and the CAMERA_WITH_DATA result reads its path back because
	 * the returned Intent may carry no data.
	 */
	private File mCurrentPhotoFile;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.consult_history);
	}

	@Override
	public void dealLogicBeforeInitView() {
		initMediaplayer();
		// Registered once on the fresh player; when a clip ends, every row's play animation is
		// cleared.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopMusic();
				if (adapter != null) {
					List<ChatMsgEntity> msgList = adapter.getChatMsgEntityList();
					for (ChatMsgEntity entity : msgList) {
						entity.setPlayVoiceAnim(false);
						adapter.notifyDataSetChanged();
					}
				}
				
			}
		});

		Intent intent = getIntent();
		if (intent!=null) {
			// Extras that are missing leave state and type at -1 and the string ids null.
			response =(ConsultDetailReponse) intent.getSerializableExtra("ConsultDetailReponse");
			state = intent.getIntExtra("state", -1);
			doctorid = intent.getStringExtra("doctorid");
			type = intent.getIntExtra("type", -1);
			consultid = intent.getStringExtra("consultid");
			orderid = intent.getStringExtra("orderid");
		}
	}

	@Override
	public void initView() {
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		tv_warm=(TextView) findViewById(R.id.tv_warm);
		btn_pic = findViewById(R.id.btn_pic);
		btn_pic.setOnClickListener(this);
		
		btn_sound = findViewById(R.id.btn_sound);
		btn_sound.setOnClickListener(this);

		findViewById(R.id.btn_gallary).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		
		et_comment = (EditText) findViewById(R.id.et_comment);
		findViewById(R.id.btn_comment).setOnClickListener(this);
		
		ll_over = findViewById(R.id.ll_over);
		tv_info = (TextView) findViewById(R.id.tv_info);
		ll_main_input = findViewById(R.id.ll_main_input);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		ll_select_pic = findViewById(R.id.ll_select_pic);
		// Both panels start hidden with a false tag; setTags casts the tag to Boolean.
		ll_select_pic.setTag(false);
		
		rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
		rl_voice.setTag(false);

		View view = findViewById(R.id.btn_press_speak);
		// Press-to-talk button: recording runs while it is held and is judged on release.
		view.setOnTouchListener(new SpeakButtonTouchListener(view));

		findViewById(R.id.btn_send).setOnClickListener(this);
		et_input = (EditText) findViewById(R.id.et_input);

		// adapter
		chatMsgEntityList = new ArrayList<ChatMsgEntity>();
		adapter = new ChatHistoryAdapter(this);
		adapter.setChatMsgEntityList(chatMsgEntityList);
		// Own avatar lookup order: the in-memory user info, then the saved preference, then the
		// base-info row in the local database.
		if (softApplication.getUserInfo()!=null) {
			adapter.setMineHeadUrl(softApplication.getUserInfo().head);
		}else {
			String url = SharedPrefHelper.getInstance().getHeadUrl();
			if (StringUtil.isNotNull(url)) {
				adapter.setMineHeadUrl(url);
			}else {
				dbHelper = AppDataBaseHelper.getInstance(this);
				db = dbHelper.getReadableDatabase();
				PatientUser p = dbHelper.getBaseInfo(db);
				if (p!=null && p.head!=null) {
					adapter.setMineHeadUrl(p.head);
				}
			}
		}
		
		lv_chat.setAdapter(adapter);
		
		imgPathList = new ArrayList<String>();
		tempimgPathList = new ArrayList<String>();
		sequence = new ArrayList<String>();
		
		// History rows are built before the state switch; initListData may replace doctorid with
		// the id from a record the doctor sent, and doSubmit and docomment then use it.
		if (response!=null) {
			initListData();
		}
		
		// States 0 and 1 compute the remaining questions, 2 shows a clickable evaluation prompt,
		// and 3 shows the closed banner; any other value keeps the input area with left_time at 0.
		switch (state) {
		case 0:
			getConsultingTime(doctorid, type);
			break;
		case 1:
			getConsultingTime(doctorid, type);
			break;
		case 2:
			ll_over.setVisibility(View.VISIBLE);
			ll_main_input.setVisibility(View.GONE);
			findViewById(R.id.btn_submit).setVisibility(View.GONE);
			tv_info.setText("点击进行评价");
			ll_over.setOnClickListener(this);
			break;
		case 3:
			ll_over.setVisibility(View.VISIBLE);
			ll_main_input.setVisibility(View.GONE);
			findViewById(R.id.btn_submit).setVisibility(View.GONE);
			tv_info.setText("该问题已关闭");
			break;
		default:
			break;
		}
	}


		/**
		 * Any previous player is reset and released before a new one is made, so calling this
		 * twice does not keep the first player alive.
		 */
		private void initMediaplayer() {
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();
		}
		
		/** 停止播放声音*/
		private void stopMusic(){
			if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		}
		
		/** 暂停播放*/
		private void pauseMusic(){
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}else{
				mediaPlayer.start();
			}
		}
		
		/** 释放播放音乐资源*/
		private void destoryMusic(){
			if (mediaPlayer!=null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		
		/** 播放声音*/
		private void playMusic(String nativePath){
			// Plays only when nothing is playing. reset clears the previous data source so one
			// player can be reused, and prepare loads synchronously on the calling thread; on
			// IOException nothing plays.
			if (!StringUtil.isNullOrEmpty(nativePath)) {
				if (mediaPlayer!=null && !mediaPlayer.isPlaying()) {
					try {
						mediaPlayer.reset();
						mediaPlayer.setDataSource(nativePath);
						mediaPlayer.prepare();
						mediaPlayer.start();
						mediaPlayer.setLooping(false);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		protected void showVoiceRecordPopupWindow(View parent) {
			View popupWindow_view = getLayoutInflater().inflate(R.layout.popup_window_voice_record, null, false);
			// The popup holds the microphone icon that volumeHandler swaps while recording.
			voiceRecordPopupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			iv_voice_rcd = (ImageView) popupWindow_view.findViewById(R.id.iv_speak);
			voiceRecordPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 响应返回键必须的语句。
			voiceRecordPopupWindow.setOutsideTouchable(false);
			voiceRecordPopupWindow.setFocusable(false);
			voiceRecordPopupWindow.setTouchable(true); // 设置popupwindow可点击
			voiceRecordPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

		}

		protected void dismissVoiceRecordPopupWindow() {
			if (voiceRecordPopupWindow != null) {
				voiceRecordPopupWindow.dismiss();
			}
		}

		
		@Override
		public void dealLogicAfterInitView() {
			// Example: clicking the playing row stops it; clicking the same row while idle replays
			// it; clicking another row stops playback, clears every animation, then plays the new
			// path.
			adapter.setOnPlayVoiceListener(new ChatHistoryAdapter.OnPlayVoiceListener() {
				@Override
				public void OnClickPlay(String nativePath, ImageView iv, boolean isComMsg, int position) {
					List<ChatMsgEntity> msgList = adapter.getChatMsgEntityList();
					// 如果列表为空、点击未知、播放文件为空、或者被点中播放器为空、则不做其它响应
					if (msgList == null || position >= msgList.size() || !StringUtil.isNotNull(nativePath) || mediaPlayer == null) {
						return;
					}

					ChatMsgEntity entity = null;

					// 点击的条目和正在播放的是同一个就停止，是另一个就播放下一个
					if (nativePath.equals(currentNativePath)) {
						if (mediaPlayer.isPlaying()) {
							stopMusic();
							entity = msgList.get(position);
							entity.setPlayVoiceAnim(false);
							adapter.notifyDataSetChanged();
						} else {
							playMusic(nativePath);
							entity = msgList.get(position);
							entity.setPlayVoiceAnim(true);
							adapter.notifyDataSetChanged();
						}
					} else {
						if (mediaPlayer.isPlaying()) {
							stopMusic();
							for (ChatMsgEntity chatMsgEntity : msgList) {
								chatMsgEntity.setPlayVoiceAnim(false);
							}
							adapter.notifyDataSetChanged();
						}
						playMusic(nativePath);
						entity = msgList.get(position);
						entity.setPlayVoiceAnim(true);
						adapter.notifyDataSetChanged();
					}

					// 操作完成后更新本次播放的文件地址为正在播放的变量
					currentNativePath = nativePath;

				}
			});

			adapter.setOnClickPicListener(new ChatHistoryAdapter.OnClickPicListener() {
				@Override
				public void onClickPic(String nativePath, boolean isComMsg) {
					Intent intent;
					if (isComMsg) {
						intent = getImageFileIntent(BitmapFileCache.getInstance().getFilePath(nativePath));
					}else {
						 intent = getImageFileIntent(nativePath);
					}
					startActivity(intent);
				}
			});
			
		}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isHandled = false;
		// 拦截返回按键事件
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if ((textBuilder != null && textBuilder.length()>0) ||  imgPathList.size() > 0|| (tempvoiceabsolutePath!=null && tempvoiceabsolutePath.length()>0)) {
				showWarmDialog();
			}else {
				finish();
			}
			isHandled = true;
		} else {
			isHandled = super.dispatchKeyEvent(event);
		}
		return isHandled;
	}
		
	/**
	 * Confirmation that closes the screen only on the positive button; the buffered pieces are
	 * then discarded unsent.
	 */
	private void showWarmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示").setMessage("您提问的信息尚未提交保存，是否确定返回到上一页？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();

	}
	
		@Override
		public void onClickEvent(View view) {
			switch (view.getId()) {
				case R.id.btn_go_back:
					if ((textBuilder != null && textBuilder.length()>0) ||  imgPathList.size() > 0|| (tempvoiceabsolutePath!=null && tempvoiceabsolutePath.length()>0)) {
						showWarmDialog();
					}else {
						finish();
					}
					dismissSoftKeyboard(this);
					break;
					
				case R.id.btn_submit:
					// Submitting needs at least one row (history rows count), a remaining
					// question, and both order and consult ids; when a condition other than an
					// empty list fails, the tap is ignored without a message.
					if (chatMsgEntityList!=null && chatMsgEntityList.size()>0) {
						if (left_time > 0 && StringUtil.isNotNull(orderid) && StringUtil.isNotNull(consultid	)) {
							//提交
							if (!flag) {
								doSubmit();
							}else {
								showProgressDialog();
							}
						}
					}else {
						showToast("请输入咨询内容后再提交");
					}
					break;
				case R.id.btn_sound:
					// Opening the voice panel closes the picture panel first, so at most one panel
					// is visible.
					if ((Boolean) ll_select_pic.getTag()) {
						ll_select_pic.setVisibility(View.GONE);
						ll_select_pic.setTag(false);
					}
					setTags(rl_voice);
					// While the voice panel is open the button shows the keyboard icon, and the
					// voice icon otherwise.
					if ((Boolean) rl_voice.getTag()) {
						view.setBackgroundResource(R.drawable.chatting_keyboard_selector);
					} else {
						view.setBackgroundResource(R.drawable.chatting_voice_selector);
					}
					break;

				case R.id.btn_pic:
					if ((Boolean) rl_voice.getTag()) {
						rl_voice.setVisibility(View.GONE);
						rl_voice.setTag(false);
					}
					setTags(ll_select_pic);
					break;

				case R.id.btn_send:
					sendTextMessage(null);
					break;

				case R.id.btn_camera:
					doTakePhoto();
					break;
				case R.id.btn_gallary:
					doPickPhotoFromGallery();
					break;
					
				case R.id.ll_over:
					// Acts only while the banner shows the evaluation prompt; after a successful
					// comment the text changes, so later clicks do nothing.
					if ("点击进行评价".equalsIgnoreCase(tv_info.getText().toString().trim())) {
						showCommentDialog();
					}
					break;
					
				default:
					break;
			}
		}


		private void showCommentDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = getLayoutInflater().inflate(R.layout.comment_doctor, null);
			final EditText et_content = (EditText) view.findViewById(R.id.et_comment);
			final RatingBar rb = (RatingBar) view.findViewById(R.id.rb_comment);
			builder.setView(view);
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String content = et_content.getText().toString().trim();
					// The rating is truncated to an int, so 3.5 stars is sent as 3.
					int starlevel = (int) rb.getRating();
					docomment(content, starlevel);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();		
		}
		
		/** 评论*/
		private void docomment(String content, int starlevel) {
			if (NetUtil.isNetDeviceAvailable(this)==false) {
				showToast(com.brameria.doctoronlinepatient.R.string.network_is_not_available);
			} else {
				showProgressDialog();
				Request request = RequestMaker.getInstance().getImageCommentRequest(softApplication.getPid(), doctorid, consultid, content, starlevel,type);
				getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
					@Override
					public void onComplete(SubBaseResponse result, String resultString) {
						dismissProgressDialog();
						if (result!=null) {
							if (result.errCode==0) {
								showToast("评论成功");
								ll_over.setVisibility(View.VISIBLE);
								ll_main_input.setVisibility(View.GONE);
								findViewById(R.id.btn_submit).setVisibility(View.GONE);
								tv_info.setText("该问题已关闭");
							}else {
								showToast(result.msg);
							}
						}else {
							showToast("服务器错误");
						}
					}
				});		
				}
		}

	
		@Override
		protected void onResume() {
			super.onResume();
		}

		/** 
		 * 获取当前医生还能够提问的次数
		 * */
		private void getConsultingTime(String doctorid,int type) {		
			if (response.imageconsulting!=null) {
				int residue = 0;
				for (int i = 0; i < response.imageconsulting.size(); i++) {
					if (response.imageconsulting.get(i).getInteger("differentiate")==1) {
						residue++;
					}
				}
				left_time = TOTAL_TIME - residue;
				if (left_time<=0) {
					   ll_over.setVisibility(View.VISIBLE);
					   ll_main_input.setVisibility(View.GONE);
					   findViewById(R.id.btn_submit).setVisibility(View.GONE);
					   tv_info.setText("等待医生回复");
					   return;
				}
				if (left_time>0) {
					tv_warm.setText("您还有"+left_time+"次咨询机会，请在24小时之内完成咨询。");
				}
				
			}
	}
		
		/** 一次询问的提交*/
		private void doSubmit() {
			if (NetUtil.isNetDeviceAvailable(this)==false) {
				showToast(com.brameria.doctoronlinepatient.R.string.network_is_not_available);
			} else {
				String seq ="";
				if (sequence.size()>0) {
					// List.toString gives "[1, 2, 3]", and stripping the brackets yields "1, 2,
					// 3"; initListData splits history on "," and trims each part, so the format
					// round-trips.
					seq = sequence.toString().substring(1, sequence.toString().length()-1);
				}
				Request request;
				// Type 1 sends an empty builder as null; the other branch sends a non-null empty
				// builder as "" and parses doctorid with Integer.valueOf, which throws on a
				// non-numeric id.
				if (type==1) {
					request = RequestMaker.getInstance().getOfficeImageConsultingRequest(softApplication.getPid(),
							textBuilder==null||textBuilder.length()==0?null:textBuilder.toString(),
							orderid, consultid, seq, timemillions);
				}else{
					request = RequestMaker.getInstance().getImageConsultingRequest(Integer.valueOf(doctorid),softApplication.getPid(),
							textBuilder==null?null:textBuilder.toString(),
							orderid, consultid, seq, timemillions);
				}
				// Parts are keyed imgoperation.file1 to file5 by position; each image is shrunk by
				// ImageUtil.compressImg with a 150 KB argument, then re-encoded as JPEG at quality
				// 100.
				Map<String, ContentBody> streamMap = new HashMap<String, ContentBody>();
				if (imgPathList.size() > 0 && imgPathList.size() <= 5) {
					for (int i = 0; i < imgPathList.size(); i++) {
						Bitmap bmp = ImageUtil.compressImg(imgPathList.get(i),150 * 1024);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();		
						// An image that can no longer be read is not sent.
						if (bmp != null) {
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							streamMap.put("imgoperation" + ".file" + (i + 1),
									new InputStreamBody(new ByteArrayInputStream(baos.toByteArray()), imgPathList.get(i)));
						}
					}
				} else {
					if (imgPathList.size() > 5) {
						// With more than five, only the last five are compressed and sent, as
						// file1 to file5; seven paths give i = 2 to 6.
						for (int i = imgPathList.size() - 5; i < imgPathList.size(); i++) {
							Bitmap bmp = ImageUtil.compressImg(imgPathList.get(i),150 * 1024);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();		
							if (bmp != null) {
								bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
								streamMap.put("imgoperation" + ".file" + (i - (imgPathList.size() - 5) + 1), new InputStreamBody(new ByteArrayInputStream(baos.toByteArray()), imgPathList.get(i)));
							}
						}
					}
				}
				// Only the latest accepted recording is attached, under a fixed key.
				if (StringUtil.isNotNull(tempvoiceabsolutePath)) {
					streamMap.put("imgoperation.voice", new FileBody(new File(tempvoiceabsolutePath)));
				}
				
				// The upload starts only with text or at least one part; flag is set before it so
				// taps during the upload do not send it twice.
				if ((textBuilder!=null && textBuilder.length()>0)|| streamMap.size()>0) {
					flag = true;
					showProgressDialog();
					UploadHelper.getInstance().upLoadFile(request, null, streamMap,
							new UploadRequestAsyncTask.OnUploadCompleteListener<SubBaseResponse>() {
								@Override
								public void onComplete(SubBaseResponse result) {
									dismissProgressDialog();
									flag=false;
									if (result != null) {
										if (result.errCode == 0) {
											// On success the buffers and markers are emptied, so
											// the back key no longer warns, while the rows already
											// shown stay in the list.
											left_time--;
											imgCount = 0;
											sequence.clear();
											showToast("提交成功，您在24小时内还剩余"+left_time+"次提问机会");
											tv_warm.setText("您还有"+left_time+"次咨询机会，请在24小时之内完成咨询。");
											if (left_time<=0) {
												ll_over.setVisibility(View.VISIBLE);
												ll_main_input.setVisibility(View.GONE);
												findViewById(R.id.btn_submit).setVisibility(View.GONE);
												tv_info.setText("等待医生回复");
											}
											
											if (tempimgPathList!=null) {
												tempimgPathList.clear();
											}
											imgPathList.clear();
											tempvoiceabsolutePath = null;
											if (textBuilder!=null) {
												textBuilder.delete(0,textBuilder.length());
											}
										} else {
											showToast(result.msg);
										}
									} else {
										showToast("服务器错误");
									}
								}
							});
				}else {
					showToast("请先输入内容后再提交");
				}
			}
		}
				
		
		/**
		 * Flips visibility and tag together; the tag must already be a Boolean.
		 */
		private void setTags(View layout) {
			if ((Boolean) layout.getTag()) {
				layout.setVisibility(View.GONE);
				layout.setTag(false);
			} else {
				layout.setVisibility(View.VISIBLE);
				layout.setTag(true);
			}
		}

		
		private void sendTextMessage(ChatMsgEntity entity) {
			// Input is trimmed, so whitespace-only text is ignored and the field keeps it.
			String contString = et_input.getText().toString().trim();
			if (StringUtil.isNotNull(contString)) {
				if (textBuilder == null) {
					textBuilder = new StringBuilder();
				}
				// Every piece is followed by "===", the separator initListData splits history text
				// on. "hi" then "ok" gives "hi===ok==="; String.split drops the trailing empty
				// piece. The length counts the separators as well; a piece that would pass 250 is
				// not kept.
				if (textBuilder.length() + contString.length() + "===".length() > 250) {
					showToast("一次咨询最多200个字，请提交后再次咨询");
				} else {
					textBuilder.append(contString + "===");
					if (entity == null) {
						entity = new ChatMsgEntity();
					}
					entity.setDate(getDate());
					entity.setComMsg(false);
					entity.setText(contString);
					et_input.setText("");
					entity.setMsgType(0);
					chatMsgEntityList.add(entity);
					adapter.notifyDataSetChanged();
					lv_chat.setSelection(lv_chat.getCount() - 1);
					
					// The text marker is added only when the piece was kept, so markers match the
					// pieces in textBuilder.
					sequence.add("1");
				}
			}
		}

		
		/**
		 * Adds an outgoing voice row with its length in seconds and keeps one voice marker at the
		 * end of sequence.
		 */
		private void sendVoiceMessage(String timeMillis, String nativePath, ChatMsgEntity entity) {
			// 如果点击按钮失败,则不发送语音 弹出提示
			if (StringUtil.isNullOrEmpty(nativePath)) {
				showToast("发送失败，未获取到音频文件的路径");
			} else {
				// 定义一个实体类，用以保存所要发送的语音文件的路径和播放时长
				if (entity == null) {
					entity = new ChatMsgEntity();
				}
				entity.setDate(getDate());
				entity.setComMsg(false);
				// 播放时长
				entity.setTimeMillis(timeMillis);
				entity.setMsgType(1);
				entity.setText("");
				// 语音文件的本地路径
				entity.setNativePath(nativePath);

				chatMsgEntityList.add(entity);
				adapter.notifyDataSetChanged();
				lv_chat.setSelection(lv_chat.getCount() - 1);				
				// remove drops the first "3", so a new recording moves the marker to the end:
				// ["1","3","2"] becomes ["1","2","3"]; only one voice file is uploaded, although
				// earlier voice rows stay in the list.
				sequence.remove("3");
				sequence.add("3");
			}

		}

		
		private String getDate() {
			return DateUtil.yyyy_MM_dd_HHmmss.format(new Date());
		}


	/**
	 * 
	 * 拍照 //相册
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

	private void doTakePhoto() {
		// Without external storage the camera is not started, since the photo must be written
		// under PHOTO_DIR.
		if (!SDcardUtil.isHasSdcard()) {
			showToast("没有SDCard");
		} else {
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
	 * Builds the literal IMG, an underscore, the date and the time to the second, then ".jpg"; two
	 * photos taken in the same second get the same name.
	 */
	public static String getPhotoFileName() {
		// 系统时间
		final Date date = new Date(System.currentTimeMillis());
		final SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	public static Intent getPhotoPickIntent(File f) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	public static Intent getTakePickIntent(File f) {
		// EXTRA_OUTPUT makes the camera app write the full image to f instead of returning a
		// thumbnail.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		dealWithUploadImageOnActivityResult(requestCode, resultCode, data);
	}

	private void dealWithUploadImageOnActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick or capture is ignored without a message.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {

		case PHOTO_PICKED_WITH_DATA:
			if (data != null) {
				try {
					ContentResolver cr = this.getContentResolver();
					// The content Uri from the gallery is resolved to a file path before being
					// queued like a camera photo.
					imgPath = ImageUtil.getUriString(data.getData(), cr);
					sendImageMessage(imgPath, null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case CAMERA_WITH_DATA:
			
			try {
				imgPath = mCurrentPhotoFile.getPath();
				sendImageMessage(imgPath, null);
			} catch (Exception e) {
				e.printStackTrace();
				showToast("拍摄失败，请重新拍摄");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Counts the image markers in sequence for the current round and is reset after a successful
	 * submit.
	 */
	int imgCount = 0;
		/**
		 * With a non-null repeatEntity only the path is queued, with no new row or marker.
		 * Example: a sixth image removes the earliest "2", so five image markers remain while
		 * imgPathList holds six paths and the toast warns that the last five will be sent.
		 */
		private void sendImageMessage(final String imagePath, ChatMsgEntity repeatEntity) {
		// 如果不是再次发送图片时会到达此处
		if (repeatEntity == null) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(getDate());
			entity.setComMsg(false);
			entity.setMsgType(2);
			entity.setText("");
			entity.setNativePath(imagePath);
			
			chatMsgEntityList.add(entity);
			adapter.notifyDataSetChanged();
			lv_chat.setSelection(lv_chat.getCount() - 1);	
			
			// With five images already counted, the earliest image marker is removed before the
			// new one is added, so at most five markers stand for the last five images. imgCount
			// is reset only after a successful submission.
			if (imgCount >= 5) {
				sequence.remove(sequence.indexOf("2"));
			}
			sequence.add("2");
			imgCount++;
		}
		imgPathList.add(imagePath);
	
		if (imgPathList.size() > 5)  {
			showToast("一次咨询最多可以提交5张图片，继续发送图片将默认上传最后5张");
		}

		if (tempimgPathList.size()<5) {
			tempimgPathList.add(imagePath);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the player so that it is not held after the screen is gone.
		super.onDestroy();	
		destoryMusic();
	}

	
	
	/*
	 * 按住说话录音的触摸监听
	 */
	class SpeakButtonTouchListener implements View.OnTouchListener {
		private View parent;

		SpeakButtonTouchListener(View parent) {
			this.parent = parent;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// startTime is set before any step that can fail, so a press whose recording never
				// started is still timed on release.
				startTime = System.currentTimeMillis();
				if (adapter!=null) {
					List<ChatMsgEntity> msgList = adapter.getChatMsgEntityList();
					if (msgList!=null) {
						for (ChatMsgEntity entity : msgList) {
							entity.setPlayVoiceAnim(false);
							adapter.notifyDataSetChanged();
						}
					}
				}
				// A new press stops playback and drops the pending recording from the submission,
				// although its file is not deleted.
				stopMusic();
				voiceabsolutePath = null;
				tempvoiceabsolutePath = null;
				if (SDcardUtil.isHasSdcard()) {
					String recAudioPath = SDcardUtil.getSDPath("yuyi/amr");
					File dir = new File(recAudioPath);// 判断目录是否存在如果不存在就创建这个目录
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file;
					try {
						// The file name is the MD5 of the time to the second plus ".amr"; a file
						// with that name is removed first so the recorder writes to an empty file.
						file = new File(recAudioPath, CrcUtil.MD5(DateUtil.yyyyMMdd_HHmmss.format(new Date())) + ".amr");
						if (file.exists()) {
							file.delete();
						}
						file.createNewFile();
						showVoiceRecordPopupWindow(parent);

						mMediaRecorder = new MediaRecorder();
						// MediaRecorder requires this order: source, then output format, then
						// encoder and output file, then prepare and start.
						mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
						mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						mMediaRecorder.setOutputFile(file.getAbsolutePath());

						mMediaRecorder.prepare();
						// 开始录音
						mMediaRecorder.start();
						// Both paths are set only after start succeeds; if any earlier step
						// throws, they stay null and a release within the time limits shows the
						// missing-path toast.
						voiceabsolutePath = file.getAbsolutePath();// 发送出去的路径
						tempvoiceabsolutePath = file.getAbsolutePath();// 发送出去的路径
						thread = new ObtainDecibelThread();
						thread.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showToast("没有SD卡");
				}
				break;

			case MotionEvent.ACTION_UP:
				if (thread != null) {
					thread.exit();
					thread = null;
				}
				dismissVoiceRecordPopupWindow();
				if (mMediaRecorder != null) {
					// stop() throws when nothing was recorded, as on a tap or a recorder that never
					// started; the file is then dropped below as too short or cancelled.
					try {
						mMediaRecorder.stop();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					mMediaRecorder.release();
					mMediaRecorder = null;
				}

				// Example: a 1500 ms press is too short, a 61000 ms press is too long, and a 7400
				// ms press is queued as 7 seconds.
				long intervalTime = System.currentTimeMillis() - startTime;
				if (intervalTime < MIN_INTERVAL_TIME) {
					try {
						showToast("录音失败，录音时间太短！");
						// 录音过短时录音失败，则将根据之前保存的路径，将录音文件删除
						if (StringUtil.isNotNull(voiceabsolutePath)) {
							File file = new File(voiceabsolutePath);
							if (file.exists()) {
								file.delete();
							}
						}
						// The deleted recording is no longer pending.
						voiceabsolutePath = null;
						tempvoiceabsolutePath = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (intervalTime > MAX_INTERVAL_TIME) {
					try {
						showToast("录音失败，录音时间不能超过1分钟");
						if (StringUtil.isNotNull(voiceabsolutePath)) {
							File file = new File(voiceabsolutePath);
							if (file.exists()) {
								file.delete();
							}
						}
						// The deleted recording is no longer pending.
						voiceabsolutePath = null;
						tempvoiceabsolutePath = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// 录音成功并将录音文件地址以及时长回调
					timemillions =intervalTime /1000 ;
					sendVoiceMessage(String.valueOf(timemillions), voiceabsolutePath, null);
				}
				repeatedClickHandler.handleRepeatedTouch(v);
				break;
			// A cancelled gesture always discards the file, whatever its length.
			case MotionEvent.ACTION_CANCEL:	
				if (thread != null) {
					thread.exit();
					thread = null;
				}
				dismissVoiceRecordPopupWindow();
				if (mMediaRecorder != null) {
					// stop() throws when nothing was recorded, as on a tap or a recorder that never
					// started; the file is then dropped below as too short or cancelled.
					try {
						mMediaRecorder.stop();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					mMediaRecorder.release();
					mMediaRecorder = null;
				}
				try {
					if (StringUtil.isNotNull(voiceabsolutePath)) {
						File file = new File(voiceabsolutePath);
						if (file.exists()) {
							file.delete();
						}
					}
					voiceabsolutePath = null;
					tempvoiceabsolutePath = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				showToast("录音失败，请按住说话");	
				break;
			default:
				break;
			}

			// Returning false leaves the event unconsumed by this listener.
			return false;
		}
	}

	/**
	 * 开启线程使音量图标显示动态
	 */
		private int[] speakImgs = { R.drawable.speak_1, R.drawable.speak_2, R.drawable.speak_3 };
		/**
		 * Created during construction on the main thread, so messages posted by the polling thread
		 * change the icon on the UI thread.
		 */
		Handler volumeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (iv_voice_rcd != null) {
					iv_voice_rcd.setImageResource(speakImgs[msg.what]);
				}
			};
		};

		/**
		 * Every 200 ms it converts the recorder's peak amplitude to 10·log10: an amplitude of 100
		 * gives 20 (level 0), 1000 gives 30 (level 1), and 10000 gives 40 (level 2). A zero
		 * reading posts nothing.
		 */
		private class ObtainDecibelThread extends Thread {

			/**
			 * volatile so that exit, called on the UI thread, is seen by the loop.
			 */
			private volatile boolean running = true;

			public void exit() {
				running = false;
			}

			@Override
			public void run() {
				while (running) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Checked again after sleeping because the UI thread may have released the
					// recorder or stopped the thread meanwhile.
					if (mMediaRecorder == null || running == false) {
						break;
					}
					int x = mMediaRecorder.getMaxAmplitude();
					if (x != 0) {
						int f = (int) (10 * Math.log(x) / Math.log(10));
						if (f < 26)
							volumeHandler.sendEmptyMessage(0);
						else if (f < 34)
							volumeHandler.sendEmptyMessage(1);
						else if (f < 46)
							volumeHandler.sendEmptyMessage(2);
						else {
							volumeHandler.sendEmptyMessage(2);
						}
					}
				}
			}

		}
	
	private Intent getImageFileIntent(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The file Uri and image type are set only when external storage is present; otherwise the
		// Intent carries no data.
		if (SDcardUtil.isHasSdcard()) {
			Uri uri = Uri.fromFile(new File(path));
			System.out.println(uri.toString());
			intent.setDataAndType(uri, "image/*");
		}
		return intent;
	}

	/**
	 * For each record, differentiate "0" marks a row from the doctor. A comma list in sequence
	 * with more than one character orders the pieces: each 1 takes the next "==="-separated text
	 * piece, each 2 the next image slot, and each 3 the voice. Example: "1, 2, 1" with text
	 * "a===b===" gives a, image one, then b. Otherwise the fixed order is all text, voice, then
	 * images one to five.
	 */
	private void initListData() {
		if (response != null && response.imageconsulting != null) {
			for (int i = 0; i < response.imageconsulting.size(); i++) {
				JSONObject obj = response.imageconsulting.get(i);
				String date = obj.getString("instime");
				String head = obj.getString("head");
				String differentiate = obj.getString("differentiate");
				// This local shadows the sequence field, so history markers never reach the list
				// used for submission.
				String sequence = obj.getString("sequence");
				boolean isComming;
				if ("0".equals(differentiate)) {
					isComming = true;
				} else {
					isComming = false;
				}

				String text = obj.getString("text");
				String img1 = obj.getString("consultingimg1");
				String img2 = obj.getString("consultingimg2");
				String img3 = obj.getString("consultingimg3");
				String img4 = obj.getString("consultingimg4");
				String img5 = obj.getString("consultingimg5");
				String amr = obj.getString("voice");
				
				if (isComming) {
					doctorid = obj.getString("doctorid");
				}
				// A single marker such as "1" is one character long and takes the fixed-order
				// branch.
				if (StringUtil.isNotNull(sequence)&&sequence.length()>1) {
					String[] seq = sequence.split(",");
					int m = 0;
					int n = 1;
					for (int j = 0; j < seq.length; j++) {
						int tempSeq = Integer.parseInt(seq[j].trim());
						if (tempSeq == 1) {
							if (text!=null&&text.length()>0) {
								if (text.contains("===")) {
									String[] texts = text.split("===");
									entity = new ChatMsgEntity();
									entity.setHead_url(head);
									// m advances only when a piece exists; a marker left over
									// after the pieces run out adds no row.
									if (texts.length>m) {
										initText(date, entity, texts[m], isComming);
										m++;
									}
								}else {
									entity = new ChatMsgEntity();
									entity.setHead_url(head);
									// Text without the separator is added whole for each "1"
									// marker.
									initText(date, entity, text, isComming);
								}
							}
						}
						if (tempSeq == 2) {
							// n counts image markers, so the third "2" reads consultingimg3; an
							// empty slot is skipped but still used up, and markers past five add
							// nothing.
							switch (n++) {
							case 1:
								if (StringUtil.isNotNull(img1)) {
									initImg(head,date, null, img1, isComming);
								}
								break;
							case 2:
								if (StringUtil.isNotNull(img2)) {
									initImg(head,date, null, img2, isComming);
								}
								break;
							case 3:
								if (StringUtil.isNotNull(img3)) {
									initImg(head,date, null, img3, isComming);
								}
								break;
							case 4:
								if (StringUtil.isNotNull(img4)) {
									initImg(head,date, null, img4, isComming);
								}
								break;
							case 5:
								if (StringUtil.isNotNull(img5)) {
									initImg(head,date, null, img5, isComming);
								}
								break;
							}
						}
						if (tempSeq == 3) {
							if (StringUtil.isNotNull(amr)) {
								String duration = obj.getString("duration");
								if (entity != null) {
									entity.setHead_url(head);
								}
								initVoice(date,null, amr,isComming,duration,head);
							}
						}
					}
				}else {
					if (text!=null&&text.length()>0) {
						if (text.contains("===")) {
							String[] texts = text.split("===");
							for (int j = 0; j < texts.length; j++) {
								entity = new ChatMsgEntity();
								entity.setHead_url(head);
								initText(date, entity, texts[j], isComming);
							}
						}else {
							entity = new ChatMsgEntity();
							entity.setHead_url(head);
							initText(date, entity, text, isComming);
						}
					}
					if (StringUtil.isNotNull(amr)) {
						String duration = obj.getString("duration");
						initVoice(date,null, amr,isComming,duration,head);
					}
					if (StringUtil.isNotNull(img1)) {
						initImg(head,date, null, img1, isComming);
					}
					if (StringUtil.isNotNull(img2)) {
						initImg(head,date, null, img2, isComming);
					}
					if (StringUtil.isNotNull(img3)) {
						initImg(head,date, null, img3, isComming);
					}
					if (StringUtil.isNotNull(img4)) {
						initImg(head,date, null, img4, isComming);
					}
					if (StringUtil.isNotNull(img5)) {
						initImg(head,date, null, img5, isComming);
					}
				}
				// The list is refreshed after each record and scrolled to the last row.
				adapter.notifyDataSetChanged();
				lv_chat.setSelection(chatMsgEntityList.size() - 1);
			}
		}
	}
	
	/**
	 * Shared with initListData, where it holds the most recent text entity created.
	 */
	ChatMsgEntity entity=null;
	/**
	 * Appends without notifying the adapter; initListData refreshes once per record.
	 */
	private void initText(String date, ChatMsgEntity entity,String text, boolean isComMsg) {
		entity.setDate(date);
		entity.setComMsg(isComMsg);
		entity.setText(text);
		entity.setMsgType(0);
		chatMsgEntityList.add(entity);
	}

	/**
	 * Builds a new entity whatever is passed in and stores the remote voice path as its native
	 * path.
	 */
	private void initVoice(String date, ChatMsgEntity entity, String voicePath, boolean isComMsg,String duration, String head) {
			entity = new ChatMsgEntity();
			entity.setTimeMillis(duration);
			entity.setHead_url(head);
			entity.setDate(date);
			entity.setComMsg(isComMsg);
			entity.setMsgType(1);
			entity.setNativePath(voicePath);
			chatMsgEntityList.add(entity);
	}
	
	/**
	 * Rows built here have the history flag set, which the rows added by sendImageMessage do not
	 * set.
	 */
	private void initImg(String head,String date, ChatMsgEntity entity, String imagePath, boolean isComMsg) {
		entity = new ChatMsgEntity();
		entity.setDate(date);
		entity.setHead_url(head);
		entity.setComMsg(isComMsg);
		entity.setMsgType(2);
		entity.setHistory(true);
		entity.setNativePath(imagePath);
	
		chatMsgEntityList.add(entity);
	}
}
