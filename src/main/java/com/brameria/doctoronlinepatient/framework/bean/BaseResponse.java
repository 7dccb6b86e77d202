/*
 * Status fields that every parsed response carries; errCode stays -10000 until a parser sets it.
 */
package com.brameria.doctoronlinepatient.framework.bean;

import java.io.Serializable;

/**
 * 名称：BaseResponse <br> 描述：网络数据基类，包含错误码、消息信息数据字段 <br>
 */
public abstract class BaseResponse implements Serializable {
    private static final long serialVersionUID = 5375804597574885028L;

    public int errCode = -10000;
    public String msg;

}
