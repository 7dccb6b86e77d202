/*
 * Tops up the account balance by the amount typed into et_account, through one of two payment
 * channels. For Alipay, turnToAlipay hands the order to MobileSecurePayer together with mHandler,
 * and the result string comes back as an RQF_PAY message. For UnionPay, doPay asks the server for
 * a transaction number. That number is posted to handler, whose callback is this activity's
 * handleMessage, and there the UnionPay plugin is started. The plugin's outcome then arrives in
 * onActivityResult. On success, both channels open AccountBalanceActivity and finish this screen.
 */
package com.brameria.doctoronlinepatient.personal.accountcenter.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.alipay.AlixId;
import com.brameria.doctoronlinepatient.alipay.MobileSecurePayHelper;
import com.brameria.doctoronlinepatient.alipay.MobileSecurePayer;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.personal.accountcenter.bean.PluginResponse;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.unionpay.UPPayAssistEx;

public class ChargeActivity extends BaseActivity implements Handler.Callback {

	private EditText et_account;
	private Handler handler;
	/**
	 * This handler receives the Alipay result: msg.obj holds the result string and msg.arg1 a
	 * verification flag.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				// turnToAlipay passes RQF_PAY to msp.pay, which sends the result back with it.
				case AlixId.RQF_PAY:
					dismissProgressDialog();
					// 获取对应的支付宝通知的交易状态
					try {
						// For example, with strRet = "resultStatus={9000};memo=...", statusStart
						// is 0 + 14 = 14 and statusEnd is 18, so keyValue becomes "9000", the only
						// status treated as success.
						String keyValue = "resultStatus={";
						int statusStart = strRet.indexOf("resultStatus=");
						statusStart += keyValue.length();
						int statusEnd = strRet.indexOf("};memo=");
						keyValue = strRet.substring(statusStart, statusEnd);
						if (msg.arg1 == 2) {
							// 只有在验签成功时才能信任此支付状态
							if (keyValue.equals("9000")) {
								showToast("恭喜您，交易成功");
								Intent intent = new Intent(ChargeActivity.this, AccountBalanceActivity.class);
								startActivity(intent);
								finish();
							} else {
								showToast("对不起，交易未完成");
							}
						} else {
							showToast("验签失败，交易未完成");
						}
					} catch (Exception e) {
						e.printStackTrace();
						Intent intent = new Intent(ChargeActivity.this, AccountBalanceActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private static final int PLUGIN_VALID = 0;
	/**
	 * These are compared with the return code of UPPayAssistEx.startPay in handleMessage; both
	 * NOT_INSTALLED and NEED_UPGRADE lead to the install prompt.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	/**
	 * This is passed unchanged as the last argument of UPPayAssistEx.startPay.
	 */
	private String mMode = "00";

	@Override
	public void setContentLayout() {
		setContentView(R.layout.charge);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		et_account = (EditText) findViewById(R.id.et_account);
		findViewById(R.id.rl_alipay).setOnClickListener(this);
		findViewById(R.id.rl_unionpay).setOnClickListener(this);
		findViewById(R.id.btn_go_back).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		// handler must exist before doPay's network callback posts a transaction number to it.
		// Because this is passed as its Callback, its messages reach handleMessage below.
		handler = new Handler(this);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_go_back:
			finish();
			dismissSoftKeyboard(this);
			break;
		case R.id.rl_alipay:
			turnToAlipay(1);
			break;
		case R.id.rl_unionpay:

			turnPayByPlugin();

			break;

		}
	}

	/**
	 * 调用支付宝进行支付
	 */
	private void turnToAlipay(int opt) {
		String orderSubject = "余额充值";
		String orderBody = "余额在线充值";
		String uid = softApplication.getPid();
		String orderMoney = et_account.getText().toString().trim();
		if (!NetUtil.isNetAvailable(softApplication)) {
			showToast(R.string.network_is_not_available);
		} else if (StringUtil.isNullOrEmpty(orderMoney)) {
			showToast("请输入充值金额");
		} else {
			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
			// When detectMobile_sp returns false, this method does nothing further.
			boolean isMobile_spExist = mspHelper.detectMobile_sp();
			if (isMobile_spExist) {
				try {
					// The dialog stays up until mHandler gets the RQF_PAY message or pay throws.
					showProgressDialog();
					MobileSecurePayer msp = new MobileSecurePayer();
					msp.pay(uid, orderMoney, mHandler, AlixId.RQF_PAY, this, "", orderSubject,
							orderBody, opt);
				} catch (Exception e) {
					e.printStackTrace();
					dismissProgressDialog();
					showToast("支付失败");
				}
			}
		}
	}

	/**
	 * 调用银联插件进行支付
	 */
	private void turnPayByPlugin() {
		doPay(1);
	}

	private void doPay(int opt) {
		String uid = softApplication.getPid();
		String orderMoney = et_account.getText().toString().trim();
		if (!NetUtil.isNetAvailable(softApplication)) {
			showToast(R.string.network_is_not_available);
		} else if (StringUtil.isNullOrEmpty(orderMoney)) {
			showToast("请输入充值金额");
		} else {
			showProgressDialog();
			// The server creates the order for this amount and returns a transaction number, tn,
			// in the response.
			Request request = RequestMaker.getInstance().getPluginPayRequest(uid, orderMoney, "", opt);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<PluginResponse>() {

				@Override
				public void onComplete(PluginResponse result, String resultString) {
					// The dialog is dismissed on every completion, but a null result shows no
					// message.
					dismissProgressDialog();
					if (result != null) {
						if (result.errCode == 0) {
							// Only obj is set: the callback ignores what and checks obj alone.
							Message msg = Message.obtain();
							msg.obj = result.tn;
							handler.sendMessage(msg);
							Log.e("tag", "tn2:" + result.tn);
						} else {
							showToast(result.msg == null ? "" : result.msg);
						}
					}

				}
			});
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A null or empty transaction number shows a network-failure dialog instead of starting
		// the plugin.
		if (msg.obj == null || ((String) msg.obj).length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			String tn = (String) msg.obj;
			// Return codes other than the two checked below, including PLUGIN_VALID, show nothing
			// here.
			int ret = UPPayAssistEx.startPay(this, null, null, tn, mMode);
			if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
				// 需要重新安装控件
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
				// The negative button, labelled confirm, starts the plugin install; the positive
				// button, labelled cancel, only dismisses the dialog.
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UPPayAssistEx.installUPPayPlugin(ChargeActivity.this);
					}
				});
				builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
		// Returning false lets the Handler also run its own handleMessage, as Handler.Callback
		// defines.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*************************************************
		 * 处理银联手机支付控件返回的支付结果
		 ************************************************/
		if (data == null) {
			return;
		}
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		// The plugin's result string is compared without regard to case; "success" leads straight
		// to the balance screen.
		if (str.equalsIgnoreCase("success")) {
			Intent intent = new Intent(ChargeActivity.this, AccountBalanceActivity.class);
			startActivity(intent);
			finish();
		} else {
			if (str.equalsIgnoreCase("fail")) {
				msg = "充值失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}

			// A string that is neither "fail" nor "cancel" still shows this dialog, with an empty
			// message.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();

		}

	}

}
