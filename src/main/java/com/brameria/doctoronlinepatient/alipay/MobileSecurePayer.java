/*
 * Runs one payment through the remote IAlixPay service. pay() binds to the service, then a worker
 * thread waits on lock until onServiceConnected supplies the interface. The worker fetches signed
 * order info through RemoteDataManager, calls Pay, parses the returned string, and checks the
 * signature remotely. It reports the outcome to the caller's Handler as what=myWhat, arg1=rc and
 * obj set to a result string. mbPaying stops a second payment from starting while one is in
 * progress.
 */
package com.brameria.doctoronlinepatient.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.brameria.doctoronlinepatient.alipay.bean.AlipayCheckSignResponse;
import com.brameria.doctoronlinepatient.util.StringUtil;

import org.json.JSONObject;

public class MobileSecurePayer {
    static String TAG = "MobileSecurePayer";
    /**
     * This is the monitor shared by the connection callback, which notifies, and the worker
     * thread, which waits for the service.
     */
    Integer lock = 0;    // 锁定操作标识
    IAlixPay mAlixPay = null;
    boolean mbPaying = false;

    Activity mActivity = null;

    private ServiceConnection mAlixPayConnection = new ServiceConnection() {
        // The interface is stored and notify is called inside the same lock, so a worker blocked
        // in lock.wait wakes with mAlixPay already set.
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (lock) {
                mAlixPay = IAlixPay.Stub.asInterface(service);
                lock.notify();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mAlixPay = null;
        }
    };

    private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
        // The remote service uses this callback to launch an activity by package and class name.
        // It adds the caller's pid to the extras, creating a Bundle if none was passed.
        public void startActivity(String packageName, String className, int iCallingPid, Bundle bundle) {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            if (bundle == null) {
                bundle = new Bundle();
            }
            try {
                bundle.putInt("CallingPid", iCallingPid);
                intent.putExtras(bundle);
            } catch (Exception e) {
                e.printStackTrace();

            }
            intent.setClassName(packageName, className);
            mActivity.startActivity(intent);
        }

        @Override
        public boolean isHideLoadingScreen() throws RemoteException {
            return false;
        }

