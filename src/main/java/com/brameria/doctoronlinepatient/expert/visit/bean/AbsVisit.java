package com.brameria.doctoronlinepatient.expert.visit.bean;

import java.io.Serializable;

/**
 * Shared base of Department and Illness; adds only the verification int, which is serialized with
 * them.
 */
public abstract class AbsVisit implements Serializable {
    public int verification;
}
