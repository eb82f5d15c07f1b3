package com.weltaza.medisupply.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = ${build.debug};
  public static final String APPLICATION_ID = "com.weltaza.medisupply.mobile";
  public static final String BUILD_TYPE = "${build.type}";
  public static final String FLAVOR = "${build.flavor}";
  public static final int VERSION_CODE = ${version.code};
  public static final String VERSION_NAME = "${version.name}";
  public static final String BACKEND_URL = "${backend.url}";
  public static final String CLAVE_PRUEBA = "${clave.prueba}";
  public static final String ENTORNO = "${entorno}";
  public static final String USUARIO_PRUEBA = "${usuario.prueba}";
  public static final String MAPS_API_KEY = "${maps.api.key}";
}
