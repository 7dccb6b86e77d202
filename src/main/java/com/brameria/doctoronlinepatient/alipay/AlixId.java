/*
 * Integer codes for the payment flow; of these, MobileSecurePayer sends only RQF_PAY_SUCCESS, to
 * its caller's Handler.
 */
package com.brameria.doctoronlinepatient.alipay;

public final class AlixId {
    public static final int BASE_ID = 0;
    public static final int RQF_PAY = 1;
    public static final int RQF_INSTALL_CHECK = 2;
    public static final int RQF_PAY_SUCCESS = 100;//成功
}
