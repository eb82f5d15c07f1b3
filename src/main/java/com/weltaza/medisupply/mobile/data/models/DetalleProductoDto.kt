/*
 * The full detail of one product: stock, price, suppliers, the warehouse that ships it and its
 * sanitary registrations.
 */
package com.weltaza.medisupply.mobile.data.models

/**
 * Detalle de un producto (`productos/{id}`).
 *
 * @property bodegaDespacho La bodega que lo despacha, si hay una.
 * @property precioActualizadoEn Instante ISO del último cambio de precio, si lo hay.
 */
data class DetalleProductoDto(
    val id: Int,
    val nombre: String,
    val descripcion: String?,
    val sku: String,
    val categoria: String?,
    val fabricante: String,
    val proveedores: List<ProveedorDto>,
    val paisCodigo: String,
    val inventario: InventarioDto,
    val bodegaDespacho: BodegaDespachoDto?,
    val precio: Double?,
    val monedaCodigo: String?,
    val precioActualizadoEn: String?,
    val normativas: NormativasDto,
)

/** Proveedor de un producto. */
data class ProveedorDto(
    val nombre: String,
)

/** Existencias de un producto. */
data class InventarioDto(
    val disponible: Int,
)

/** Bodega y centro de distribución que despachan un producto. */
data class BodegaDespachoDto(
    val bodega: String,
    val centro: String,
)

/** Normativa sanitaria de un producto. */
data class NormativasDto(
    val registros: List<RegistroSanitarioDto>,
)

/** Registro sanitario: la norma, su número y su fecha de vencimiento. */
data class RegistroSanitarioDto(
    val normaSanitaria: String,
    val numero: String,
    val fechaVencimiento: String,
)
