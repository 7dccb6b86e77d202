/*
 * Holds a review status reply on top of BaseResponse: the status text to show, its sequence
 * number, an address and update information, all as public fields.
 */
package com.brameria.doctoronlinepatient.more.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

/***
 * 审核信息
 * 
 */
public class CheckInfoResponse extends BaseResponse{
    
    private static final long serialVersionUID = 1009500982781620567L;
    /**
     * 审核状态显示
     */
    public String content;
    /**
     * 审核状态的序列号
     */
    public int number;
    /**
     * 地址
     */
    public String address;
    /**
     * 更新信息
     */
    public String updateinfo;
}
