package com.brameria.doctoronlinepatient.expert.visit.bean;

/**
 * Shared base of Department and Illness; adds only the verification int.
 */
public abstract class AbsVisit {
    public int verification;
}
