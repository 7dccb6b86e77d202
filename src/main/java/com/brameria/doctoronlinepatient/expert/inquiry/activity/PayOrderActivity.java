/*
 * Shows a consultation order (doctor, fee, balance, appointment slot) and takes payment for it by
 * account balance, Alipay or UnionPay. dealLogicBeforeInitView reads the "order_info" bundle, and
 * initView fills the views from it and decides whether balance payment is allowed. Clicks pass
 * through onClickEvent: balance payments go to the server, the Alipay result comes back to
 * mHandler, and a UnionPay transaction number is handed to handleMessage, which starts the plugin
 * whose outcome arrives in onActivityResult. Phone orders need a case chosen in
 * showSelectClinicalWindow, listed from the local database or fetched by getServerCase and cached.
 * phone_counseling holds the amount sent to both third-party payers.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.alipay.AlixId;
import com.brameria.doctoronlinepatient.alipay.MobileSecurePayHelper;
import com.brameria.doctoronlinepatient.alipay.MobileSecurePayer;
import com.brameria.doctoronlinepatient.contant.Constants;
import com.brameria.doctoronlinepatient.expert.bean.DoctorUser;
import com.brameria.doctoronlinepatient.expert.consult.activity.ConsultActivity;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.db.AppDataBaseHelper;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.personal.accountcenter.bean.PluginResponse;
import com.brameria.doctoronlinepatient.personal.casemanager.activity.NewCaseActivity;
import com.brameria.doctoronlinepatient.personal.casemanager.bean.Case;
import com.brameria.doctoronlinepatient.personal.casemanager.bean.CaseResponse;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.brameria.doctoronlinepatient.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

import java.util.List;

/**
 * Implements Handler.Callback so that the handler field delivers UnionPay transaction numbers to
 * handleMessage on this activity.
 */
public class PayOrderActivity extends BaseActivity implements Handler.Callback {

	private TextView tv_warm_info, tv_need, tv_clinical;

	private String appointmentdate;

	private String appointmenttime;

	/**
	 * Sent with every balance, Alipay and UnionPay payment request.
	 */
	private String orderid;

	/**
	 * Account balance as text from the bundle; initView parses it to compare against the fee.
	 */
	private String balance;

	private LinearLayout ll_1, ll_2, ll_3;

	private DoctorUser doctor;

	private SQLiteDatabase db;

	private AppDataBaseHelper dbHelper;

	// 付款用到的参数
	private int dayType;

	/**
	 * 0 selects the image-text consultation path and 1 the phone path; it picks fee labels, the
	 * balance-payment request and what happens after a successful payment.
	 */
	private int orderType;

	// 电话咨询中用户选择的病例
	private Case SelectedClinical;

	/**
	 * True while a phone balance payment is in flight; a repeated click then only shows the
	 * progress dialog instead of sending a second request.
	 */
	private boolean flag;

