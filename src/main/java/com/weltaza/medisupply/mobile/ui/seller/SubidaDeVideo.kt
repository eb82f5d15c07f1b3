/*
 * Uploads a visit's video through EvidenciasApiService and turns the outcome into a
 * ResultadoSubida: Subida on success, Reintentar for transient failures, or Fallo with a reason
 * code. subir builds the multipart request and passes any exception other than cancellation to
 * resultadoDe, which reads the HTTP status and, for unmapped 4xx codes, the server's "motivo"
 * field. mensaje later maps those reason codes to string resources for display.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.annotation.StringRes
import com.google.gson.Gson
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.network.EvidenciasApiService
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

// Clasifica una falla de subida en: reintentar (transitoria) o fallar (con motivo).
object SubidaDeVideo {

    fun resultadoDe(e: Exception): ResultadoSubida = when (e) {
        is IOException -> ResultadoSubida.Reintentar // sin red o termino el timeout
        is HttpException -> when (e.code()) {
            // A 401 is retried instead of failed, so an expiring session does not end the upload
            // for good.
            429, 408, 401 -> ResultadoSubida.Reintentar // saturado o sesion por renovar
            403 -> ResultadoSubida.Fallo("visita_ajena")
            404 -> ResultadoSubida.Fallo("visita_no_encontrada")
            413 -> ResultadoSubida.Fallo("video_pesado")
            else -> if (e.code() >= 500) {
                ResultadoSubida.Reintentar // fallo del servidor
            } else {
                // Any other 4xx, for example 400 or 422, uses the body's motivo, or
                // datos_invalidos when the body is missing or cannot be parsed.
                ResultadoSubida.Fallo(motivo(e) ?: "datos_invalidos")
            }
        }
        else -> ResultadoSubida.Reintentar
    }

    // Lee el campo "motivo" del cuerpo de error ("video_pesado", etc.).
    private fun motivo(e: HttpException): String? {
        // A parse failure or a body that is not a JSON object yields null, so resultadoDe falls
        // back to its default reason.
        return try {
            val texto = e.response()?.errorBody()?.string()
            (Gson().fromJson(texto, Map::class.java))?.get("motivo") as? String
        } catch (e: Exception) {
            null
        }
    }

    // Sube el video con su clave en una sola petición multipart.
    suspend fun subir(
        api: EvidenciasApiService,
        visitaId: Int,
        clave: String,
        video: File,
    ): ResultadoSubida = try {
        val claveParte = clave.toRequestBody("text/plain".toMediaTypeOrNull())

        val archivoParte = MultipartBody.Part.createFormData(
            "video",
            "$clave.mp4",
            video.asRequestBody("video/mp4".toMediaTypeOrNull()),
        )

        // The key is sent both as its own text part and as the file name, so clave abc gives
        // abc.mp4.
        api.subir(visitaId, claveParte, archivoParte)

        ResultadoSubida.Subida
    } catch (e: CancellationException) {
        throw e // Si se cancela el reintento, no hay que marcarlo como fallo permanente
    } catch (e: Exception) {
        resultadoDe(e)
    }

    // Traduce el motivo dado por el servidor a un recurso de texto.
    @StringRes
    fun mensaje(motivo: String?): Int = when (motivo) {
        "visita_no_encontrada" -> R.string.visita_no_encontrada
        "visita_ajena" -> R.string.visita_ajena
        "video_pesado" -> R.string.video_falla_pesado
        "no_comprimido" -> R.string.video_falla_compresion
        "visita_cerrada" -> R.string.video_falla_visita_cerrada
        "visita_futura" -> R.string.video_falla_visita_futura
        "demasiadas_evidencias" -> R.string.video_falla_demasiados
        "video_largo" -> R.string.video_falla_largo
        else -> R.string.video_falla_otro
    }
}
