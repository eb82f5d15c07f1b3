/*
 * Activity-result contract that asks the device's camera app to record a video into the given
 * uri and reports whether it did.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.activity.result.contract.ActivityResultContracts

/**
 * Abre la cámara con MediaStore.ACTION_VIDEO_CAPTURE, dejando el video en la uri
 * recibida (EXTRA_OUTPUT); devuelve true si la cámara lo grabó.
 */
class GrabarVideo : ActivityResultContracts.CaptureVideo()