	/**
	 * Fee amount; starts as the bundle value and is replaced in initView by the doctor's fee when
	 * a doctor is present.
	 */
	private String phone_counseling;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.pay_order);
	}

	@Override
	public void dealLogicBeforeInitView() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle b = intent.getBundleExtra("order_info");
			if (b != null) {
				doctor = (DoctorUser) b.getSerializable("doctorUser");
				balance = b.getString("balance");
				appointmentdate = b.getString("appointmentdate");
				appointmenttime = b.getString("appointmenttime");
				// Bundle.getInt returns 0 for an absent key, so a bundle without these keys yields
				// a morning slot and the image-text path.
				dayType = b.getInt("dayType");
				orderType = b.getInt("orderType");
				orderid = b.getString("orderid");
				phone_counseling = b.getString("phone_counseling");
			}
		} else {
			showToast("订单生成失败");
			finish();
		}
	}

	@Override
	public void initView() {
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		tv_warm_info = (TextView) findViewById(R.id.tv_warm_info);
		View v = findViewById(R.id.btn_balance_pay);
		v.setOnClickListener(this);
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		ll_3 = (LinearLayout) findViewById(R.id.ll_3);
		tv_need = (TextView) findViewById(R.id.tv_need);

		// The slot, phone and case rows appear only for orders with an appointment time, and only
		// then is the database opened that case selection reads.
		if (StringUtil.isNotNull(appointmenttime)) {
			ll_1.setVisibility(View.VISIBLE);
			TextView textView1 = (TextView) findViewById(R.id.textView1);
			TextView textView2 = (TextView) findViewById(R.id.textView2);
			// Drops the first five characters of the date string before display.
			textView1.setText("时间： " + appointmentdate.substring(5));
			textView2.setText(dayType == 0 ? "上午： " + appointmenttime
					: "下午： " + appointmenttime);

			ll_3.setVisibility(View.VISIBLE);
			TextView tv_telphone = (TextView) findViewById(R.id.tv_telphone);
			tv_telphone.setText("电话："
					+ SharedPrefHelper.getInstance().getPhoneNumber());
			dbHelper = AppDataBaseHelper.getInstance(this);
			db = dbHelper.getReadableDatabase();
			tv_clinical = (TextView) findViewById(R.id.tv_clinical);
		}
		if (doctor != null) {
			ll_2.setVisibility(View.VISIBLE);
			TextView tv_doctorName = (TextView) findViewById(R.id.tv_doctorName);
			TextView tv_phone_counseling = (TextView) findViewById(R.id.tv_phone_counseling);
			String name;
			if (StringUtil.isNotNull(doctor.realname)) {
				name = doctor.realname;
			} else {
				name = doctor.username;
			}
			tv_doctorName.setText("医生：" + name);
			// The fee shown is also stored in phone_counseling so Alipay and UnionPay charge the
			// amount the user sees.
			if (orderType == 0) {
				tv_phone_counseling.setText("费用：" + doctor.image_consulting);
				tv_need.setText("需要支付" + doctor.image_consulting + "元");
				phone_counseling = doctor.image_consulting;
			} else {
				tv_phone_counseling.setText("费用："
						+ doctor.phone_counseling);
				tv_need.setText("需要支付: " + doctor.phone_counseling + "元");
				phone_counseling = doctor.phone_counseling;
				tv_warm_info.setText("付款后，您可以在所选时间段内与该专家直接通话15分钟");
			}
			
			// Balance payment is disabled when the balance is below the fee, e.g. balance "20" and
			// fee "30" gives 20 < 30. A missing string counts as 0, and a parse error is caught
			// and leaves the button enabled.
			double bal = 0, pc = 0;
			
			try {
				if (StringUtil.isNotNull(balance)) {
					bal = Double.parseDouble(balance);
				}
				
				if (StringUtil.isNotNull(phone_counseling)) {
					pc = Double.parseDouble(phone_counseling);
				}
				
				if (bal < pc) {
					v.setEnabled(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Without a doctor the amount shown comes straight from the bundle's phone_counseling.
			ll_2.setVisibility(View.GONE);
			tv_need.setText("需要支付: " + phone_counseling + "元");
		}
		TextView tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_balance.setText("余额：" + balance + "元");

		findViewById(R.id.ll_select_clinical).setOnClickListener(this);
		findViewById(R.id.rl_alipay).setOnClickListener(this);
		findViewById(R.id.rl_unionpay).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	public void onClickEvent(View view) {
		// Local cases are stored per phone number, so this selects the current user's cases.
		final String mobile = SharedPrefHelper.getInstance().getPhoneNumber();
		softApplication.getPid();
		switch (view.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		// 支付宝手机支付
		case R.id.rl_alipay:
			turnToAlipay(0, orderType);
			break;
		// 银联手机快捷支付
		case R.id.rl_unionpay:
			turnPayByPlugin();
			break;
		case R.id.ll_select_clinical:
			// The local cache is used first; only when it is empty is page 1 requested from the
			// server.
			List<Case> caseList = dbHelper.getCaseList(db, mobile);
			if (caseList != null && caseList.size() > 0) {
				showSelectClinicalWindow(caseList, 0);
			} else {
				getServerCase(1);
			}
			break;
		case R.id.btn_balance_pay:
			// Phone orders send the chosen case id with the payment, so none is sent until a case
			// has been picked.
			if (orderType == 1) {
				if (SelectedClinical == null) {
					showToast("请先选择病历");
				} else if (!flag) {
					doPayTelConsult(SelectedClinical.id);
				} else {
					showProgressDialog();
				}
			} else {
				doPayImgConsult();
			}
			break;
		default:
			break;
		}
	}

	// 支付医生图文咨询费
	private void doPayImgConsult() {
		// Pays from the balance with no appointment time or case. On success it opens
		// ConsultActivity only when a doctor is known and FROM_PAGE equals "ExpertInfoActivity"
		// ignoring case, and it finishes in every success case.
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance()
					.getBalancePaymentRequest(
							softApplication.getPid(),
							3, orderid, null,
							null);
			getNetWorkDate(request,
					new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

						@Override
						public void onComplete(SubBaseResponse result,
								String resultString) {
							dismissProgressDialog();
							if (result != null) {
								if (result.errCode == 0) {
									showToast(result.msg);
									String fromPage = Constants.FROM_PAGE;
									if (null != doctor
											&& "ExpertInfoActivity"
													.equalsIgnoreCase(fromPage)) {
										Intent intent = new Intent(
												PayOrderActivity.this,
												ConsultActivity.class);
										intent.putExtra("doctorUser", doctor);
										startActivity(intent);
									}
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

	// 选择病历
		private void showSelectClinicalWindow(List<Case> caseList, int checkedItem) {
			// Labels each case with its illnesname followed by "的病历", keeping list positions equal
			// to caseList indexes so a tap maps back to its case.
			final CustomDialog dialog = new CustomDialog(this,
					R.layout.select_clinical_dialog, R.style.CustomDialogTheme);
			String[] items = new String[caseList.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = caseList.get(i).illnesname + "的病历";
			}

			View view = getLayoutInflater().inflate(R.layout.select_clinical_dialog,
					null);
			ListView lv_clinical = (ListView) view.findViewById(R.id.lv_clinical);
			lv_clinical.setAdapter(new ArrayAdapter<String>(this,
					R.layout.simple_list_item_single_choice, items));

			// The add button opens NewCaseActivity and closes this dialog.
			view.findViewById(R.id.btn_add).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PayOrderActivity.this,
									NewCaseActivity.class);
							startActivity(intent);

							dialog.dismiss();
						}
					});
			view.findViewById(R.id.btn_exit).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			lv_clinical
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

							// Guards the index before the case is stored as the selection and its
							// label is copied to tv_clinical.
							if (caseList.size() > position) {
								SelectedClinical = caseList.get(position);
								tv_clinical.setText(items[position]);
							}
							dialog.dismiss();
						}
					});

			dialog.setContentView(view);
			dialog.getWindow().setWindowAnimations(R.style.dialog_anim);
			dialog.show();
		}
	
	/**
	 * 电话咨询
	 * 
	 * @param clinicalid
	 */
	private void doPayTelConsult(final String clinicalid) {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			// Set before the request and cleared in the callback whatever the result, so
			// onClickEvent can block duplicate submissions.
			flag = true;
			Request request = RequestMaker.getInstance()
					.getBalancePaymentRequest(
							softApplication.getPid(),
							3, orderid,
							appointmentdate + " " + appointmenttime, clinicalid);
			getNetWorkDate(request,
					new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

						@Override
						public void onComplete(SubBaseResponse result,
								String resultString) {
							dismissProgressDialog();
							flag = false;
							if (result != null) {
								if (result.errCode == 0) {
									showToast(result.msg);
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

	// ****************************************************************************
	// FOR ALIPAY
	private static final int PLUGIN_VALID = 0;
	/**
	 * Compared with the return value of UPPayAssistEx.startPay in handleMessage.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	/**
	 * Receives the Alipay result string. Only RQF_PAY is handled, and any exception while handling
	 * is caught and printed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				// turnToAlipay passes RQF_PAY to msp.pay, which sends the result back with it.
				case AlixId.RQF_PAY: {
					dismissProgressDialog();
					try {
						// Takes the text between "resultStatus={" and "};memo="; for
						// "resultStatus={9000};memo=…" the start is the index of "resultStatus="
						// plus 14, giving "9000".
						String resultStatus = "resultStatus={";
						int statusStart = strRet.indexOf("resultStatus=");
						statusStart += resultStatus.length();
						int statusEnd = strRet.indexOf("};memo=");
						resultStatus = strRet.substring(statusStart, statusEnd);
						// An arg1 other than 2 is reported as a failed signature check, whatever
						// the status.
						if (msg.arg1 == 2) {
							if (resultStatus.equals("9000"))
								{
								showToast("恭喜您，交易成功");
								// After an image-text payment, an order opened from
								// ConsultActivity clears FROM_PAGE and returns to it; otherwise a
								// new ConsultActivity is opened for the doctor. Phone payments
								// only log an analytics event.
								if(orderType==0){
									if (Constants.FROM_PAGE=="ConsultActivity") {
										Constants.FROM_PAGE="";
										finish();
									}else {
										Intent intent=new Intent(PayOrderActivity.this, ConsultActivity.class);
										intent.putExtra("doctorUser", doctor);
										MobclickAgent.onEvent(softApplication, "expert_img_consult");
										startActivity(intent);
									}
								}else {
									MobclickAgent.onEvent(softApplication, "tel_consult");
								}
								finish();
								
								
								}
							else
								showToast("对不起，交易未完成");
						} else {
							showToast("验签失败，交易未完成");
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A result string that cannot be parsed closes the activity.
						finish();
					}
				}
					break;
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Subject and body depend on orderType, and any value other than 0 or 1 leaves both empty. The
	 * payment starts only when detectMobile_sp returns true; otherwise this method does nothing
	 * further.
	 */
	private void turnToAlipay(int opt, int orderType) {
		String orderSubject = "";
		String orderBody = "";
		switch (orderType) {
		case 0:
			orderSubject = "图文咨询在线支付";
			orderBody = "图文咨询在线支付";
			break;
		case 1:
			orderSubject = "电话咨询在线支付";
			orderBody = "电话咨询在线支付";
			break;
		}
		String uid = softApplication.getPid();
		String orderMoney = phone_counseling;
		if (!NetUtil.isNetAvailable(softApplication)) {
			showToast(R.string.network_is_not_available);
		} else {
			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
			boolean isMobile_spExist = mspHelper.detectMobile_sp();
			if (isMobile_spExist) {
				try {
					showProgressDialog();
					MobileSecurePayer msp = new MobileSecurePayer();
					// RQF_PAY is the message code mHandler matches when the result is posted back.
					msp.pay(uid, orderMoney, mHandler, AlixId.RQF_PAY, this,
							orderid, orderSubject, orderBody, opt);
				} catch (Exception e) {
					e.printStackTrace();
					// A payment that fails to start hides the progress dialog and reports failure.
					dismissProgressDialog();
					showToast("支付失败");
				}
			}
		}
	}

	// ****************************************************************************
	// FOR UNIONPAY
	private String mMode = "00";

	private void turnPayByPlugin() {
		doPay(0);
	}

	// 银联支付
	private void doPay(int opt) {
		// Asks the server for a UnionPay transaction number for this order and amount. An empty
		// amount stops the request before any network call.
		String uid = softApplication.getPid();
		String orderMoney = phone_counseling;
		if (!NetUtil.isNetAvailable(softApplication)) {
			showToast(R.string.network_is_not_available);
		} else if (StringUtil.isNullOrEmpty(orderMoney)) {
			showToast("请输入充值金额");
		} else {
			Request request = RequestMaker.getInstance().getPluginPayRequest(
					uid, orderMoney, orderid, opt);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<PluginResponse>() {

				@Override
				public void onComplete(PluginResponse result, String resultString) {
					dismissProgressDialog();
					if (result != null) {
						if (result.errCode == 0) {
							// The transaction number goes through the handler so that
							// handleMessage starts the plugin; a null or empty one makes
							// handleMessage show a network error dialog.
							Message msg = handler.obtainMessage();
							msg.obj = result.tn;
							handler.sendMessage(msg);
							Log.e("tag", "tn2:" + result.tn);
						} else {
							showToast(result.msg == null ? "" : result.msg);
						}
					} else {
						showToast("服务器错误");
					}
				}
			});
		}
	}

	/*
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	private Handler handler = new Handler(this);

	/**
	 * Starts the UnionPay plugin with the transaction number. When startPay reports the plugin
	 * missing or outdated, the dialog's "确定" button installs it.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.obj == null || ((String) msg.obj).length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			String tn = (String) msg.obj;
			int ret = UPPayAssistEx.startPay(this, null, null, tn, mMode);
			if (ret == PLUGIN_NEED_UPGRADE
					|| ret == PLUGIN_NOT_INSTALLED) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UPPayAssistEx.installUPPayPlugin(PayOrderActivity.this);
							}
						});
				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
		// Returning false reports the message as not consumed by this callback.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String msg = "";
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {

				if (orderType==0) {
					if (Constants.FROM_PAGE=="ConsultActivity") {
						Constants.FROM_PAGE="";
						finish();
					}else {
						Intent intent=new Intent(PayOrderActivity.this, ConsultActivity.class);
						intent.putExtra("doctorUser", doctor);
						MobclickAgent.onEvent(softApplication, "expert_img_consult");
						startActivity(intent);
					}
				}else {
					MobclickAgent.onEvent(softApplication, "tel_consult");
				}
				finish();

			} else {
				if (str.equalsIgnoreCase("fail")) {
					msg = "支付失败！";
				} else if (str.equalsIgnoreCase("cancel")) {
					msg = "用户取消了支付";
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("支付结果通知");
				builder.setMessage(msg);
				builder.setInverseBackgroundForced(true);
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
	}
	
	/**
	 * Fetches one page of up to 10 cases from the server.
	 */
	private void getServerCase(int page) {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance().getClinicalRequest(
					softApplication.getPid(), page, 10);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<CaseResponse>() {

				@Override
				public void onComplete(CaseResponse result, String resultString) {
					dismissProgressDialog();
					if (result != null) {
						if (result.errCode == 0) {
							if (result.caseList.size() > 0) {
								String mobile = SharedPrefHelper.getInstance()
										.getPhoneNumber();
								// Each fetched case is cached under the current phone number, so
								// the next selection reads it from the database instead of the
								// network.
								for (Case c : result.caseList) {
									dbHelper.insertCase(db, c, mobile);
								}
								showSelectClinicalWindow(result.caseList, 0);
							} else {
								// The dialog is still shown for an empty list so the user can tap
								// add to create a case.
								showSelectClinicalWindow(result.caseList, 0);
								showToast("您当前没有任何病历，请点击 '+' 创建 ");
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
}
