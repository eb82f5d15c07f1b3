/*
 * One product recommended for a visit: a complementary product, or an alternative to one that is
 * out of stock, with the reasons behind it.
 */
package com.weltaza.medisupply.mobile.data.models

/**
 * Recomendación de producto (`visitas/{id}/recomendaciones`).
 *
 * @property tipo `"complementaria"` o `"alternativo"`.
 * @property reemplazaA El producto que reemplaza, si es alternativo.
 */
data class RecomendacionDto(
    val productoId: Int,
    val nombre: String,
    val referencia: String,
    val categoria: String?,
    val disponibles: Int,
    val tipo: String,
    val reemplazaA: ProductoReemplazadoDto?,
    val motivos: List<MotivoDto>,
)

/** Producto al que reemplaza una recomendación alternativa. */
data class ProductoReemplazadoDto(
    val nombre: String,
)

/** Motivo de una recomendación: su código y su explicación. */
data class MotivoDto(
    val codigo: String,
    val explicacion: String,
)
