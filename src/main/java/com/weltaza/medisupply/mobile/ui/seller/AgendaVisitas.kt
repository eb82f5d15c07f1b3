/*
 * Wraps each visit-agenda call to the API service so callers receive a state value instead of an
 * exception. Every public suspend method builds its request inside a block handed to intentar,
 * which runs it and, on failure, maps the exception through mensajeDeError to a string resource id
 * wrapped in the matching Error variant. The companion holds pure checks the view can apply before
 * calling (puedeAgendar, registrable, puedeGuardar, cancelable), the offered time slots, and
 * helpers that map status codes and format receipt timestamps. No state is kept between calls
 * beyond the injected api.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.annotation.StringRes
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.AgendarVisitaDto
import com.weltaza.medisupply.mobile.data.models.DetalleVisitaDto
import com.weltaza.medisupply.mobile.data.models.ResultadoVisitaDto
import com.weltaza.medisupply.mobile.data.network.VisitasApiService
import java.io.IOException
import java.time.LocalDate
import java.util.concurrent.CancellationException
import retrofit2.HttpException

/**
 * Orquesta las peticiones de la agenda al [VisitasApiService].
 *
 * No propaga excepciones: las traduce por tipo al id del recurso de cadena,
 * resuelto luego en la vista con `stringResource`.
 */
