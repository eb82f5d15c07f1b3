/*
 * First WorkManager job of a video's chain: compresses the recorded original into the path the
 * upload job will read, then deletes the original. When compression fails, the job fails with
 * motivo "no_comprimido", which also fails the chained upload; the original is kept and any
 * partial output is removed.
 */
package com.weltaza.medisupply.mobile.ui.seller

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.File
import kotlinx.coroutines.CancellationException

// Comprime en segundo plano el video recién grabado de una visita.
class ComprimirVideoWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    private val compresor: Compresor = CompresorMedia3(context)

    override suspend fun doWork(): Result {
        val original = inputData.getString(ColaDeVideos.ORIGINAL)?.let(::File)
        val comprimido = inputData.getString(ColaDeVideos.COMPRIMIDO)?.let(::File)
        if (original == null || comprimido == null) return fallo()

        return try {
            compresor.comprimir(original, comprimido, BITRATE)
            original.delete() // ya no hace falta: se sube la copia comprimida
            Result.success()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            comprimido.delete() // lo que haya quedado a medias
            fallo()
        }
    }

    private fun fallo(): Result =
        Result.failure(workDataOf(ColaDeVideos.MOTIVO to "no_comprimido"))

    companion object {
        /** Bitrate del video comprimido, en bits por segundo. */
        const val BITRATE = 1_500_000
    }
}
