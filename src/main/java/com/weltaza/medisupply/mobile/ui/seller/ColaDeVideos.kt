/*
 * Queues each recorded video as a two-step WorkManager chain, compression then upload, and turns
 * that chain's states back into per-visit progress. nuevaGrabacion picks a random key and a file
 * under the app's videos folder. encolar gives both requests the same input and tags them by visit
 * and by key. pendientes watches the visit tag, and agrupar folds each key's requests into one
 * stage and reason.
 */
package com.weltaza.medisupply.mobile.ui.seller

import android.content.Context
import androidx.core.content.FileProvider
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Entrega los videos por acciones en segundo plano: primero los comprime y
 * después los sube, y los reintenta si fallan. Se apoya en [WorkManager],
 * que sobrevive a cerrar la aplicación y vuelve a intentar cuando la red
 * regresa.
 */
class ColaDeVideos(private val context: Context) : VideosDeVisita {

    /**
     * Looked up on every access instead of being stored.
     */
    private val trabajos: WorkManager
        get() = WorkManager.getInstance(context)

    override fun nuevaGrabacion(): Grabacion {
        val clave = UUID.randomUUID().toString()
        // The original and the compressed copy share the key, and only the -original suffix tells
        // them apart.
        val archivo = File(carpeta(context), "$clave-original.mp4")
        // The authority must match a FileProvider declared for this folder, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.videos", archivo)
        return Grabacion(clave, archivo, uri)
    }

    override fun encolar(visitaId: Int, grabacion: Grabacion) {
        val comprimido = File(carpeta(context), "${grabacion.clave}.mp4")
        // The compressed path is fixed here, before compression runs, so the upload knows where to
        // look.
        val datos = Data.Builder()
            .putInt(VISITA, visitaId)
            .putString(CLAVE, grabacion.clave)
            .putString(ORIGINAL, grabacion.archivo.absolutePath)
            .putString(COMPRIMIDO, comprimido.absolutePath)
            .build()
        // Etiquetas: una general para todos los videos, una por visita (su
        // cola en pantalla) y una por video.
        val etiquetas = listOf(ETIQUETA, "visita-$visitaId", "clave-${grabacion.clave}")

        val comprimir = OneTimeWorkRequestBuilder<ComprimirVideoWorker>()
            .setInputData(datos)
            .also { b -> etiquetas.forEach(b::addTag) }
            .build()
        // Starts only after compression succeeds. It sits ENQUEUED while offline, and retries wait
        // 30 s, then 60 s, then 120 s.
        val subir = OneTimeWorkRequestBuilder<SubirVideoWorker>()
            .setInputData(datos)
            .setConstraints(
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build(),
            )
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .also { b -> etiquetas.forEach(b::addTag) }
            .build()
        // The name is unique per key, and KEEP ignores a repeat of the same recording while its
        // chain is still pending.
        trabajos.beginUniqueWork("video-${grabacion.clave}", ExistingWorkPolicy.KEEP, comprimir)
            .then(subir)
            .enqueue()
    }

    override fun pendientes(visitaId: Int): Flow<List<VideoPendiente>> =
        trabajos.getWorkInfosByTagFlow("visita-$visitaId").map { agrupar(it) }

    companion object {
        const val VISITA = "visita"
        const val CLAVE = "clave"
        const val ORIGINAL = "original"
        const val COMPRIMIDO = "comprimido"
        const val MOTIVO = "motivo"
        const val ETIQUETA = "video-visita"

        /**
         * Runs mkdirs on every call so callers can create files straight away, and an existing
         * folder is left as it is.
         */
        fun carpeta(context: Context): File = File(context.filesDir, "videos").also { it.mkdirs() }

        private fun clave(info: WorkInfo): String? =
            info.tags.firstOrNull { it.startsWith("clave-") }?.removePrefix("clave-")

        /**
         * WorkManager tags every request with its worker's class name, which tells the upload
         * apart from compression.
         */
        private fun esSubida(info: WorkInfo): Boolean =
            info.tags.contains(SubirVideoWorker::class.java.name)

        fun agrupar(infos: List<WorkInfo>): List<VideoPendiente> =
            infos.groupBy(::clave).mapNotNull { (clave, cadena) ->
                if (clave == null) return@mapNotNull null

                val subida = cadena.firstOrNull(::esSubida)
                // A failed compression also leaves the chained upload FAILED, so one video can
                // hold two failures.
                val trabajoFallido = cadena
                    .filter { it.state == WorkInfo.State.FAILED }
                    // Entre los fallos gana el que trae un motivo.
                    .let { fallos ->
                        fallos.firstOrNull { it.outputData.getString(MOTIVO) != null }
                            ?: fallos.firstOrNull()
                    }
                val cancelado = cadena.any { it.state == WorkInfo.State.CANCELLED }

                // Un video cancelado sin fallos ya no se muestra.
                if (cancelado && trabajoFallido == null) return@mapNotNull null

                // Compression done but no network leaves the upload ENQUEUED, giving
                // ESPERANDO_RED. While compression runs the upload is BLOCKED, which falls to
                // COMPRIMIENDO.
                val etapa = when {
                    trabajoFallido != null -> EtapaVideo.FALLIDO
                    subida?.state == WorkInfo.State.SUCCEEDED -> EtapaVideo.SUBIDO
                    subida?.state == WorkInfo.State.RUNNING -> EtapaVideo.SUBIENDO
                    subida?.state == WorkInfo.State.ENQUEUED -> EtapaVideo.ESPERANDO_RED
                    else -> EtapaVideo.COMPRIMIENDO
                }
                VideoPendiente(clave, etapa, trabajoFallido?.outputData?.getString(MOTIVO))
            }
    }
}
