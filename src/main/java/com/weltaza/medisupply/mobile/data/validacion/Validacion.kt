/*
 * Client-side checks for form fields. A password needs at least eight characters with a letter and
 * a digit, and an email must fit a simple pattern and 200 characters.
 */
package com.weltaza.medisupply.mobile.data.validacion

/**
 * Reglas de validación cliente de los formularios.
 *
 * Evitan un viaje de red para lo obviamente inválido.
 */
object Validacion {

    /**
     * Una clave es válida si tiene al menos 8 caracteres, una letra y un número.
     */
    fun claveValida(clave: String): Boolean =
        clave.length >= LARGO_MINIMO_CLAVE &&
            clave.any { it.isLetter() } &&
            clave.any { it.isDigit() }

    /** Un email con forma `algo@algo.algo` (regex simple) y de 200 caracteres como mucho. */
    fun emailValido(email: String): Boolean =
        email.length <= 200 && EMAIL.matches(email)

    /** Largo mínimo de una clave. */
    const val LARGO_MINIMO_CLAVE = 8

    /**
     * This requires exactly one @, no whitespace, and a dot somewhere after the @.
     */
    private val EMAIL = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")
}
