/*
 * Shows one clinical-history record read-only: row labels, the values under them, up to five
 * photos with captions, and a reply that may include a voice clip. initView needs
 * dealLogicBeforeInitView to have run first, because it reads the templateMap and clinical fields
 * that method fills from the Intent extras. Tapping a photo hands its cached file path to an
 * external image viewer. Tapping the sound row plays the clip's .amr file if it is already on the
 * SD card, and otherwise downloads it and then plays it. One MediaPlayer is shared by that click
 * handler, the completion listener and the download callback, and onDestroy releases it.
 */
package com.brameria.doctoronlinepatient.personal.history.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.consult.utils.AmrLoader;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.cacheimage.BitmapFileCache;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.personal.history.bean.Clinical;
import com.brameria.doctoronlinepatient.util.CrcUtil;
import com.brameria.doctoronlinepatient.util.SDcardUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class HistoryCliActivity extends BaseActivity {

	private Clinical clinical;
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
	private NetWorkImageView niv_img1;

	private TextView et_item1;
	private TextView et_item2;
	private TextView et_item3;
	private TextView et_item4;
	private TextView et_item5;
	private TextView et_item6;
	private TextView et_item7;
	private TextView et_item8;
	private TextView et_item9;
	private TextView et_item10;

	private TextView et_img_1;
	private NetWorkImageView niv_img2;

	/**
	 * Labels for the ten rows, keyed "template1" to "template10"; a row whose label is null or
	 * empty is hidden.
	 */
	private HashMap<String, String> templateMap;
	private NetWorkImageView niv_img3;
	private NetWorkImageView niv_img4;
	private NetWorkImageView niv_img5;
	private TextView et_img_2;
	private TextView et_img_3;
	private TextView et_img_4;
	private TextView et_img_5;
	private TextView et_medicine_now;
	private TextView et_result;
	private TextView et_problem;
	private TextView tv_count;
	private TextView tv_reply;
	private ImageView iv_speach;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.history_clinical);
	}

	/**
	 * Remote address of the reply's voice clip, from replyMap key "voice". It is both the download
	 * source and the input to the local file name.
	 */
	private String voicePath;

	@Override
	public void dealLogicBeforeInitView() {
		Intent intent = getIntent();
		// If either extra is missing, the field stays null and the matching block in initView is
		// skipped.
		templateMap = (HashMap<String, String>) intent.getSerializableExtra("templateMap");
		clinical = (Clinical) intent.getSerializableExtra("clinical");
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(intent.getStringExtra("titleName"));
	}

	/**
	 * 模版中没有内容的 item 隐藏
	 */
	@Override
	public void initView() {
		iv_speach = (ImageView) findViewById(R.id.iv_speach);
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		ll_sound = findViewById(R.id.ll_sound);
		ll_sound.setOnClickListener(this);

		// When templateMap is null or empty, no row is hidden and the ten label views keep their
		// layout text.
		if (templateMap != null && templateMap.size() > 0) {
			if (StringUtil.isNotNull(templateMap.get("template1"))) {
				tv_item1 = (TextView) findViewById(R.id.tv_item1);
				tv_item1.setText(templateMap.get("template1"));
			} else {
				findViewById(R.id.ll_item_1).setVisibility(View.GONE);
			}
			if (StringUtil.isNotNull(templateMap.get("template2"))) {
				tv_item2 = (TextView) findViewById(R.id.tv_item2);
				tv_item2.setText(templateMap.get("template2"));
			} else {
				findViewById(R.id.ll_item_2).setVisibility(View.GONE);
			}
			if (StringUtil.isNotNull(templateMap.get("template3"))) {
				tv_item3 = (TextView) findViewById(R.id.tv_item3);
				tv_item3.setText(templateMap.get("template3"));
			} else {
				findViewById(R.id.ll_item_3).setVisibility(View.GONE);
			}
			if (StringUtil.isNotNull(templateMap.get("template4"))) {
				tv_item4 = (TextView) findViewById(R.id.tv_item4);
				tv_item4.setText(templateMap.get("template4"));
			} else {
				findViewById(R.id.ll_item_4).setVisibility(View.GONE);
			}
			if (StringUtil.isNotNull(templateMap.get("template5"))) {
				tv_item5 = (TextView) findViewById(R.id.tv_item5);
				tv_item5.setText(templateMap.get("template5"));
			} else {
				findViewById(R.id.ll_item_5).setVisibility(View.GONE);
			}
			if (StringUtil.isNotNull(templateMap.get("template6"))) {
				tv_item6 = (TextView) findViewById(R.id.tv_item6);
				tv_item6.setText(templateMap.get("template6"));
			} else {
				findViewById(R.id.ll_item_6).setVisibility(View.GONE);
			}
			if (StringUtil.isNotNull(templateMap.get("template7"))) {
				tv_item7 = (TextView) findViewById(R.id.tv_item7);
				tv_item7.setText(templateMap.get("template7"));
			} else {
				findViewById(R.id.ll_item_7).setVisibility(View.GONE);
			}
			if (StringUtil.isNotNull(templateMap.get("template8"))) {
				tv_item8 = (TextView) findViewById(R.id.tv_item8);
				tv_item8.setText(templateMap.get("template8"));
			} else {
				findViewById(R.id.ll_item_8).setVisibility(View.GONE);
			}
			if (StringUtil.isNotNull(templateMap.get("template9"))) {
				tv_item9 = (TextView) findViewById(R.id.tv_item9);
				tv_item9.setText(templateMap.get("template9"));
			} else {
				findViewById(R.id.ll_item_9).setVisibility(View.GONE);
			}
			if (StringUtil.isNotNull(templateMap.get("template10"))) {
				tv_item10 = (TextView) findViewById(R.id.tv_item10);
				tv_item10.setText(templateMap.get("template10"));
			} else {
				findViewById(R.id.ll_item_10).setVisibility(View.GONE);
			}
		}
		// Values are shown whenever the key is present, so an empty string gives a visible blank
		// field. Labels, by contrast, are tested with isNotNull, which hides empty ones.
		if (clinical != null && clinical.contentMap != null && clinical.contentMap.size() > 0) {
			if (clinical.contentMap.get("content1") != null) {
				et_item1 = (TextView) findViewById(R.id.et_item1);
				et_item1.setText(clinical.contentMap.getString("content1"));
			}
			if (clinical.contentMap.get("content2") != null) {
				et_item2 = (TextView) findViewById(R.id.et_item2);
				et_item2.setText(clinical.contentMap.getString("content2"));
			}
			if (clinical.contentMap.get("content3") != null) {
				et_item3 = (TextView) findViewById(R.id.et_item3);
				et_item3.setText(clinical.contentMap.getString("content3"));
			}
			if (clinical.contentMap.get("content4") != null) {
				et_item4 = (TextView) findViewById(R.id.et_item4);
				et_item4.setText(clinical.contentMap.getString("content4"));
			}
			if (clinical.contentMap.get("content5") != null) {
				et_item5 = (TextView) findViewById(R.id.et_item5);
				et_item5.setText(clinical.contentMap.getString("content5"));
			}
			if (clinical.contentMap.get("content6") != null) {
				et_item6 = (TextView) findViewById(R.id.et_item6);
				et_item6.setText(clinical.contentMap.getString("content6"));
			}
			if (clinical.contentMap.get("content7") != null) {
				et_item7 = (TextView) findViewById(R.id.et_item7);
				et_item7.setText(clinical.contentMap.getString("content7"));
			}
			if (clinical.contentMap.get("content8") != null) {
				et_item8 = (TextView) findViewById(R.id.et_item8);
				et_item8.setText(clinical.contentMap.getString("content8"));
			}
			if (clinical.contentMap.get("content9") != null) {
				et_item9 = (TextView) findViewById(R.id.et_item9);
				et_item9.setText(clinical.contentMap.getString("content9"));
			}
			if (clinical.contentMap.get("content10") != null) {
				et_item10 = (TextView) findViewById(R.id.et_item10);
				et_item10.setText(clinical.contentMap.getString("content10"));
			}
			// Photo slot N is shown only when "officeimgN" is non-empty. Its caption comes from
			// "designationN", and the click listener set here is what makes onClickEvent handle
			// that slot.
			if (StringUtil.isNotNull(clinical.contentMap.getString("officeimg1"))) {
				niv_img1 = (NetWorkImageView) findViewById(R.id.iv_img_1);
				niv_img1.setOnClickListener(this);
				niv_img1.loadBitmap(clinical.contentMap.getString("officeimg1"), R.drawable.ic_launcher);
				et_img_1 = (TextView) findViewById(R.id.et_img_1);
				et_img_1.setText(clinical.contentMap.getString("designation1"));
			} else {
				findViewById(R.id.ll_img1).setVisibility(View.GONE);
			}
			if (StringUtil.isNotNull(clinical.contentMap.getString("officeimg2"))) {
				niv_img2 = (NetWorkImageView) findViewById(R.id.iv_img_2);
				niv_img2.setOnClickListener(this);
				niv_img2.loadBitmap(clinical.contentMap.getString("officeimg2"), R.drawable.ic_launcher);
				et_img_2 = (TextView) findViewById(R.id.et_img_2);
				et_img_2.setText(clinical.contentMap.getString("designation2"));
			} else {
				findViewById(R.id.ll_img2).setVisibility(View.GONE);
			}
			if (StringUtil.isNotNull(clinical.contentMap.getString("officeimg3"))) {
				niv_img3 = (NetWorkImageView) findViewById(R.id.iv_img_3);
				niv_img3.setOnClickListener(this);
				niv_img3.loadBitmap(clinical.contentMap.getString("officeimg3"), R.drawable.ic_launcher);
				et_img_3 = (TextView) findViewById(R.id.et_img_3);
				et_img_3.setText(clinical.contentMap.getString("designation3"));
			} else {
				findViewById(R.id.ll_img3).setVisibility(View.GONE);
			}
			if (StringUtil.isNotNull(clinical.contentMap.getString("officeimg4"))) {
				niv_img4 = (NetWorkImageView) findViewById(R.id.iv_img_4);
				niv_img4.setOnClickListener(this);
				niv_img4.loadBitmap(clinical.contentMap.getString("officeimg4"), R.drawable.ic_launcher);
				et_img_4 = (TextView) findViewById(R.id.et_img_4);
				et_img_4.setText(clinical.contentMap.getString("designation4"));
			} else {
				findViewById(R.id.ll_img4).setVisibility(View.GONE);
			}
			if (StringUtil.isNotNull(clinical.contentMap.getString("officeimg5"))) {
				niv_img5 = (NetWorkImageView) findViewById(R.id.iv_img_5);
				niv_img5.setOnClickListener(this);
				niv_img5.loadBitmap(clinical.contentMap.getString("officeimg5"), R.drawable.ic_launcher);
				et_img_5 = (TextView) findViewById(R.id.et_img_5);
				et_img_5.setText(clinical.contentMap.getString("designation5"));
			} else {
				findViewById(R.id.ll_img5).setVisibility(View.GONE);
			}

			if (clinical.contentMap.get("medicine") != null) {
				et_medicine_now = (TextView) findViewById(R.id.et_medicine_now);
				et_medicine_now.setText(clinical.contentMap.getString("medicine"));
			}
			if (clinical.contentMap.get("therapeutic") != null) {
				et_result = (TextView) findViewById(R.id.et_result);
				et_result.setText(clinical.contentMap.getString("therapeutic"));
			}
			if (clinical.contentMap.get("subject") != null) {
				et_problem = (TextView) findViewById(R.id.et_problem);
				et_problem.setText(clinical.contentMap.getString("subject"));
				tv_count = (TextView) findViewById(R.id.tv_count);
				// The counter shows the trimmed length of the subject text, so "  abc " displays
				// "3".
				tv_count.setText(et_problem.getText().toString().trim().length() + "");
			}
		}
		// With no reply data, the reply text, the sound row and the reply heading are all hidden.
		if (clinical.replyMap != null && clinical.replyMap.size() > 0) {
			if (clinical.replyMap.get("character") != null) {
				tv_reply = (TextView) findViewById(R.id.tv_reply);
				tv_reply.setText(clinical.replyMap.getString("character"));
			} else {
				findViewById(R.id.ll_reply).setVisibility(View.GONE);
			}
			// An empty voice path hides the sound row, so no player is created and the row cannot
			// be tapped.
			voicePath = clinical.replyMap.getString("voice");
			if (StringUtil.isNullOrEmpty(voicePath)) {
				ll_sound.setVisibility(View.GONE);
			} else {
				// The player is created only when there is a clip to play, and it is reused for
				// every later tap.
				initMediaplayer();
				// At the end of playback the animation stops and the icon returns to the still
				// speach_3 image, so the next tap starts playing again.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						stopMusic();
						animationDrawable.stop();
						iv_speach.setImageResource(R.drawable.speach_3);
					}
				});
			}
		} else {
			findViewById(R.id.ll_reply).setVisibility(View.GONE);
			findViewById(R.id.ll_sound).setVisibility(View.GONE);
			findViewById(R.id.tv_reply_title).setVisibility(View.GONE);
		}
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.iv_img_1:
			// Looks up the file that BitmapFileCache keeps for the same address this view loaded
			// in initView.
			String path = BitmapFileCache.getInstance().getFilePath(clinical.contentMap.getString("officeimg1"));
			Intent intent = getImageFileIntent(path);
			startActivity(intent);
			break;
		case R.id.iv_img_2:
			String path2 = BitmapFileCache.getInstance().getFilePath(clinical.contentMap.getString("officeimg2"));
			Intent intent2 = getImageFileIntent(path2);
			startActivity(intent2);
			break;
		case R.id.iv_img_3:
			String path3 = BitmapFileCache.getInstance().getFilePath(clinical.contentMap.getString("officeimg3"));
			Intent intent3 = getImageFileIntent(path3);
			startActivity(intent3);
			break;
		case R.id.iv_img_4:
			String path4 = BitmapFileCache.getInstance().getFilePath(clinical.contentMap.getString("officeimg4"));
			Intent intent4 = getImageFileIntent(path4);
			startActivity(intent4);
			break;
		case R.id.iv_img_5:
			String path5 = BitmapFileCache.getInstance().getFilePath(clinical.contentMap.getString("officeimg5"));
			Intent intent5 = getImageFileIntent(path5);
			startActivity(intent5);
			break;
		case R.id.ll_sound:
			// Clips are kept under the "yuyi/amr" folder on the SD card.
			String filePath = SDcardUtil.getSDPath("yuyi/amr");
			/** 完整的语音文件path */
			String amrPath;
			try {
				// The local name comes from CrcUtil.MD5 of the voice address plus ".amr", so every
				// tap on the same reply resolves to the same file. That is how a clip downloaded
				// once is found locally afterwards.
				amrPath = filePath + "/" + CrcUtil.MD5(voicePath) + ".amr";
				File file = new File(amrPath);
				// A tap toggles playback: while the clip is playing it stops, otherwise the
				// animation starts and the clip plays.
				if (file.exists()) {
					/** 本地有这个语音 **/
					if (mediaPlayer.isPlaying()) {
						iv_speach.setImageResource(R.drawable.speach_3);
						stopMusic();
					} else {
						iv_speach.setImageResource(R.drawable.animation_speach);
						// The drawable is read back after setImageResource so the animation object
						// behind the icon can be started.
						animationDrawable = (AnimationDrawable) iv_speach.getDrawable();
						animationDrawable.start();
						playMusic(amrPath);
					}
				} else {
					/** 本地没有这个语音 去下载 **/
					AmrLoader.download(voicePath, new AmrLoader.AmrLoaderListener() {

						@Override
						public void onAmrLoadSuccess(File amrFile) {
							// Runs when the download completes. If audio is already playing, this
							// callback stops it instead of starting the new file. A screen closed
							// meanwhile has released its player and plays nothing.
							if (mediaPlayer == null) {
								return;
							}
							if (mediaPlayer.isPlaying()) {
								iv_speach.setImageResource(R.drawable.speach_3);
								stopMusic();
							} else {
								/** 开始播放语音 **/
								if (amrFile != null) {
									iv_speach.setBackgroundResource(R.drawable.animation_speach);
									animationDrawable = (AnimationDrawable) iv_speach.getBackground();
									animationDrawable.start();
									playMusic(amrFile.getAbsolutePath());
								}
							}
						}

						@Override
						public void onAmrLoadFailed() {
						}
					}, this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	private AnimationDrawable animationDrawable;
	private MediaPlayer mediaPlayer;
	private View ll_sound;

	private Intent getImageFileIntent(String path) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		// FLAG_ACTIVITY_NEW_TASK opens the viewer in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (SDcardUtil.isHasSdcard()) {
			Uri uri = Uri.fromFile(new File(path));
			System.out.println(uri.toString());
			intent.setDataAndType(uri, "image/*");
		}
		return intent;
	}

	/**
	 * Releases any earlier player before creating a new one, so at most one instance is held at a
	 * time.
	 */
	private void initMediaplayer() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * Stops only while playing. Before the player can be reused it must be reset, which playMusic
	 * does.
	 */
	private void stopMusic() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	@SuppressWarnings("unused")
	private void pauseMusic() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
	}

	/**
	 * Nulling the field after release is what makes the null check in the download callback see a
	 * closed screen.
	 */
	private void destoryMusic() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * @Description 播放音乐
	 */
	private void playMusic(String path) {
		// Does nothing when the path is empty, the player is gone, or a clip is already playing.
		// Otherwise the order reset, setDataSource, prepare, start is required: a player left
		// stopped or completed cannot take a new source without reset. prepare runs synchronously,
		// and an IOException from the file is printed rather than shown.
		if (!StringUtil.isNullOrEmpty(path) && mediaPlayer != null) {
			if (!mediaPlayer.isPlaying()) {
				try {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(path);
					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer.setLooping(false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the player when the screen closes, so playback does not continue afterwards.
		super.onDestroy();
		destoryMusic();
	}
}
