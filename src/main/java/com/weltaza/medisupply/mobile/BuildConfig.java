package com.weltaza.medisupply.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.weltaza.medisupply.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "0.0.5+cc20f9e8";
  public static final String BACKEND_URL = "https://api.medisupply.example/";
  public static final String CLAVE_PRUEBA = "";
  public static final String ENTORNO = "production";
  public static final String USUARIO_PRUEBA = "";
}
