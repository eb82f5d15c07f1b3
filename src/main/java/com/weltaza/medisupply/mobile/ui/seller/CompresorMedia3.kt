/*
 * Compresor built on media3's Transformer: re-encodes the video track to H.264 at the requested
 * bitrate. Transformer must be built and driven on a thread with a Looper, so the work runs on the
 * main thread and the export's listener resumes the waiting coroutine.
 */
package com.weltaza.medisupply.mobile.ui.seller

import android.content.Context
import android.net.Uri
import androidx.annotation.OptIn
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import androidx.media3.transformer.VideoEncoderSettings
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Comprime con el Transformer de media3, usando los códecs del dispositivo;
 * si no hay códec o el video no se puede leer, lanza la falla del Transformer.
 */
@OptIn(UnstableApi::class)
class CompresorMedia3(private val context: Context) : Compresor {

    override suspend fun comprimir(origen: File, destino: File, bitrate: Int): Unit =
        withContext(Dispatchers.Main) {
            suspendCancellableCoroutine<Unit> { continuacion ->
                val ajustes = VideoEncoderSettings.Builder().setBitrate(bitrate).build()
                val transformer = Transformer.Builder(context)
                    .setVideoMimeType(MimeTypes.VIDEO_H264)
                    .setEncoderFactory(
                        DefaultEncoderFactory.Builder(context)
                            .setRequestedVideoEncoderSettings(ajustes)
                            .build(),
                    )
                    .addListener(
                        object : Transformer.Listener {
                            override fun onCompleted(
                                composition: Composition,
                                exportResult: ExportResult,
                            ) {
                                continuacion.resume(Unit)
                            }

                            override fun onError(
                                composition: Composition,
                                exportResult: ExportResult,
                                exportException: ExportException,
                            ) {
                                continuacion.resumeWithException(exportException)
                            }
                        },
                    )
                    .build()
                // La cancelación puede llegar desde otro hilo; el Transformer solo
                // se toca desde el principal.
                continuacion.invokeOnCancellation {
                    ContextCompat.getMainExecutor(context).execute { transformer.cancel() }
                }
                transformer.start(MediaItem.fromUri(Uri.fromFile(origen)), destino.path)
            }
        }
}
