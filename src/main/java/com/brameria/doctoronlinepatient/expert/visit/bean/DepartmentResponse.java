/*
 * Wraps the department list from GetDepartmentParser. The list starts empty, so it is empty rather
 * than null when neither JSON key appears.
 */
package com.brameria.doctoronlinepatient.expert.visit.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称：DepartmentResponse <br> 描述：科室 <br>
 */
public class DepartmentResponse extends BaseResponse {
    public List<Department> departments = new ArrayList<Department>();
    private static final long serialVersionUID = 7904028518335534028L;
}
