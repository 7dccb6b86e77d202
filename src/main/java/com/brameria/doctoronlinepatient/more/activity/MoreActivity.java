/*
 * Runs the "more" screen of the patient app. Taps on its rows open feature screens; the
 * take-medicine entry sends the user to login first when there is no pid. Two switches store push
 * preferences in SharedPrefHelper. The update path asks the server for version info, compares it
 * with the installed version code, and offers a dialog. Confirming starts a worker thread that
 * downloads the APK to external storage. That thread shares hadDownloadSize, downloadAppFile and
 * cancelDownload with mHandler, which updates the progress notification on the UI thread and, when
 * the download completes, installs the APK only if its package name and signatures match this app.
 */
package com.brameria.doctoronlinepatient.more.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.login.activity.LoginActivity;
import com.brameria.doctoronlinepatient.more.bean.CheckInfoResponse;
import com.brameria.doctoronlinepatient.more.takemanager.activity.TakeMedicineActivity;
import com.brameria.doctoronlinepatient.share.ShareUtil;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.brameria.doctoronlinepatient.widget.CustomDialog;
import com.brameria.doctoronlinepatient.widget.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class MoreActivity extends BaseActivity {
	/**
	 * Each navigation branch of onClickEvent reuses this field for the screen it starts.
	 */
	private Intent turnIntent;

	/** SD卡不存在 */
	public static final int NO_SD_CARD = 1;
	/** 升级进度更新的标志位 */
	public static final int PROGRESS_UPDATE = 2;
	/** 升级完成的标志位 */
	public static final int PROGRESS_COMPLETE = 3;
	/** 升级失败的标志位 */
	public static final int PROGRESS_FAILED = 4;

	/** 当前的下载文件 */
	private File downloadAppFile;
	/** 已下载的文件大小 */
	private int hadDownloadSize;
	/** 取消下载的开关 */
	private boolean cancelDownload;

	/** 通知管理器 */
	private NotificationManager notificationManager;
	/** 通知 */
	private Notification notification;
	private SharedPrefHelper preHelper;

	/**
	 * Created with the activity, so it is bound to the main looper; the download thread only posts
	 * message codes here, and all notification and toast work happens on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NO_SD_CARD:
				showToast("升级失败，请插入SD卡");
				break;
			case PROGRESS_UPDATE:
				// hadDownloadSize is a percentage, not a byte count, so the bar's maximum is 100;
				// for example 512 of 2048 bytes shows 25.
				notification.contentView.setProgressBar(R.id.pg_upgrade, 100, hadDownloadSize, false);
				// Uses the same id 0 as showDownLoadNotice, so it replaces that notification
				// instead of adding another.
				notificationManager.notify(0, notification);
				break;
			case PROGRESS_COMPLETE:
				notificationManager.cancel(0);
				// The download thread assigns downloadAppFile before it posts PROGRESS_COMPLETE,
				// so this points at the file just written.
				installLoadedApkFile(downloadAppFile);
				break;
			case PROGRESS_FAILED:
				notificationManager.cancel(0);
				showToast("升级失败，请稍后重试");
				break;
			}
		};
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.more);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this);
		preHelper = SharedPrefHelper.getInstance();
		findViewById(R.id.rl_feedback).setOnClickListener(this);
		findViewById(R.id.rl_free_declare).setOnClickListener(this);
		findViewById(R.id.rl_version_update).setOnClickListener(this);
		findViewById(R.id.rl_medicine_query).setOnClickListener(this);
		findViewById(R.id.rl_prrtv).setOnClickListener(this);
		findViewById(R.id.rl_take_medicine).setOnClickListener(this);
		findViewById(R.id.rl_share_App).setOnClickListener(this);
		final SwitchButton sw_share_push = (SwitchButton) findViewById(R.id.sw_share_push);
		// Initial states are applied before the listeners are attached, so restoring them does not
		// write the preferences back.
		sw_share_push.setChecked(preHelper.isAccAllPush());
		final SwitchButton sw_query_push = (SwitchButton) findViewById(R.id.sw_query_push);
		sw_query_push.setChecked(preHelper.isAccSingPush());
		sw_share_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					preHelper.setAccAllPush(true);
				} else {
					preHelper.setAccAllPush(false);
				}
			}
		});

		sw_query_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					preHelper.setAccSingPush(true);
				} else {
					preHelper.setAccSingPush(false);
				}
			}
		});
	}

	@Override
	public void dealLogicAfterInitView() {
		// showDownLoadNotice and mHandler both dereference these fields, so they must exist before
		// an upgrade can begin.
		notification = new Notification();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.rl_take_medicine:
			// An empty or null pid means nobody is logged in, so the login screen opens instead of
			// the medicine manager.
			if (StringUtil.isNullOrEmpty(softApplication.getPid())) {
				turnIntent = new Intent(this, LoginActivity.class);
			} else {
				turnIntent = new Intent(this, TakeMedicineActivity.class);
			}
			MobclickAgent.onEvent(softApplication, "take_medicine");
			startActivity(turnIntent);
			break;
		case R.id.rl_prrtv:
			turnIntent = new Intent(this, PrrtvActivity.class);
			startActivity(turnIntent);
			MobclickAgent.onEvent(softApplication, "illness");
			break;
		case R.id.rl_medicine_query:
			turnIntent = new Intent(this, MedicineQueryActivity.class);
			startActivity(turnIntent);
			MobclickAgent.onEvent(softApplication, "medicine");
			break;
		case R.id.rl_share_App:
			ShareUtil.getInstance().showShare(this, false, null, "");
			MobclickAgent.onEvent(softApplication, "share_app");
			break;
		case R.id.rl_free_declare:
			turnIntent = new Intent(this, FreeDeclareActivity.class);
			startActivity(turnIntent);
			break;
		case R.id.rl_feedback:
			turnIntent = new Intent(this, FeedBackActivity.class);
			startActivity(turnIntent);
			break;
		case R.id.rl_version_update:
			getVersionInfo();
			break;
		}
	}

	/** 获取版本信息 */
	private void getVersionInfo() {
		// Without a network, only a toast is shown and no request is made.
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance().getVersionInfoRequest();
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<CheckInfoResponse>() {

				@Override
				public void onComplete(CheckInfoResponse result, String resultString) {
					dismissProgressDialog();
					// A null result covers both a failed request and a response that could not be
					// parsed, and both show the generic server-error toast.
					if (result != null) {
						if (result.errCode == 0) {
							int currVersion = softApplication.getAppVersionCode();
							// The server's number is compared with the installed version code; for
							// example, 12 against 11 offers the upgrade, while 11 against 11
							// reports that the app is current.
							if (result.number > currVersion) {
								appUpgrade(result);// 版本升级
							} else {
								showToast("您当前的版本已经是最新版");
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

	/** 应用程序升级 */
	private void appUpgrade(CheckInfoResponse response) {
		if (response != null) {
			String downLoadUrl = response.address;
			appUpgradDialog(response.updateinfo, downLoadUrl);
		}
	}

	/** 应用升级提示窗 */
	private void appUpgradDialog(String updateInfo, final String upgradeUrl) {
		final CustomDialog upgradeDialog = new CustomDialog(this, R.layout.app_upgrade_dialog, R.style.Theme_dialog);
		Button btn_upgrade_confirm = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_confirm);
		Button btn_upgrade_cancel = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_cancel);
		TextView tv_title_info = (TextView) upgradeDialog.findViewById(R.id.tv_title_info);
		// An empty update text keeps the layout's default title.
		if (updateInfo != null && updateInfo.length() > 0) {
			tv_title_info.setText(updateInfo);
		}
		btn_upgrade_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
				// The flag lives on the application object, so it survives this activity and
				// blocks a second parallel download.
				if (softApplication.isAppUpgrading) {
					showToast("当前正在升级，您不需要重新下载！");
				} else {
					showDownLoadNotice();
					new Thread() {// 开启线程下载apk文件
						public void run() {
							softApplication.isAppUpgrading = true;
							cancelDownload = false;
							if (upgradeUrl != null && upgradeUrl.length() > 0) {
								// The timestamp gives each download a distinct file name, so an
								// older partial file is never reopened.
								String appName = "DoctorOnline_" + System.currentTimeMillis() + ".apk";
								downLoadNewApp(appName, upgradeUrl);
							}
						}
					}.start();
				}
			}
		});
		btn_upgrade_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
			}
		});
		upgradeDialog.show();
	}

	/** 文件开始下载 */
	@SuppressWarnings("deprecation")
	private void showDownLoadNotice() {
		// Tapping the progress notification brings this activity back with the launcher action and
		// category.
		Intent noticeIntent = new Intent(this, MoreActivity.class);
		noticeIntent.setAction(Intent.ACTION_MAIN);
		noticeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, noticeIntent, 0);
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "御医在线";
		// This custom layout holds the pg_upgrade progress bar that mHandler updates.
		notification.contentView = new RemoteViews(getPackageName(), R.layout.app_upgrade_notice);
		notification.contentIntent = pendingIntent;
		notificationManager.notify(0, notification);
	}

	/** 下载新app */
	private void downLoadNewApp(String appName, String downLoadUrl) {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		// External storage must be mounted. Otherwise, the upgrade flag is cleared and NO_SD_CARD
		// is posted without opening any connection.
		boolean isSDCardExists = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (!isSDCardExists) {
			softApplication.isAppUpgrading = false;
			mHandler.sendEmptyMessage(NO_SD_CARD);
		} else {
			try {
				File directory = new File(getFileCacheDirectory());
				if (!directory.exists()) {
					directory.mkdirs();
				}
				URL url = new URL(downLoadUrl);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// Requesting identity encoding keeps the body uncompressed, so Content-Length
				// matches the bytes read and the percentage reaches 100.
				connection.setRequestProperty("Accept-Encoding", "identity");
				inputStream = connection.getInputStream();
				// The length is held as a double so the division below yields a fraction instead
				// of truncating to 0.
				double fileSize = connection.getContentLength();
				downloadAppFile = new File(getFileCacheDirectory() + "/" + appName);
				outputStream = new FileOutputStream(downloadAppFile);
				byte[] buffer = new byte[1024];
				double hasDownLoadFileSize = 0;
				long notifUpdataPeriod = System.currentTimeMillis();// 刷新频率
				while (true) {
					int len = inputStream.read(buffer);
					if (len != -1) {
						outputStream.write(buffer, 0, len);
						hasDownLoadFileSize += len;
						// Percentage of bytes received; for example, 300000 of 1200000 gives 25.
						hadDownloadSize = (int) (hasDownLoadFileSize / fileSize * 100);
						// Throttles notification updates to at most one every 500 ms, so each 1 KB
						// chunk does not trigger a redraw.
						if (System.currentTimeMillis() - notifUpdataPeriod > 500) {
							notifUpdataPeriod = System.currentTimeMillis();
							mHandler.sendEmptyMessage(PROGRESS_UPDATE);
						}
					} else {
						// read returns -1 at the end of the stream, which marks the download
						// complete.
						mHandler.sendEmptyMessage(PROGRESS_COMPLETE);
						cancelDownload = true;
						outputStream.flush();
						break;
					}
					// Checked after every chunk; setting cancelDownload to true ends the loop and
					// leaves the partial file on disk.
					if (cancelDownload) {
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, such as a bad URL, connection error or write error, removes the
				// notification and shows the retry toast.
				mHandler.sendEmptyMessage(PROGRESS_FAILED);
			} finally {
				// Runs on every exit path of the download, so a later tap can start a new upgrade.
				softApplication.isAppUpgrading = false;
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 获取文件缓存路径 */
	public static String getFileCacheDirectory() {
		// Resolves to <external storage>/yuyi/apk, and falls back to a fixed path when no storage
		// directory is returned.
		File sdcardDir = Environment.getExternalStorageDirectory();
		String fileDirectory = "/mnt/sdcard";
		if (sdcardDir != null) {
			fileDirectory = sdcardDir.getAbsolutePath() + "/yuyi/apk";
		}
		return fileDirectory;
	}

	/** 安装已下载的apk文件 */
	private void installLoadedApkFile(File file) {
		// A missing file or a failed signature check deletes the file and shows a failure toast
		// instead of launching the installer.
		if (file == null || !isSignedAsThisApp(file)) {
			if (file != null) {
				file.delete();
			}
			showToast("升级失败");
			return;
		}
		Intent installIntent = new Intent();
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setAction(Intent.ACTION_VIEW);
		// An ACTION_VIEW intent with the APK MIME type hands the file to the system package
		// installer; NEW_TASK is added to the flags.
		installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(installIntent);
	}

	/** 校验apk文件与当前应用的包名及签名是否一致 */
	private boolean isSignedAsThisApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			// Reads signatures from both the downloaded archive and the installed package so they
			// can be compared.
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// An unparseable archive, or a package without signatures, counts as a mismatch.
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| installedInfo.signatures == null) {
				return false;
			}
			// Both conditions must hold: the package name must be the same, and the signature
			// arrays must be equal element by element, in the same order.
			return getPackageName().equals(archiveInfo.packageName)
					&& Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
