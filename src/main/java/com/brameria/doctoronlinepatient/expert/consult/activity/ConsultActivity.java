/*
 * Runs a patient's picture-and-text consultation: text pieces, photos and one voice clip are
 * collected locally, shown as chat rows, then uploaded together as one submission. The launch
 * extras, or a remaining-count request in onResume when no order is known, fill orderid, consultid
 * and left_time. Submit uploads textBuilder, the last five images, the latest recording and the
 * sequence string in one multipart request when a count is left. Otherwise it requests an order
 * and opens PayOrderActivity. Recording runs on a press-and-hold touch listener, with a polling
 * thread that posts volume levels to a main-thread Handler for the popup animation.
 */
package com.brameria.doctoronlinepatient.expert.consult.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.contant.Constants;
import com.brameria.doctoronlinepatient.expert.bean.ConsultingTime;
import com.brameria.doctoronlinepatient.expert.bean.DoctorUser;
import com.brameria.doctoronlinepatient.expert.consult.adapter.ChatMsgAdapter;
import com.brameria.doctoronlinepatient.expert.consult.bean.ChatMsgEntity;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.PayOrderActivity;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.framework.uploadfile.UploadHelper;
import com.brameria.doctoronlinepatient.framework.uploadfile.UploadRequestAsyncTask;
import com.brameria.doctoronlinepatient.personal.accountcenter.bean.BalanceResponse;
import com.brameria.doctoronlinepatient.util.CrcUtil;
import com.brameria.doctoronlinepatient.util.DateUtil;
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
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * 图文咨询页面
 */

public class ConsultActivity extends BaseActivity {
	// 图片相关静态常量参数
	private static final int PHOTO_PICKED_WITH_DATA = 3021; // 从系统相册挑选照片
	/**
	 * Both request codes come back in dealWithUploadImageOnActivityResult, which branches on them;
	 * the camera one takes its path from mCurrentPhotoFile rather than the returned Intent.
	 */
	private static final int CAMERA_WITH_DATA = 3023; // 调用相机拍照
	// 调用照相机返回图片文件
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/yuyi/Camera");
	/**
	 * Consultations per order; left_time is this minus the server's residue, e.g. residue 1 gives
	 * 2 left.
	 */
	private static final int TOTAL_TIME = 3;// 总共咨询次数
	/**
	 * Set just before the camera or gallery is launched; on camera return its path is the photo,
	 * since the camera writes there through EXTRA_OUTPUT.
	 */
	private File mCurrentPhotoFile;

	/**
	 * Path of the last voice clip tapped in the list; OnClickPlay compares with it to choose
	 * between toggling the same clip and switching to another.
	 */
	private String currentNativePath = "";
	// ************以下是业务相关************
	private View btn_sound;
	private View btn_pic;
	private View ll_select_pic;
	private RelativeLayout rl_voice;
	private ListView lv_chat;
	private EditText et_input;
	// 录音相关操作

	private MediaRecorder mMediaRecorder;// 录音对象-
	/**
	 * Press-duration bounds in ms; ACTION_UP drops a clip shorter than 2000 or longer than 60000.
	 */
	private static final int MIN_INTERVAL_TIME = 2000;// 2s
	private static final int MAX_INTERVAL_TIME = 1 * 60 * 1000;// 1min
	private long startTime;
	private PopupWindow voiceRecordPopupWindow;// 录音的弹框
	private ImageView iv_voice_rcd;
	/**
	 * Amplitude poller for the current recording; created on ACTION_DOWN, told to exit and cleared
	 * on ACTION_UP or ACTION_CANCEL.
	 */
	private ObtainDecibelThread thread;
	/**
	 * Indexed by the message code from ObtainDecibelThread, 0 to 2, quietest first.
	 */
	private int[] speakImgs = { R.drawable.speak_1, R.drawable.speak_2, R.drawable.speak_3 };// 录音的声音大小动画
	private MediaPlayer mediaPlayer;// 语音播放
	private ChatMsgAdapter adapter;// 消息适配器
	private List<ChatMsgEntity> chatMsgEntityList;
	private ConsultingTime time;// 剩余咨询次数
	private int left_time;// 剩余次数
	private TextView tv_warm;// 温馨提示
	private DoctorUser doctor;// 当前需要咨询的医生；如果为null，则是直接跳转到小助手页面咨询，请求接口不同
	private List<Bitmap> bmpList;// 图片集合
	private String orderid;// 咨询的订单id，非空则表示有剩余次数
	private String consultid;// 咨询次数的id
	private List<String> imgPathList;// 待发送的本地图片路径集合（只用于记录待发送的图片的路径）
	/**
	 * Holds at most the first five pending image paths, since sendImageMessage stops adding at
	 * five; cleared with the others after a successful upload.
	 */
	private List<String> tempimgPathList;
	/**
	 * Accepted text pieces, each followed by "===", sent as one string.
	 */
	private StringBuilder textBuilder;// 文本内容的连接-
	/**
	 * voiceabsolutePath is the file just recorded; tempvoiceabsolutePath is the pending clip that
	 * doSubmit uploads and the back checks look at. Both are nulled when a clip is discarded or a
	 * new press begins.
	 */
	private String voiceabsolutePath;// 录音路径
	private String tempvoiceabsolutePath;
	/**
	 * Order of pending items as markers: "1" per text, "2" per image, "3" for the single voice
	 * clip; doSubmit sends them comma-joined.
	 */
	private List<String> sequence;// 保存发送顺序用
	private boolean flag;// 表示该次操作已提交，再次点击按钮就提示进度条即可
	/**
	 * Whole seconds of the last accepted recording, sent with the upload request.
	 */
	private long timemillions;// 上传语音的时间
	private String officeid;// 科室列表跳转过来的科室id，只有本地商家才有科室

