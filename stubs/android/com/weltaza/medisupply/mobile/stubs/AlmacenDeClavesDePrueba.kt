/*
 * A stand-in of a device part: the AndroidKeyStore that EncryptedSharedPreferences (MasterKey and
 * Tink) use, which Robolectric lacks. It is a JCA provider named "AndroidKeyStore" with a key store
 * kept in memory and the "AES" key generator, which files each key under the alias its
 * KeyGenParameterSpec names. Installed only by the tests and the start example, never by main code.
 */
package com.weltaza.medisupply.mobile.stubs

import android.security.keystore.KeyGenParameterSpec

import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/** Almacén de claves del dispositivo, de prueba: las claves viven en memoria. */
object AlmacenDeClavesDePrueba {

    private const val NOMBRE = "AndroidKeyStore"

    /** Las claves por alias, compartidas por todas las instancias del almacén. */
    private val claves = ConcurrentHashMap<String, SecretKey>()

    /** Registra el proveedor "AndroidKeyStore"; no hace nada si ya está registrado. */
    @Synchronized
    fun instalar() {
        if (Security.getProvider(NOMBRE) != null) return
        Security.addProvider(Proveedor())
    }

    private class Proveedor : Provider(NOMBRE, "1.0", "AndroidKeyStore de prueba, en memoria") {
        init {
            putService(Servicio(this, "KeyStore", "AndroidKeyStore") { Almacen() })
            putService(Servicio(this, "KeyGenerator", "AES") { Generador() })
        }
    }

    private class Servicio(
        proveedor: Provider,
        tipo: String,
        algoritmo: String,
        private val crear: () -> Any,
    ) : Provider.Service(proveedor, tipo, algoritmo, Servicio::class.java.name, null, null) {
        override fun newInstance(constructorParameter: Any?): Any = crear()
    }

    /** Genera claves AES y las guarda bajo el alias de su [KeyGenParameterSpec]. */
    private class Generador : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var azar: SecureRandom? = null

        override fun engineInit(random: SecureRandom?) =
            throw InvalidAlgorithmParameterException("Hace falta un KeyGenParameterSpec")

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec
                ?: throw InvalidAlgorithmParameterException("Hace falta un KeyGenParameterSpec")
            azar = random
        }

        override fun engineInit(keysize: Int, random: SecureRandom?) = engineInit(random)

        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "KeyGenerator sin iniciar" }
            val generador = KeyGenerator.getInstance("AES", "SunJCE")
            val tamano = if (spec.keySize > 0) spec.keySize else 256
            if (azar != null) generador.init(tamano, azar) else generador.init(tamano)
            return generador.generateKey().also { claves[spec.keystoreAlias] = it }
        }
    }

    /** El almacén: solo claves secretas, sin contraseña ni certificados. */
    private class Almacen : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = claves[alias]

        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null

        override fun engineGetCertificate(alias: String): Certificate? = null

        override fun engineGetCreationDate(alias: String): Date? = if (claves.containsKey(alias)) Date() else null

        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            claves[alias] = key as? SecretKey ?: throw UnsupportedOperationException("Solo claves secretas")
        }

        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("Solo claves secretas")

        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw UnsupportedOperationException("Sin certificados")

        override fun engineDeleteEntry(alias: String) {
            claves.remove(alias)
        }

        override fun engineAliases(): Enumeration<String> = Collections.enumeration(claves.keys.toList())

        override fun engineContainsAlias(alias: String): Boolean = claves.containsKey(alias)

        override fun engineSize(): Int = claves.size

        override fun engineIsKeyEntry(alias: String): Boolean = claves.containsKey(alias)

        override fun engineIsCertificateEntry(alias: String): Boolean = false

        override fun engineGetCertificateAlias(cert: Certificate): String? = null

        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit

        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }
}
