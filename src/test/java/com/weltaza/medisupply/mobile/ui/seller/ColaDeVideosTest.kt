/*
 * Checks how ColaDeVideos.agrupar folds each video's compression and upload requests into one
 * stage and reason.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.WorkInfo.State
import androidx.work.workDataOf
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * trabajo builds WorkInfo records tagged like the queue's own work: the queue tag, clave- plus the
 * video key, and the worker class name, which tells compression from upload. The single test feeds
 * agrupar a mix of pairs, lone records and a record without a key, and checks one entry per video
 * in the order each key first appears.
 */
class ColaDeVideosTest {

    private fun trabajo(clave: String, subida: Boolean, estado: State, salida: Data = Data.EMPTY) =
        WorkInfo(
            UUID.randomUUID(),
            estado,
            setOf(
                ColaDeVideos.ETIQUETA,
                "clave-$clave",
                (if (subida) SubirVideoWorker::class else ComprimirVideoWorker::class).java.name,
            ),
            salida,
        )

    @Test
    fun cadaVideoTomaLaEtapaDeSuCadenaYElMotivoDeSuFalla() {
        val infos = listOf(
            // La compresión falló con motivo y arrastró a la subida, que falla sin él.
            trabajo("a", subida = true, State.FAILED),
            trabajo("a", subida = false, State.FAILED, workDataOf(ColaDeVideos.MOTIVO to "no_comprimido")),
            trabajo("b", subida = false, State.SUCCEEDED),
            trabajo("b", subida = true, State.ENQUEUED),
            trabajo("c", subida = false, State.RUNNING),
            trabajo("c", subida = true, State.BLOCKED),
            trabajo("d", subida = true, State.RUNNING),
            trabajo("e", subida = false, State.CANCELLED),
            trabajo("e", subida = true, State.CANCELLED),
            trabajo("f", subida = true, State.SUCCEEDED),
            WorkInfo(UUID.randomUUID(), State.RUNNING, setOf(ColaDeVideos.ETIQUETA)),
        )

        // a fails with the compression's reason, b waits for network after compressing, c is still
        // compressing, d is uploading and f is done.
        assertEquals(
            listOf(
                VideoPendiente("a", EtapaVideo.FALLIDO, "no_comprimido"),
                VideoPendiente("b", EtapaVideo.ESPERANDO_RED, null),
                VideoPendiente("c", EtapaVideo.COMPRIMIENDO, null),
                VideoPendiente("d", EtapaVideo.SUBIENDO, null),
                VideoPendiente("f", EtapaVideo.SUBIDO, null),
            ),
            ColaDeVideos.agrupar(infos),
        )
    }
}
