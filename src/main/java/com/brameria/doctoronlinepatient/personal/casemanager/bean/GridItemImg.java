/*
 * Holds one thumbnail in a case's detail view: an image path and its type code.
 */
package com.brameria.doctoronlinepatient.personal.casemanager.bean;

/**
 * 病例详细信息中的缩略图
 */
public class GridItemImg {
	public String path; // 图片路径
	public int imgType;// 类型
	public GridItemImg(int imgType,String path){
		this.imgType=imgType;
		this.path=path;
	}
}
