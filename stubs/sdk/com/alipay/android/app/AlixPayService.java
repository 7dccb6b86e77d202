package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the Alipay secure-payment service, a billing service that is not available here. It
 * never takes money: every order is answered as cancelled by the user (resultStatus 6001), with the
 * order echoed back and success="false".
 */
public class AlixPayService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new IAlixPay.Stub() {
			private IRemoteServiceCallback callback;

			@Override
			public String Pay(String orderInfo) throws RemoteException {
				String result = "resultStatus={6001};memo={用户中途取消};result={" + orderInfo + "&success=\"false\"}";
				if (callback != null) {
					callback.payEnd(false, result);
				}
				return result;
			}

			@Override
			public void registerCallback(IRemoteServiceCallback newCallback) {
				callback = newCallback;
			}

			@Override
			public void unregisterCallback(IRemoteServiceCallback oldCallback) {
				callback = null;
			}
		};
	}
}