        @Override
        public void payEnd(boolean arg0, String arg1) throws RemoteException {
        }
    };

    // 外部调用
    public boolean pay(final String patienid, final String payMoney, final Handler callback, final int myWhat,
            final Activity activity, final String orderId, final String subject, final String body,
            final int opt) {
        // While a payment is in progress the method returns false, and no message is sent to the
        // caller.
        if (mbPaying)
            return false;
        mbPaying = true;

        mActivity = activity;
        // Binds only when no interface is held yet; after a connection the existing interface is
        // reused.
        if (mAlixPay == null) {
            mActivity.getApplicationContext().bindService(new Intent(IAlixPay.class.getName()), mAlixPayConnection,
                    Context.BIND_AUTO_CREATE);
        }

        new Thread(new Runnable() {
            public void run() {
                try {
                    // wait for service connected
                    synchronized (lock) {
                        // The null check and the wait both happen under lock, so a connection that
                        // arrives between them cannot be missed.
                        if (mAlixPay == null)
                            lock.wait();
                    }

                    mAlixPay.registerCallback(mCallback);
                    RemoteDataManager rdm = new RemoteDataManager(activity);
                    String strOrderInfo = rdm.getRemoteStrOrderInfo(patienid, orderId, subject, body, payMoney,
                            opt);
                    String strRet;
                    // rc stays -1 when there is no order info or the status check fails. It
                    // becomes 1 when the signature check fails and 2 when it passes.
                    int rc = -1;
                    if (null == strOrderInfo) {
                        strRet = "resultStatus={4000};memo={操作未成功。};result={}";
                    } else {
                        // Pay blocks, which is why the whole exchange runs on this worker thread
                        // rather than the caller's.
                        strRet = mAlixPay.Pay(strOrderInfo);

                        BaseHelper.log(TAG, "After Pay: " + strRet);
                        // set the flag to indicate that we have finished.
                        // unregister the Activity and AlixService.
                        mbPaying = false;
                        mAlixPay.unregisterCallback(mCallback);
                        mActivity.getApplicationContext().unbindService(mAlixPayConnection);

                        // string2JSON splits on ";" into key=value pairs, and the values keep
                        // their braces. That is why resultStatus is compared with "{9000}" and why
                        // result is stripped below.
                        JSONObject objContent = BaseHelper.string2JSON(strRet, ";");
                        String resultStatus = objContent.getString("resultStatus");
                        String result = objContent.getString("result");

                        // The braces are dropped, and everything before "&sign_type=" becomes
                        // signContent. For example, "{a=1&sign_type=\"RSA\"&sign=\"x\"}" yields
                        // signContent "a=1". If the marker is missing, indexOf returns -1,
                        // substring throws, and the catch block reports failure.
                        result = result.substring(1, result.length() - 1);
                        int iSignContentEnd = result.indexOf("&sign_type=");
                        String signContent = result.substring(0, iSignContentEnd);

                        // Splits the inner result on "&"; the quotes around values are removed
                        // afterwards with replace.
                        JSONObject objResult = BaseHelper.string2JSON(result, "&");
                        String success = objResult.getString("success");
                        success = success.replace("\"", "");

                        String signType = objResult.getString("sign_type");
                        signType.replace("\"", "");

                        String sign = objResult.getString("sign");
                        sign = sign.replace("\"", "");

                        /**
                         * 仅当resultStatus=9000且success="true"且sign验证成功才可认为订单支付成功。
                         */
                        if ("{9000}".equals(resultStatus) && "true".equalsIgnoreCase(success)) {
                            // The signature and the signed portion are sent to the server, and
                            // only a reply of "T", ignoring case, counts as verified.
                            String doCheckResult = rdm.getRemoteCheckSign(sign, signContent);
                            
                        		// RQF_PAY_SUCCESS goes out as soon as status and success pass,
                        		// before the signature reply is checked and ahead of the myWhat
                        		// message.
                        		callback.sendEmptyMessage(AlixId.RQF_PAY_SUCCESS);  
                            if ("T".equalsIgnoreCase(doCheckResult)) {
                                rc = 2;
                                strRet = "resultStatus=" + resultStatus + ";memo={" + "支付成功。"
                                        + "};result={}";
                            } else {
                                rc = 1;
                                strRet = "resultStatus={4000};memo={" + "操作未成功。"
                                        + "};result={}";
                            }
                        } else {
                            strRet = "resultStatus={4000};memo={" + "操作未成功。"
                                    + "};result={}";
                        }
                    }

                    // The same message shape is used for every non-exception outcome, so the
                    // caller can always branch on arg1.
                    Message msg = new Message();
                    msg.what = myWhat;
                    msg.arg1 = rc;
                    msg.obj = strRet;
                    callback.sendMessage(msg);
                } catch (Exception e) {
                	e.printStackTrace();
                	// Any exception, including a parse failure, is reported as rc -1 with a fixed
                	// failure text.
                	int rc = -1;
                	Log.e("tag", "1....");
                    Message msg = new Message();
                    msg.what = myWhat;
                    msg.arg1 = rc;
                    msg.obj = "支付失败，操作未成功。";
                    callback.sendMessage(msg);
                }
            }
        }).start();

        return true;
    }
    
    /**
     * Reads the "result" field from a JSON string and returns null for null or empty input.
     */
    private AlipayCheckSignResponse parserCheckSignResult(String json){
    	AlipayCheckSignResponse alipayCheckSignResponse = new AlipayCheckSignResponse();
    	if (!StringUtil.isNullOrEmpty(json)) {
    		alipayCheckSignResponse.result = JSON.parseObject(json).getString("result");
		}else {
			alipayCheckSignResponse = null;
		}
		return alipayCheckSignResponse;
	}
}
