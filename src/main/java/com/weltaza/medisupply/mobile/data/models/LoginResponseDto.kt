/*
 * The backend's answer to each login step: a token, and what the account still has to do before
 * the session is complete.
 */
package com.weltaza.medisupply.mobile.data.models

/**
 * Respuesta de `auth/login`, `auth/codigo` y `auth/clave`.
 *
 * @property token El token que se guarda y se manda en cada petición.
 * @property siguiente `null` = sesión completa; `"codigo"` = falta el código TOTP;
 *   `"clave_nueva"` = la cuenta debe poner una clave nueva antes de seguir.
 * @property secreto El secreto TOTP, solo la primera vez (para darse de alta en el autenticador).
 * @property otpauth El enlace `otpauth://` del mismo secreto, solo la primera vez.
 */
data class LoginResponseDto(
    val token: String,
    val siguiente: String? = null,
    val secreto: String? = null,
    val otpauth: String? = null,
)
