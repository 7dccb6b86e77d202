/*
 * Runs the splash screen and decides where to go next. On first install it shows a welcome panel
 * whose button moves on. With no network it waits 1.5 seconds and opens MainTabActivity. Otherwise
 * it asks the server for version info, and if the server's version number is higher it offers an
 * upgrade. Accepting the upgrade starts a background thread that downloads the APK to external
 * storage, shows progress in a notification and then opens the system installer. Background
 * threads never touch the UI directly: they post codes to mHandler, which reads the shared fields
 * hadDownloadSize and downloadAppFile.
 */
package com.brameria.doctoronlinepatient;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.main.MainTabActivity;
import com.brameria.doctoronlinepatient.more.bean.CheckInfoResponse;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.widget.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 启动界面
 */
public class WelcomeActivity extends BaseActivity {

	/**
	 * These message codes are handled by mHandler. MSG_START_ANOTHER_ACTIVITY is 2222, so it stays
	 * distinct from these three small values.
	 */
	public static final int NO_SD_CARD = 1;
	public static final int PROGRESS_UPDATE = 2;
	public static final int PROGRESS_COMPLETE = 3;

	// 是否取消下载更新
	private boolean cancelDownload;
	// 更新操作的apk文件，下载前创建
	private File downloadAppFile;
	// 已经下载完成的文件大小
	private int hadDownloadSize;
	/**
	 * Both notification fields are created only in the network branch of initView, so the upgrade
	 * path relies on that branch having run first.
	 */
	private Notification notification;
	private NotificationManager notificationManager;
	private static final int MSG_START_ANOTHER_ACTIVITY = 2222;
	/**
	 * The download thread and the delay thread post here so that toasts, notification updates,
	 * navigation and the install intent all run on the handler's thread instead of the worker
	 * threads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_ANOTHER_ACTIVITY:
				startActivity(new Intent(WelcomeActivity.this, MainTabActivity.class));
				finish();
				break;
			case NO_SD_CARD:
				showToast("升级失败，请插入SD卡");
				break;
			case PROGRESS_UPDATE:
				// The bar's maximum is 100 because hadDownloadSize holds a percentage, not a byte
				// count.
				notification.contentView.setProgressBar(R.id.pg_upgrade, 100, hadDownloadSize, false);
				notificationManager.notify(0, notification);
				break;
			case PROGRESS_COMPLETE:
				// Removes the progress notification (id 0, the same id used by notify) before
				// handing the finished file to the installer.
				notificationManager.cancel(0);
				installLoadedApkFile(downloadAppFile);
				break;
			}
		};
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.welcome);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		// The first-install check comes before the network check, so a fresh install skips the
		// version check entirely.
		if (SharedPrefHelper.getInstance().getIsFirstInstall()) {
			findViewById(R.id.rl_welcome).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_expery).setOnClickListener(this);
		} else if (!NetUtil.isNetDeviceAvailable(this)) {
			showProgressDialog();
			new Thread() {
				public void run() {
					try {
						// This fixed 1.5-second pause lets the progress dialog show before
						// navigation, because there is no network request to wait for.
						Thread.sleep(1500);
						mHandler.sendEmptyMessage(MSG_START_ANOTHER_ACTIVITY);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			notification = new Notification();
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			getVersionInfo();
		}
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	public void onClickEvent(View v) {
		if (v.getId() == R.id.tv_expery) {
			mHandler.sendEmptyMessage(MSG_START_ANOTHER_ACTIVITY);
		}
	}

	/**
	 * 获取版本信息
	 */
	private void getVersionInfo() {
		Request request = RequestMaker.getInstance().getVersionInfoRequest();
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<CheckInfoResponse>() {

			@Override
			public void onComplete(CheckInfoResponse result, String resultString) {
				// Any null result, non-zero errCode or version that is not newer falls through to
				// navigation. For example, a server number of 5 against a current version code of
				// 4 opens the upgrade dialog and returns early, so navigation waits for a dialog
				// button.
				if (result != null) {
					if (result.errCode == 0) {
						int currVersion = softApplication.getAppVersionCode();
						if (result.number > currVersion) {
							appUpgrade(result);
							return;
						}
					}
				}
				mHandler.sendEmptyMessage(MSG_START_ANOTHER_ACTIVITY);
			}
		});
	}

	/**
	 * app升级
	 */
	private void appUpgrade(CheckInfoResponse response) {

		if (response != null) {
			final String downLoadUrl = response.address;
			final String updateInfo = response.updateinfo;
			appUpgradDialog(updateInfo, downLoadUrl);
		}
	}

	/** 软件版本更新提示对话框 */
	private void appUpgradDialog(String updateInfo, final String upgradeUrl) {
		final CustomDialog upgradeDialog = new CustomDialog(this, R.layout.app_upgrade_dialog, R.style.Theme_dialog);
		Button btn_upgrade_confirm = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_confirm);
		Button btn_upgrade_cancel = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_cancel);
		TextView tv_title_info = (TextView) upgradeDialog.findViewById(R.id.tv_title_info);
		// 版本更新信息
		if (updateInfo != null && updateInfo.length() > 0) {
			tv_title_info.setText(updateInfo);
		}

		// 点击确定,进行下载新的应用
		btn_upgrade_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
				// isAppUpgrading lives on the application object, so it blocks a second concurrent
				// download even from a new WelcomeActivity.
				if (softApplication.isAppUpgrading) {
					showToast("当前正在升级，您不需要重新下载！");
				} else {
					showDownLoadNotice();
					// 启动新线程进行下载
					new Thread() {
						public void run() {
							// The flag is set inside the worker thread, and downLoadNewApp clears
							// it on the no-SD path and in its finally block.
							softApplication.isAppUpgrading = true;
							cancelDownload = false;
							if (upgradeUrl != null && upgradeUrl.length() > 0) {
								// The millisecond timestamp gives each download its own file name,
								// so an earlier file is never overwritten.
								String appName = "DoctorOnline_" + System.currentTimeMillis() + ".apk";
								downLoadNewApp(appName, upgradeUrl);
							}
						};
					}.start();
				}
				// Navigation happens whatever the user chooses; the download continues on its own
				// thread after this activity finishes.
				mHandler.sendEmptyMessage(MSG_START_ANOTHER_ACTIVITY);
			}
		});
		// 点击取消
		btn_upgrade_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
				mHandler.sendEmptyMessage(MSG_START_ANOTHER_ACTIVITY);
			}
		});
		upgradeDialog.show();
	}

	private void showDownLoadNotice() {
		// 点击下载，在状态栏提醒进度条
		Intent noticeIntent = new Intent(WelcomeActivity.this, MainTabActivity.class);
		noticeIntent.setAction(Intent.ACTION_MAIN);
		noticeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent pNoticeIntent = PendingIntent.getActivity(WelcomeActivity.this, 0, noticeIntent, 0);
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "御医在线";
		// contentView must exist before any PROGRESS_UPDATE arrives, because the handler writes
		// the progress bar into it.
		notification.contentView = new RemoteViews(getPackageName(), R.layout.app_upgrade_notice);
		notification.contentIntent = pNoticeIntent;
		notificationManager.notify(0, notification);
	}

	// ////////////////////////////////////////apk文件下载////////////////////////////////////////////

	private void downLoadNewApp(String appName, String downLoadUrl) {
		// 判断是否存在sd卡
		boolean isSDCardExists = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		// Without mounted external storage the upgrade flag is cleared so a later attempt is
		// allowed, and the UI is told through NO_SD_CARD.
		if (!isSDCardExists) {
			softApplication.isAppUpgrading = false;
			mHandler.sendEmptyMessage(NO_SD_CARD);
			return;
		}
		// 启动下载开始并存到sd的某个目录
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// 先创建下载的目录文件夹
			File directory = new File(getFileCacheDirectory());
			if (!directory.exists()) {
				directory.mkdirs();
			}
			URL url = new URL(downLoadUrl);
			HttpURLConnection conn = (HttpURLConnection) (url.openConnection());
			// disable compressed data
			conn.setRequestProperty("Accept-Encoding", "identity");
			is = conn.getInputStream();
			// The content length is held as a double so that the later division is floating-point
			// rather than integer.
			double fileSize = conn.getContentLength();
			// 同时创建一个要下载的文件，以流的方式写入
			downloadAppFile = new File(getFileCacheDirectory() + "/" + appName);
			fos = new FileOutputStream(downloadAppFile);

			double hasDownLoadFileSize = 0;
			long notifUpdataPeriod = System.currentTimeMillis();
			byte[] buffer = new byte[1024];
			int len = 0;
			// 读到流末尾或下载被取消时结束
			do {
				len = is.read(buffer);
				if (len != -1) {
					fos.write(buffer, 0, len);
					hasDownLoadFileSize += len;
					// For example, 512000 bytes read of 1024000 gives 0.5 × 100, so
					// hadDownloadSize becomes 50.
					hadDownloadSize = (int) (hasDownLoadFileSize / fileSize * 100);
					// Throttles notification refreshes to at most one every 500 ms, however small
					// each read is.
					if (System.currentTimeMillis() - notifUpdataPeriod > 500) {
						mHandler.sendEmptyMessage(PROGRESS_UPDATE);
						notifUpdataPeriod = System.currentTimeMillis();
					}
				} else {
					// End of stream posts completion, then sets cancelDownload so the do-while
					// loop exits after this pass.
					mHandler.sendEmptyMessage(PROGRESS_COMPLETE);
					cancelDownload = true;
					fos.flush();
				}
			} while (!cancelDownload);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// This runs on success and on exception alike, so a failed download never leaves the
			// upgrade flag stuck.
			softApplication.isAppUpgrading = false;
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the external storage path plus /yuyi/apk, or the bare "/mnt/sdcard" when
	 * getExternalStorageDirectory returns null.
	 */
	public static String getFileCacheDirectory() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		String fileDirectory = "/mnt/sdcard";
		if (sdcardDir != null) {
			fileDirectory = sdcardDir.getAbsolutePath() + "/yuyi/apk";
		}
		return fileDirectory;
	}

	private void installLoadedApkFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// Viewing the file with the APK MIME type asks the system to open its package installer.
		// FLAG_ACTIVITY_NEW_TASK lets the intent start even if this activity has already finished.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