class AgendaVisitas(
  private val api: VisitasApiService
) {
  /** Lista la agenda del vendedor autenticado. */
  suspend fun visitas(): EstadoAgenda =
    intentar({ EstadoAgenda.Lista(api.visitas()) }, EstadoAgenda::Error)

  /** Carga el formulario de detalle/registro de una visita. */
  suspend fun detalle(id: Int): EstadoVisita =
    intentar({ EstadoVisita.Listo(api.detalle(id)) }, EstadoVisita::Error)

  /** Agenda una visita nueva. */
  suspend fun agendar(
    clienteId: Int,
    fecha: LocalDate,
    hora: String
  ): ResultadoVisita = intentar(
    {
      // LocalDate.toString() yields the ISO yyyy-MM-dd form, so the date goes out as text.
      val cuerpo = AgendarVisitaDto(
        clienteId = clienteId,
        fecha = fecha.toString(),
        hora = hora
      )
      // The service response is wrapped as Guardada. A failure while building or sending falls to
      // the error lambda below.
      ResultadoVisita.Guardada(api.agendar(cuerpo))
    }
  ) { ResultadoVisita.Error(it) }

  /**
   * Registra el resultado de la visita y devuelve el recibo (la visita ya
   * cerrada).
   */
  suspend fun registrar(
    id: Int,
    contacto: String,
    hallazgos: String,
    sugerencias: String,
    ubicacion: Ubicacion?
  ): ResultadoVisita = intentar(
    {
      // Fields are trimmed before sending. A blank sugerencias becomes null rather than an empty
      // string, and both coordinates are null when no ubicacion is given.
      val cuerpo = ResultadoVisitaDto(
        nombreContacto = contacto.trim(),
        hallazgos = hallazgos.trim(),
        sugerencias = sugerencias.trim().ifEmpty { null },
        latitud = ubicacion?.latitud,
        longitud = ubicacion?.longitud
      )
      ResultadoVisita.Guardada(api.registrar(id, cuerpo))
    }
  ) { ResultadoVisita.Error(it) }

  /** Ruta operativa de una fecha. */
  suspend fun ruta(fecha: LocalDate): EstadoRuta =
    intentar({ EstadoRuta.Lista(api.ruta(fecha.toString())) }, EstadoRuta::Error)

  /** Cancela una visita y devuelve la visita resultante. */
  suspend fun cancelar(id: Int): ResultadoVisita = intentar(
    { ResultadoVisita.Guardada(api.cancelar(id)) }
  ) { ResultadoVisita.Error(it) }

  /**
   * Ejecuta [bloque]; ante una falla (salvo la cancelación de la corrutina)
   * devuelve [error] con el id del mensaje que corresponde.
   */
  private suspend fun <T : Any> intentar(
    bloque: suspend () -> T,
    error: (Int) -> T
  ): T = try {
    // The block runs inside the try, so the caller only ever gets a success value or the Error
    // built from a resource id.
    bloque()
  } catch (e: CancellationException) {
    // Cancellation is rethrown first because the generic Exception catch below would otherwise
    // turn a cancelled coroutine into an ordinary Error state.
    throw e
  } catch (e: Exception) {
    // Any other failure becomes an Error via mensajeDeError, for example an IOException becomes
    // error_network.
    error(mensajeDeError(e))
  }

  /**
   * Companion members take no instance state, and the date checks receive hoy as a parameter
   * rather than reading the clock themselves.
   */
  companion object {
    /** Franja horaria ofrecida para agendar (07:00–18:30, cada 30 min). */
    val HORAS: List<String> = (7..18).flatMap { h ->
      val hora = h.toString().padStart(2, '0')
      // Each hour yields two slots, for example h = 7 gives "07:00" and "07:30". The range 7..18
      // produces 24 slots ending at "18:30".
      listOf("$hora:00", "$hora:30")
    }

    /** Puede agendar si el cliente y la fecha/hora están completos y la fecha no es pasada. */
    fun puedeAgendar(
      clienteId: Int?,
      fecha: LocalDate?,
      hora: String?,
      hoy: LocalDate
    ): Boolean =
      clienteId != null && hora != null && fecha != null && !fecha.isBefore(hoy)

    /**
     * Una visita se registra solo si no está realizada ni cancelada y su fecha
     * ya llegó (hoy o antes). En otro caso queda en lectura.
     */
    fun registrable(visita: DetalleVisitaDto, hoy: LocalDate): Boolean {
      // Any code other than these two counts as open, including unknown ones.
      val abierta = visita.estadoCodigo !in setOf("realizada", "cancelada")
      // A visit dated today passes because isAfter(hoy) is false. One dated tomorrow fails.
      val vencida = !LocalDate.parse(visita.fecha).isAfter(hoy)
      // Both conditions must hold. A past but cancelled visit stays read-only.
      return abierta && vencida
    }

    /** Puede guardar el resultado si hay contacto y hallazgos (los otros campos son opcionales). */
    fun puedeGuardar(contacto: String, hallazgos: String): Boolean =
      contacto.trim().length >= 2 && hallazgos.isNotBlank()

    /** Una visita se cancela solo si está **`pendiente` o `agendada`**. */
    fun cancelable(visita: DetalleVisitaDto): Boolean =
      visita.estadoCodigo in setOf("pendiente", "agendada")

    /** Formatea un instante ISO-8601 a la fecha-hora de [zona], para el recibo. */
    fun horaLocal(
      iso: String,
      zona: java.time.ZoneId = java.time.ZoneId.systemDefault()
    ): String = java.time.Instant.parse(iso)
      .atZone(zona)
      .format(
        java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
      )

    /**
     * Recurso de cadena del estado de una visita, por su **código**; un código
     * desconocido se muestra como pendiente.
     */
    @StringRes
    fun estadoResId(codigo: String): Int = when (codigo) {
      "pendiente" -> R.string.estado_visita_pendiente
      "agendada" -> R.string.estado_visita_agendada
      "reprogramada" -> R.string.estado_visita_reprogramada
      "en_curso" -> R.string.estado_visita_en_curso
      "realizada" -> R.string.estado_visita_realizada
      "cancelada" -> R.string.estado_visita_cancelada
      else -> R.string.estado_visita_pendiente
    }

    /**
     * Recurso de cadena según el tipo de falla y su código HTTP (devuelve el
     * id para que la vista lo resuelva con `stringResource`).
     */
    @StringRes
    fun mensajeDeError(e: Exception): Int = when (e) {
      is IOException -> R.string.error_network

      is HttpException -> when (e.code()) {
        // Only a 400 reads the body, to tell the specific reasons apart. A missing or unrecognised
        // motivo falls back to visita_datos_invalidos.
        400 -> when (motivo(e)) {
          "fecha_pasada" -> R.string.visita_fecha_pasada
          "visita_futura" -> R.string.visita_futura
          else -> R.string.visita_datos_invalidos
        }
        // The checks on 404, 409 and 403 are independent of one another. Any other status,
        // including 5xx, gives error_server.
        404 -> R.string.visita_no_encontrada
        409 -> R.string.visita_cerrada
        403 -> R.string.visita_ajena
        else -> R.string.error_server
      }

      else -> R.string.error_unknown
    }

    /** Campo `motivo` del cuerpo de error del 400. Tolerante: null si no es JSON. */
    private fun motivo(error: HttpException): String? = try {
      // A null response or error body leaves cuerpo null. Gson then returns null for it, so json
      // is null and motivo is null.
      val cuerpo = error.response()?.errorBody()?.string()
      // The body is parsed loosely as a map, so only the top-level motivo key matters.
      val json = com.google.gson.Gson().fromJson(cuerpo, Map::class.java)
      // A non-string motivo, such as a number, yields null through the safe cast.
      json?.get("motivo") as? String
    } catch (e: Exception) {
      // A non-JSON body throws during parsing and ends up here, so the 400 maps to the generic
      // invalid-data message.
      null
    }
  }
}
