/*
 * Holds payment endpoints and operation codes. The callback and signing URLs are not final, so
 * they can be reassigned at run time.
 */
package com.brameria.doctoronlinepatient.alipay;

public class Constant {
    public final static String server_url = "https://msp.alipay.com/x.htm";
    
    public final static int OPT_ORDER_PAY = 0;
    public final static int OPT_PAY = 1;
    
    public static String CALL_BACK_URL = "http://203.0.113.10/archiater/servlet/callback";
    public static String GET_SIGN_URL = "http://203.0.113.10/archiater/servlet/RSATrade";
}
