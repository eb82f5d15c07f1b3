/*
 * Wraps the registration API so the screen receives a result instead of an exception. opciones
 * loads the client types and countries the form offers; registrar sends the form and returns the
 * registered email. Cancellation is always rethrown; any other failure becomes a string resource
 * id through mensajeDeError, where a 409 names what is already registered by its motivo.
 */
package com.weltaza.medisupply.mobile.ui.registro

import com.google.gson.JsonParser

import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.OpcionesRegistroDto
import com.weltaza.medisupply.mobile.data.models.RegistroClienteDto
import com.weltaza.medisupply.mobile.data.models.RegistroRespuestaDto
import com.weltaza.medisupply.mobile.data.network.RegistroApiService

import java.io.IOException
import java.util.concurrent.CancellationException

import retrofit2.HttpException

/** Alta de clientes nuevos; los errores llegan a la IU como recursos, sin código HTTP crudo. */
class RegistroCliente(private val api: RegistroApiService) {

    /** Tipos de cliente y países que ofrece el formulario. */
    suspend fun opciones(): ResultadoRegistro<OpcionesRegistroDto> = try {
        ResultadoRegistro.Listo(api.opciones())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ResultadoRegistro.Error(mensajeDeError(e))
    }

    /** Registra al cliente del [formulario]; el backend responde con el email registrado. */
    suspend fun registrar(formulario: FormularioRegistro): ResultadoRegistro<RegistroRespuestaDto> = try {
        val cuerpo = RegistroClienteDto(
            nombre = formulario.nombre,
            paisCodigo = formulario.paisCodigo,
            identificacion = formulario.identificacion,
            tipoClienteCodigo = formulario.tipoClienteCodigo,
            responsable = formulario.responsable,
            email = formulario.email,
            clave = formulario.clave,
        )
        ResultadoRegistro.Listo(api.registrar(cuerpo))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ResultadoRegistro.Error(mensajeDeError(e))
    }

    companion object {
        /**
         * Red caída, datos rechazados (400) y cliente ya registrado (409, por identificación o por
         * email según el `motivo` del cuerpo) tienen mensaje propio.
         */
        fun mensajeDeError(e: Exception): Int = when (e) {
            is IOException -> R.string.error_network
            is HttpException -> when (e.code()) {
                400 -> R.string.registro_datos_invalidos
                409 -> when (motivo(e)) {
                    "identificacion_registrada" -> R.string.registro_identificacion_registrada
                    "email_registrado" -> R.string.registro_email_registrado
                    else -> R.string.error_server
                }
                else -> R.string.error_server
            }
            else -> R.string.error_unknown
        }

        /** El `motivo` del cuerpo de error, o null si falta o no se puede leer. */
        private fun motivo(e: HttpException): String? = try {
            JsonParser.parseString(e.response()?.errorBody()?.string())
                .asJsonObject
                .get("motivo")
                ?.asString
        } catch (_: Exception) {
            null
        }
    }
}
