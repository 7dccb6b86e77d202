/*
 * Pairs one clinical record's content with its reply, null when absent.
 */
package com.brameria.doctoronlinepatient.personal.history.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Clinical implements Serializable {
    public JSONObject contentMap;
    public JSONObject replyMap;
}
