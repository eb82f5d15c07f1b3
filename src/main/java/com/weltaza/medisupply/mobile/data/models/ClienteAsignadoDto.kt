/*
 * One client of the seller's portfolio, as the portfolio list shows it.
 */
package com.weltaza.medisupply.mobile.data.models

/**
 * Cliente de la cartera del vendedor.
 *
 * @property cxcPesos Cuentas por cobrar, en pesos.
 * @property paisCodigo El país del cliente, en el que se le cotiza el catálogo.
 * @property ciudad La ciudad, si se conoce.
 * @property tipo El tipo de institución, si se conoce.
 */
data class ClienteAsignadoDto(
    val id: Int,
    val nombre: String,
    val documento: String,
    val cxcPesos: Long,
    val paisCodigo: String,
    val ciudad: String?,
    val tipo: String?,
)
