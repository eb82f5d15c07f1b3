/*
 * WorkManager job that reads the visit id, the key and the compressed-file path from its input,
 * uploads the file with SubidaDeVideo.subir and maps the result to a WorkManager Result. The local
 * file is deleted on success or on permanent failure, and it is kept only when the upload is
 * retried.
 */
package com.weltaza.medisupply.mobile.ui.seller

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.File

// Sube en segundo plano el video ya comprimido de una visita.
class SubirVideoWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // 0 is the default when the key is absent, so a visit id of 0 counts as missing.
        val visitaId = inputData.getInt(ColaDeVideos.VISITA, 0)
        val clave = inputData.getString(ColaDeVideos.CLAVE)
        val ruta = inputData.getString(ColaDeVideos.COMPRIMIDO)

        // Si no viene algo del registro previo a compresion, cosa rara y no tiene sentido seguir.
        if (visitaId == 0 || clave == null || ruta == null || !File(ruta).exists()) {
            return Result.failure(workDataOf(ColaDeVideos.MOTIVO to "no_comprimido"))
        }

        val video = File(ruta)
        val resultado = SubidaDeVideo.subir(
            api = ServiciosDeVideo.api(applicationContext),
            visitaId = visitaId,
            clave = clave,
            video = video,
        )
        // On retry the file stays on disk, so the next attempt, scheduled by WorkManager's
        // backoff, can send it again.
        return when (resultado) {
            is ResultadoSubida.Subida -> {
                video.delete() // ya está a salvo en el servidor
                Result.success()
            }
            is ResultadoSubida.Reintentar -> Result.retry()
            is ResultadoSubida.Fallo -> {
                video.delete() // en este caso no tiene sentido guardar el video, se debe borrar con el fin de evitar acumulaciones de videos conocidas como basura
                Result.failure(workDataOf(ColaDeVideos.MOTIVO to resultado.motivo))
            }
        }
    }
}
