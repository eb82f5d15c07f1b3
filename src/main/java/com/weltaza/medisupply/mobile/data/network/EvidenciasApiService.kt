/*
 * The backend's evidence call: upload one recorded video of a visit as a multipart form.
 */
package com.weltaza.medisupply.mobile.data.network

import com.weltaza.medisupply.mobile.data.models.EvidenciaDto

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/** Evidencias en video de las visitas. */
interface EvidenciasApiService {

    /**
     * Sube el [video] de la visita [visitaId]. [clave] identifica la subida, así que repetirla no
     * duplica el video.
     */
    @Multipart
    @POST("visitas/{id}/videos")
    suspend fun subir(
        @Path("id") visitaId: Int,
        @Part("clave") clave: RequestBody,
        @Part video: MultipartBody.Part,
    ): EvidenciaDto
}
