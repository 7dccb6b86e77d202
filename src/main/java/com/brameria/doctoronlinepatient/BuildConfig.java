package com.brameria.doctoronlinepatient;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
