/*
 * The error body the backend sends when it refuses an order: the missing stock, or a reason code.
 */
package com.weltaza.medisupply.mobile.data.models

/**
 * Cuerpo de error al crear un pedido.
 *
 * @property lineas Los faltantes de existencias (409), si los hay.
 * @property motivo El código del motivo (p. ej. `"visita_invalida"`), si lo hay.
 */
data class ErrorPedidoDto(
    val lineas: List<FaltanteDto>?,
    val motivo: String?,
)