	@Override
	public void setContentLayout() {
		setContentView(R.layout.consult);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Looked up here rather than in initView because the launch extras below may already write
		// the remaining-count notice into it.
		tv_warm = (TextView) findViewById(R.id.tv_warm);
		// 初始化播放器
		initMediaplayer();
		// When a clip finishes, every row's playing animation is cleared so no item keeps
		// animating.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopMusic();
				if (adapter != null) {
					List<ChatMsgEntity> chatMsgEntityList = adapter.getChatMsgEntityList();
					for (ChatMsgEntity chatMsgEntity : chatMsgEntityList) {
						chatMsgEntity.setPlayVoiceAnim(false);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		// 获取从上一个页面传过来的参数
		Intent intent = getIntent();
		if (intent != null) {
			// The extras count as a complete order only when both ids are non-empty and residue is
			// not negative; otherwise orderid stays null and onResume fetches the count.
			time = (ConsultingTime) intent.getSerializableExtra("ConsultingTime");
			doctor = (DoctorUser) intent.getSerializableExtra("doctorUser");
			if (time != null && !StringUtil.isNullOrEmpty(time.orderid)
					&& !StringUtil.isNullOrEmpty(time.consultid) && time.residue >= 0) {
				left_time = TOTAL_TIME - time.residue;
				orderid = time.orderid;
				consultid = time.consultid;
				// Example: residue 0 gives left_time 3 and the notice; residue 3 gives 0 and the
				// notice text is left as it was.
				if (left_time > 0) {
					tv_warm.setText("您还有" + left_time + "次咨询机会，请在24小时之内完成咨询。");
				}
			}
			// -1 marks a missing extra; only a positive id is kept, as a string, and it later
			// selects the department request type.
			int o_id = intent.getIntExtra("officeid", -1);
			if (o_id > 0) {
				officeid = o_id + "";
			}
		}
	}

	@Override
	public void initView() {
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		btn_pic = findViewById(R.id.btn_pic);
		btn_pic.setOnClickListener(this);
		btn_sound = findViewById(R.id.btn_sound);
		btn_sound.setOnClickListener(this);
		findViewById(R.id.btn_gallary).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		ll_select_pic = findViewById(R.id.ll_select_pic);
		// The panels carry their shown state as a Boolean tag; setTags and onClickEvent cast
		// getTag() to Boolean, so these tags must exist before any click.
		ll_select_pic.setTag(false);
		rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
		rl_voice.setTag(false);
		View view = findViewById(R.id.btn_press_speak);
		view.setOnTouchListener(new SpeakButtonTouchListener(view));
		findViewById(R.id.btn_send).setOnClickListener(this);
		et_input = (EditText) findViewById(R.id.et_input);
		chatMsgEntityList = new ArrayList<ChatMsgEntity>();
		adapter = new ChatMsgAdapter(this);
		adapter.setChatMsgEntityList(chatMsgEntityList);
		// Own avatar for the adapter: the live user info first, else the URL saved in shared
		// preferences, else none.
		if (softApplication.getUserInfo() != null) {
			adapter.setMineHeadUrl(softApplication.getUserInfo().head);
		} else {
			// 未获取到用户信息时使用本地保存的头像地址
			String url = SharedPrefHelper.getInstance().getHeadUrl();
			if (StringUtil.isNotNull(url)) {
				adapter.setMineHeadUrl(url);
			}
		}
		lv_chat.setAdapter(adapter);
		bmpList = new ArrayList<Bitmap>();
		imgPathList = new ArrayList<String>();
		tempimgPathList = new ArrayList<String>();
		sequence = new ArrayList<String>();
	}

	private void initMediaplayer() {
		// 语音播放的mediaplayer
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * 停止播放
	 */
	private void stopMusic() {
		// stop() is only called while playing; playMusic resets the player before each new source,
		// so the stopped state is resolved there.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	/**
	 * 暂停或继续播放
	 */
	private void pauseMusic() {
		// Toggles the current player; it expects mediaPlayer to be non-null and already prepared.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
	}

	/**
	 * 退出的时候销毁播放器
	 */
	private void destoryMusic() {
		// Called from onDestroy; afterwards mediaPlayer is null, so playMusic and OnClickPlay do
		// nothing.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 播放文件
	 * 
	 * @param nativePath
	 */
	private void playMusic(String nativePath) {
		if (!StringUtil.isNullOrEmpty(nativePath) && mediaPlayer != null) {
			// A call while something is still playing is ignored; OnClickPlay stops the old clip
			// first when switching.
			if (!mediaPlayer.isPlaying()) {
				try {
					// reset returns the player to the idle state, the only state in which
					// setDataSource is allowed, so a player that played before can take a new
					// file; prepare is synchronous and blocks until the file is ready.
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

	/**
	 * 显示录音popupwindow
	 */
	protected void showVoiceRecordPopupWindow(View parent) {
		// A new window is inflated on every press, and iv_voice_rcd is rebound to its image so
		// volumeHandler updates the popup that is showing.
		View popupWindow_view = getLayoutInflater().inflate(R.layout.popup_window_voice_record, null, false);
		voiceRecordPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iv_voice_rcd = (ImageView) popupWindow_view.findViewById(R.id.iv_speak);
		/* 设置触摸外边 */
		voiceRecordPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 触摸外边是否消失，popupwindow注意下面两个参数不要写反写反内容不可获取焦点
		voiceRecordPopupWindow.setOutsideTouchable(false);
		voiceRecordPopupWindow.setFocusable(false);
		voiceRecordPopupWindow.setTouchable(true);
		// parent only supplies the window to attach to; Gravity.CENTER with zero offsets centres
		// the popup.
		voiceRecordPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

	}

	/**
	 * 销毁录音popupwindow
	 */
	protected void dismissVoiceRecordPopupWindow() {
		if (voiceRecordPopupWindow != null) {
			voiceRecordPopupWindow.dismiss();
		}
	}

	@Override
	public void dealLogicAfterInitView() {

		// Same path: stop if playing, else start. Another path: if playing, stop and clear every
		// animation, then start the new one. currentNativePath is updated in both cases.
		adapter.setOnPlayVoiceListener(new ChatMsgAdapter.OnPlayVoiceListener() {
			@Override
			public void OnClickPlay(String nativePath, ImageView iv, boolean isComMsg, int position) {
				List<ChatMsgEntity> chatMsgEntityList = adapter.getChatMsgEntityList();
				// Checks the position against the list size so get(position) below cannot throw.
				if (chatMsgEntityList != null && position < chatMsgEntityList.size()
						&& StringUtil.isNotNull(nativePath)) {
					if (mediaPlayer != null) {
						if (nativePath.equals(currentNativePath)) {// 如果点击的是同一条
							if (mediaPlayer.isPlaying()) {//如果正在播放就停止
								stopMusic();
								chatMsgEntityList.get(position).setPlayVoiceAnim(false);
								adapter.notifyDataSetChanged();
							} else {//没有播放就开始播放
								playMusic(nativePath);//播放音乐
								chatMsgEntityList.get(position).setPlayVoiceAnim(true);
								adapter.notifyDataSetChanged();
							}
						} else {//不是同一条，就播放
							if (mediaPlayer.isPlaying()) {
								stopMusic();
								for (ChatMsgEntity entity : chatMsgEntityList) {
									entity.setPlayVoiceAnim(false);
								}
								adapter.notifyDataSetChanged();
							} 
							playMusic(nativePath);
							chatMsgEntityList.get(position).setPlayVoiceAnim(true);//修改播放状态
							adapter.notifyDataSetChanged();
						}
						currentNativePath = nativePath;
					}
				}
			}
		});

		// Tapping an image opens it in an outside viewer built by getImageFileIntent.
		adapter.setOnClickPicListener(new ChatMsgAdapter.OnClickPicListener() {
			@Override
			public void onClickPic(String nativePath) {
				Intent intent = getImageFileIntent(nativePath);
				startActivity(intent);
			}
		});
	}

	/**
	 * 监听返回按钮-
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true for the back key-down consumes it, so default back handling never runs;
		// unsent text, images or a pending clip bring up the confirmation instead of finishing.
		boolean flag = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if ((textBuilder != null && textBuilder.length() > 0) || imgPathList.size() > 0
					|| (tempvoiceabsolutePath != null && tempvoiceabsolutePath.length() > 0)) {
				showWarmDialog();
			} else {
				finish();
			}
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * 底部按钮点击事件-
	 */
	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_go_back:// 返回按钮
			// Same pending check as dispatchKeyEvent; the keyboard is dismissed whichever branch
			// runs.
			if ((textBuilder != null && textBuilder.length() > 0) || imgPathList.size() > 0
					|| (tempvoiceabsolutePath != null && tempvoiceabsolutePath.length() > 0)) {
				showWarmDialog();
			} else {
				finish();
			}
			dismissSoftKeyboard(this);
			break;
		case R.id.btn_submit:// 提交
			// Submit needs at least one row on screen. With a count left and both ids it uploads,
			// or only shows the progress dialog while an upload is in flight. Otherwise ids and
			// count are cleared, so the next onResume fetches them again, and an order is
			// requested.
			if (chatMsgEntityList != null && chatMsgEntityList.size() > 0) {
				if (left_time > 0 && StringUtil.isNotNull(orderid) && StringUtil.isNotNull(consultid)) {
					if (!flag) {
						doSubmit();
					} else {
						showProgressDialog();
					}
				} else {
					orderid = null;
					consultid = null;
					left_time = 0;
					// 没有剩余次数，生成订单后跳转订单页面
					turnToPayOrder();
				}
			} else {
				showToast("请输入咨询内容后再提交");
			}

			break;
		case R.id.btn_sound:// 语音选择
			// Voice and picture panels exclude each other: opening one closes the other, and the
			// button shows the keyboard image while the voice panel is open.
			if ((Boolean) ll_select_pic.getTag()) {
				ll_select_pic.setVisibility(View.GONE);
				ll_select_pic.setTag(false);
			}
			setTags(rl_voice);
			if ((Boolean) rl_voice.getTag()) {
				view.setBackgroundResource(R.drawable.chatting_keyboard_selector);
			} else {
				view.setBackgroundResource(R.drawable.chatting_voice_selector);
			}
			break;
		case R.id.btn_pic:// 图片选择显隐
			if ((Boolean) rl_voice.getTag()) {
				rl_voice.setVisibility(View.GONE);
				rl_voice.setTag(false);
			}
			setTags(ll_select_pic);
			break;
		case R.id.btn_send:// 发表
			sendTextMessage(null);
			break;
		case R.id.btn_camera:// 拍照
			doTakePhoto();
			break;
		case R.id.btn_gallary:// 从相册挑选
			doPickPhotoFromGallery();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the positive button leaves; pending content is dropped with the activity.
	 */
	private void showWarmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示").setMessage("您提问的信息尚未提交保存，是否确定返回到上一页？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
	protected void onResume() {
		super.onResume();
		if (orderid == null) {// 如果订单id不为空咨询剩余次数的数据就不需要再次获取
			// 如果doctor不为空，表示是从医生主页跳转过来，若为空，表示是从小助手页面跳转
			if (doctor != null) {
				getConsultingTime();
			} else {
				getConsultingTime();
			}
		}
	}

	/**
	 * 获取剩余咨询次数
	 */
	private void getConsultingTime() {
		if (!NetUtil.isNetDeviceAvailable(this)) {// 判断网络是否可用
			showToast(R.string.network_is_not_available);
			return;
		}
		showProgressDialog();
		// 根据科室id和doctor是否为空来选择请求类型
		Request request;
		// Request type follows the source: 2 with the department id, 0 with the doctor id, 1 with
		// neither; the department id wins when both are present.
		if (StringUtil.isNotNull(officeid)) {
			request = RequestMaker.getInstance().getConsultingTimeRequest(softApplication.getPid(), null, 2, officeid);
		} else if (doctor != null) {
			request = RequestMaker.getInstance().getConsultingTimeRequest(softApplication.getPid(), doctor.id + "", 0,
					null);
		} else {
			request = RequestMaker.getInstance().getConsultingTimeRequest(softApplication.getPid(), null, 1, null);
		}
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<ConsultingTime>() {
			@Override
			public void onComplete(ConsultingTime result, String resultString) {
				dismissProgressDialog();
				// Only errCode 0 updates state. Example: residue 2 gives left_time 1. If the
				// returned order id is null, orderid stays null and the next onResume asks again.
				if (result != null && 0 == result.errCode) {
					left_time = TOTAL_TIME - result.residue;
					orderid = result.orderid;
					consultid = result.consultid;
					if (left_time > 0 && StringUtil.isNotNull(orderid) && StringUtil.isNotNull(consultid)) {
						tv_warm.setText("您还有" + left_time + "次咨询机会，请在24小时之内完成咨询。");
					}
				}
			}

		});
	}

	/**
	 * 没次数时跳转到支付页面-
	 */
	private void turnToPayOrder() {
		if (!NetUtil.isNetDeviceAvailable(this)) {// 判断网络是否可用
			showToast(R.string.network_is_not_available);
			return;
		}
		showProgressDialog();
		Request request;
		// The order is made for the department when there is no doctor, else for the doctor.
		if (doctor == null) {// 如果doctor为空表示是科室图文的数据
			request = RequestMaker.getInstance().getOfficeImageOrderRequest(softApplication.getPid(), officeid);
		} else {// 否则就是签约的
			request = RequestMaker.getInstance().getImageConsultingOrderRequest(doctor.id, softApplication.getPid());
		}
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<BalanceResponse>() {
			@Override
			public void onComplete(BalanceResponse result, String resultString) {
				dismissProgressDialog();
				if (result != null) {// 如果获取到了相关数据
					if (0 == result.errCode) {// 如果没有错误，将订单信息传递至PayOrderActivity
						// The pay screen gets the balance, price, order id and doctor in one
						// bundle stored under order_info.
						Intent intent = new Intent(ConsultActivity.this, PayOrderActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("balance", result.balance);
						bundle.putInt("orderType", 0);// 0表示图文咨询
						bundle.putString("phone_counseling", result.money);
						bundle.putString("orderid", result.orderid);
						bundle.putSerializable("doctorUser", doctor);// 传递医生信息
						intent.putExtra("order_info", bundle);
						startActivity(intent);
						// Records this page as the origin in a shared static, set after the pay
						// screen is started.
						Constants.FROM_PAGE = "ConsultActivity";
					} else {// 否则提示错误信息
						showToast(result.msg);
					}
				} else {// 否则提示未获取到信息
					showToast("服务器错误");
				}
			}

		});

	}

	/**
	 * 发送消息-
	 */
	private void doSubmit() {

		if (!NetUtil.isNetDeviceAvailable(this)) {// 判断网络是否可用
			showToast(R.string.network_is_not_available);
			return;
		} else {
			// sequence.toString() yields "[1, 2, 3]"; dropping the brackets sends "1, 2, 3". An
			// empty list sends an empty string.
			String seq = "";
			if (sequence.size() > 0) {
				seq = sequence.toString().substring(1, sequence.toString().length() - 1);
			}
			Request request;
			// The department request sends null for empty text; the doctor request sends null only
			// when no text was ever added, so after an emptied builder it sends an empty string.
			if (doctor == null) {
				request = RequestMaker.getInstance()
						.getOfficeImageConsultingRequest(
								softApplication.getPid(),
								(textBuilder == null || textBuilder.length() == 0) ? null : textBuilder.toString(),
								orderid, consultid, seq, timemillions);
			} else {
				request = RequestMaker.getInstance().getImageConsultingRequest(doctor.id, softApplication.getPid(),
						textBuilder == null ? null : textBuilder.toString(), orderid, consultid, seq, timemillions);
			}
			Map<String, ContentBody> streamMap = new HashMap<String, ContentBody>();
			// Up to five images go under keys imgoperation.file1 to file5 in list order. Each is
			// decoded through ImageUtil.compressImg and re-encoded as JPEG at quality 100 in
			// memory; an image that fails to decode is skipped and its key left out.
			if (imgPathList.size() > 0 && imgPathList.size() <= 5) {// 图片内容
				for (int i = 0; i < imgPathList.size(); i++) {
					Bitmap bmp = ImageUtil.compressImg(imgPathList.get(i), 153600);// 压缩图片
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					if (bmp != null) {
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						streamMap.put("imgoperation.file" + (i + 1), new InputStreamBody(new ByteArrayInputStream(baos
								.toByteArray()), imgPathList.get(i)));
					}
				}
			} else if (imgPathList.size() > 5) {
				// With more than five, only the last five are sent and the keys keep the list
				// index: seven images yield file3 to file7.
				for (int i = imgPathList.size() - 5; i < imgPathList.size(); i++) {
					Bitmap bmp = ImageUtil.compressImg(imgPathList.get(i), 600 / 4);// 压缩图片
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					if (bmp != null) {
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						streamMap.put("imgoperation.file" + (i + 1), new InputStreamBody(new ByteArrayInputStream(baos
								.toByteArray()), imgPathList.get(i)));
					}
				}
			}
			// Only the latest recording is attached, as a file read from disk at upload time.
			if (StringUtil.isNotNull(tempvoiceabsolutePath)) {// 语音
				streamMap.put("imgoperation.voice", new FileBody(new File(tempvoiceabsolutePath)));
			}
			// Nothing is sent when there is no text and no attachment, e.g. when every image
			// failed to decode and no clip is pending.
			if ((textBuilder != null && textBuilder.length() > 0) || streamMap.size() > 0) {
				// flag blocks a second upload until the callback resets it, whatever the result.
				flag = true;
				showProgressDialog();
				UploadHelper.getInstance().upLoadFile(request, null, streamMap,
						new UploadRequestAsyncTask.OnUploadCompleteListener<SubBaseResponse>() {

							@Override
							public void onComplete(SubBaseResponse result) {
								dismissProgressDialog();
								flag = false;
								if (result != null) {// 如果获取到了相关数据
									if (0 == result.errCode) {// 如果没有错误，提交成功
										// Success consumes one consultation and clears every
										// pending buffer so the next submission starts empty; the
										// chat rows stay. On failure everything stays so the user
										// can submit again.
										left_time = left_time - 1;
										imgCount = 0;
										sequence.clear();
										showToast("您的咨询已提交成功，您还有" + left_time + "次咨询机会，请在24小时之内完成咨询");
										tv_warm.setText("　　您的咨询已提交成功，您还有" + left_time + "次咨询机会，请在24小时之内完成咨询。");
										if (tempimgPathList != null) {
											tempimgPathList.clear();
										}
										imgPathList.clear();
										tempvoiceabsolutePath = null;
										if (textBuilder != null) {
											textBuilder.delete(0, textBuilder.length());
										}
										// 友盟统计图文咨询购买量
										MobclickAgent.onEvent(softApplication, "img_consult_pay");
									} else {// 否则提示错误信息
										showToast(result.msg);
									}
								} else {// 否则提示未获取到信息
									showToast("服务器错误");
								}
							}

						});
			} else {
				showToast("请先输入内容后再提交");
			}
		}
	}

	/**
	 * Toggles a panel by its Boolean tag; the tag must already be set, as in initView, or the cast
	 * fails.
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

	private void sendTextMessage(ChatMsgEntity repeatEntity) {
		// Trimmed input; blank input is ignored without a message.
		String contString = et_input.getText().toString().trim();
		if (StringUtil.isNotNull(contString)) {
			if (textBuilder == null) {
				textBuilder = new StringBuilder();
			}
			// The 250 limit counts the "===" separators too. A text past it is not kept.
			if (textBuilder.length() + contString.length() + "===".length() > 250) {
				showToast("一次咨询最多200个字，请提交后再次咨询");
			} else {
				// Example: with 240 characters stored, an 8-character text needs 240 + 8 + 3 = 251
				// and is refused; texts "hi" then "ok" build "hi===ok===".
				textBuilder.append(contString + "===");
				ChatMsgEntity entity = null;
				// A repeat entity is reused instead of a new one; either way it is appended to the
				// list again.
				if (repeatEntity == null) {
					entity = new ChatMsgEntity();
				} else {
					entity = repeatEntity;
				}
				entity.setDate(getDate());
				entity.setComMsg(false);
				entity.setText(contString);
				et_input.setText("");
				entity.setMsgType(0);
				chatMsgEntityList.add(entity);
				adapter.notifyDataSetChanged();
				lv_chat.setSelection(lv_chat.getCount() - 1);
				// Each text adds a marker, so sequence lists every text piece in the order
				// entered.
				sequence.add("1");
			}
		}
	}

	/**
	 * 发送语音
	 * 
	 * @param timeMillis
	 * @param nativePath
	 * @param repeatEntity
	 */
	private void sendVoiceMessage(String timeMillis, String nativePath, ChatMsgEntity repeatEntity) {
		if (StringUtil.isNullOrEmpty(nativePath)) {
			showToast("发送失败，未获取到音频文件的路径");
		} else {
			ChatMsgEntity entity = null;
			if (repeatEntity == null) {
				entity = new ChatMsgEntity();
			} else {
				entity = repeatEntity;
			}
			entity.setDate(getDate());
			entity.setComMsg(false);
			entity.setTimeMillis(timeMillis);
			entity.setMsgType(1);
			entity.setText("");
			entity.setNativePath(nativePath);
			chatMsgEntityList.add(entity);
			adapter.notifyDataSetChanged();
			lv_chat.setSelection(lv_chat.getCount() - 1);
			// remove drops the first "3" if present, so the list keeps one voice marker, now at
			// the end: [1, 3, 2] with a new clip becomes [1, 2, 3].
			sequence.remove("3");
			sequence.add("3");
		}
	}

	/*
	 * 获取消息的发送时间-
	 */
	private String getDate() {
		return DateUtil.yyyy_MM_dd_HHmmss.format(new Date());
	}

	/**
	 * 从相册选取照片
	 */
	protected void doPickPhotoFromGallery() {
		try {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = getPhotoPickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "not find photo", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 拍照
	 */
	private void doTakePhoto() {
		// Camera output goes to external storage, so without an SD card nothing is launched.
		if (SDcardUtil.isHasSdcard() == false) {
			showToast("没有SDCard");
			return;
		}
		try {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有照相机程序", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 生成照片的文件名
	 */
	public static String getPhotoFileName() {
		// The pattern quotes IMG as literal text, giving IMG_ then date digits, an underscore and
		// time digits, plus .jpg; two shots in the same second get the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// 从相册选择照片
	public static Intent getPhotoPickIntent(File file) {
		// Asks a picker app for an image from external media; the chosen item comes back as a
		// content URI in the result data.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	// 拍照intent
	public static Intent getTakePickIntent(File file) {
		// EXTRA_OUTPUT makes the camera write the full photo to the file, so the result path is
		// read from mCurrentPhotoFile rather than from the returned Intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		dealWithUploadImageOnActivityResult(requestCode, resultCode, data);
	}

	private void dealWithUploadImageOnActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled pick or shot, or any other result code, leaves everything unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的
				if (data != null) {// 如果没有操作就返回不去就报错
					try {
						ContentResolver cr = this.getContentResolver();
						// The content URI is resolved to a file path through ImageUtil, because
						// sendImageMessage works on files.
						imgPath = ImageUtil.getUriString(data.getData(), cr);
						sendImageMessage(imgPath, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case CAMERA_WITH_DATA:
				try {
					// mCurrentPhotoFile must still hold the file named in doTakePhoto when the
					// camera returns.
					imgPath = mCurrentPhotoFile.getPath();// 将保存图片的路径作为参数//
					sendImageMessage(imgPath, null);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					showToast("拍摄失败，请重新拍摄");
				}
			default:
				break;
			}
		}
	}

	/**
	 * Last image path handed to sendImageMessage.
	 */
	private String imgPath;
	/**
	 * Images counted since the last successful upload; doSubmit resets it there.
	 */
	int imgCount = 0;

	private void sendImageMessage(String imagePath, ChatMsgEntity repeatEntity) {
		// The path must name an existing file; otherwise only a toast is shown.
		File sendFile = new File(imagePath);
		if (!sendFile.exists()) {
			showToast("图片不存在");
		} else {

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

				// When five images were already counted, the earliest "2" is removed before
				// adding, so the sixth image leaves five image markers.
				if (imgCount == 5) {
					sequence.remove(sequence.indexOf("2"));
				}
				sequence.add("2");// 插入图片标识
				imgCount++;
			}
			// Every existing path is queued, repeats included; doSubmit later keeps only the last
			// five.
			imgPathList.add(imagePath);

			if (imgPathList.size() > 5) {
				showToast("一次咨询最多可以提交5张图片，继续发送图片将默认上传最后5张");
			}

			if (tempimgPathList.size() < 5) {
				tempimgPathList.add(imagePath);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player after the base teardown.
		destoryMusic();
	}

	/**
	 * 按住说话按钮控制录音
	 * 
	 */
	class SpeakButtonTouchListener implements View.OnTouchListener {
		/**
		 * The speak button; used only to anchor the recording popup.
		 */
		private View parent;

		SpeakButtonTouchListener(View parent) {
			this.parent = parent;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Press start; ACTION_UP measures the recording length from here.
				startTime = System.currentTimeMillis();
				if (adapter != null) {
					List<ChatMsgEntity> chatMsgEntityList = adapter.getChatMsgEntityList();
					if (chatMsgEntityList != null) {
						for (ChatMsgEntity chatMsgEntity : chatMsgEntityList) {
							chatMsgEntity.setPlayVoiceAnim(false);
							adapter.notifyDataSetChanged();
						}
					}
				}
				// Playback stops and the previous pending clip is forgotten, so a new press
				// replaces any earlier recording.
				stopMusic();
				voiceabsolutePath = null;
				tempvoiceabsolutePath = null;
				if (SDcardUtil.isHasSdcard()) {
					String recAudioPath = SDcardUtil.getSDPath("yuyi/amr");
					File dir = new File(recAudioPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					try {
						// The name is the MD5 of the timestamp, so each second gives a new name; a
						// leftover file from the same second is deleted first.
						File file = new File(recAudioPath, CrcUtil.MD5(DateUtil.yyyyMMdd_HHmmss.format(new Date())) + ".amr");
						if (file.exists()) {
							file.delete();
						}
						file.createNewFile();
						showVoiceRecordPopupWindow(parent);
						// MediaRecorder must be set up in this order, source, format, encoder,
						// output file, before prepare and start; a call out of order throws into
						// the catch.
						mMediaRecorder = new MediaRecorder();// 设置录音实体对象
						mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
						mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						mMediaRecorder.setOutputFile(file.getAbsolutePath());
						mMediaRecorder.prepare();
						mMediaRecorder.start();// 开始录音
						// The paths are set only after start succeeds; on any exception they stay
						// null, so nothing is queued for upload.
						voiceabsolutePath = file.getAbsolutePath();
						tempvoiceabsolutePath = file.getAbsolutePath();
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
				// The poller is told to exit before the recorder is released and nulled; it also
				// checks the flag and the recorder after each sleep.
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
				// Example: a 5400 ms press gives 5400 / 1000 = 5 seconds for both timemillions and
				// the shown length; 1500 ms is too short and 61000 ms too long.
				long intervalTime = System.currentTimeMillis() - startTime;
				if (intervalTime < MIN_INTERVAL_TIME) {// 录音时间太短
					try {
						showToast("录音失败，录音时间太短！");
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
				} else if (intervalTime > MAX_INTERVAL_TIME) {// 录音时间太长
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
					timemillions = intervalTime / 1000;
					sendVoiceMessage(String.valueOf(intervalTime / 1000), voiceabsolutePath, null);
				}
				repeatedClickHandler.handleRepeatedTouch(v);
				break;

			// Cancel always discards: the recorder is stopped, the file deleted and both paths
			// cleared, whatever the duration.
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
			return false;
		}

	}

	/************************************************
	 * 根据音量切换录音动画图片
	 ************************************************/

	Handler volumeHandler = new Handler() {
		// Created as a field, so it runs on the main thread and may touch the popup image;
		// msg.what is 0 to 2 and picks the frame.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (iv_voice_rcd != null) {
				iv_voice_rcd.setImageResource(speakImgs[msg.what]);
			}
		}
	};

	/**
	 * 录音音量检测线程
	 */
	private class ObtainDecibelThread extends Thread {
		/**
		 * volatile so exit() called on the main thread is seen by the loop without locking.
		 */
		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				try {
					// Polls every 200 ms; an interrupt only cuts a sleep short, and the flag is
					// what ends the loop.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mMediaRecorder == null || !running) {
					break;
				}
				// getMaxAmplitude gives the peak since the last call; a 0 reading is skipped,
				// which also keeps log(0) out of the formula.
				int amplitude = mMediaRecorder.getMaxAmplitude();

				if (amplitude != 0) {
					// Ten times log base 10 of the peak: 100 gives 20 (frame 0), 1000 gives 30
					// (frame 1), 10000 gives 40 (frame 2); anything from 34 up uses frame 2.
					int decibel = (int) (10 * Math.log(amplitude) / Math.log(10));
					if (decibel < 26) {
						volumeHandler.sendEmptyMessage(0);
					} else if (26 <= decibel && decibel < 34) {
						volumeHandler.sendEmptyMessage(1);
					} else if (34 <= decibel && decibel < 46) {
						volumeHandler.sendEmptyMessage(2);
					} else {
						volumeHandler.sendEmptyMessage(2);
					}

				}
			}
		}

	};

	/**
	 * 获取查看本地图片的Intent
	 */
	private Intent getImageFileIntent(String imagePath) {
		Intent imageFileIntent = new Intent("android.intent.action.VIEW");
		imageFileIntent.addCategory("android.intent.category.DEFAULT");
		// NEW_TASK lets the viewer start outside this activity's task.
		imageFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Without an SD card no data is set, so the intent names no file.
		if (SDcardUtil.isHasSdcard()) {
			Uri uri = Uri.fromFile(new File(imagePath));
			System.out.println(uri.toString());
			imageFileIntent.setDataAndType(uri, "image/*");
		}
		return imageFileIntent;
	}
}
