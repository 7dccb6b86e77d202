package com.brameria.doctoronlinepatient;

public final class Manifest
{
  public static final class permission
  {
    public static final String JPUSH_MESSAGE = "com.brameria.doctoronlinepatient.permission.JPUSH_MESSAGE";
  }
}
