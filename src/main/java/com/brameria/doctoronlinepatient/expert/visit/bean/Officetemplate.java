/*
 * Carries an id and five template strings, and is nested in Department and serialized with it.
 */
package com.brameria.doctoronlinepatient.expert.visit.bean;

import java.io.Serializable;

/**
 * 描述：科室专家办
 */
public class Officetemplate implements Serializable {
    public int id;
    public String template1;
    public String template2;
    public String template3;
    public String template4;
    public String template5;
    private static final long serialVersionUID = 1L;
}
