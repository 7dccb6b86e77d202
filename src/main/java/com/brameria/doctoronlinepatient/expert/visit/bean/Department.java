/*
 * Holds one department or office entry that GetDepartmentParser builds from either JSON list, with
 * names, image paths, ids and a nested Officetemplate.
 */
package com.brameria.doctoronlinepatient.expert.visit.bean;

import java.io.Serializable;

/**
 * 名称：Department <br> 描述：科室 <br>
 */
public class Department extends AbsVisit implements Serializable {
    public String hospitalName;
    public String officeName;
    public String picture;// 公立图片
    public String littleimage;// 专家办图片
    public String bigimage;// 专家办搜索图片
    public String dispose;

    public int id;
    public int officeid;// 公立
    public String name;
    /**
     * Stays null when the entry has no nested object for this field.
     */
    public Officetemplate officetemplate;
    private static final long serialVersionUID = -6751772511468823259L;
}
