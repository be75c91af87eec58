/*
 * Registers a provider named "AndroidKeyStore" whose KeyStore and AES KeyGenerator share one
 * in-memory map from alias to key. The generator must first be initialised with a
 * KeyGenParameterSpec, whose alias it records. Each generated key is then stored under that alias,
 * where the store's lookups, listings and deletions find it. Nothing is persisted.
 */
package com.elrevan.testing

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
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
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Stand-in for the device's Android Keystore, which Robolectric does not have: a provider named
 * "AndroidKeyStore" whose AES key generator makes plain AES keys and keeps them in memory under the
 * alias that the key spec names, where its key store finds them.
 */
object AndroidKeyStoreStandIn : Provider("AndroidKeyStore", "1.0", "Android Keystore stand-in for tests") {
    /**
     * One map for all instances, so a key made by any generator is visible to every store
     * instance.
     */
    private val keysByAlias = HashMap<String, Key>()

    init {
        // newInstance constructs the private classes directly instead of reflecting on their class
        // name.
        putService(object : Service(this, "KeyStore", "AndroidKeyStore", Store::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = Store()
        })
        putService(object : Service(this, "KeyGenerator", "AES", Generator::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = Generator()
        })
    }

    /** Registers this sandbox's copy (each Robolectric sandbox loads its own). */
    fun install() {
        // Identity check: a same-named provider loaded by another sandbox is a different object,
        // so it is removed and this copy added.
        if (Security.getProvider(name) === this) return
        Security.removeProvider(name)
        Security.addProvider(this)
    }

    private class Generator : KeyGeneratorSpi() {
        private var alias = ""
        /**
         * Only the spec-taking init is supported; the other two throw IllegalStateException
         * through error().
         */
        override fun engineInit(random: SecureRandom?) = error("a key spec is required")
        override fun engineInit(keysize: Int, random: SecureRandom?) = error("a key spec is required")
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Any spec other than KeyGenParameterSpec throws ClassCastException here.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also { keysByAlias[alias] = it }
    }

    private class Store : KeyStoreSpi() {
        /**
         * Load and store do nothing, since the shared map is the only storage.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keysByAlias[alias]
        override fun engineContainsAlias(alias: String) = alias in keysByAlias
        override fun engineIsKeyEntry(alias: String) = alias in keysByAlias
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keysByAlias.keys)
        override fun engineSize() = keysByAlias.size
        override fun engineDeleteEntry(alias: String) { keysByAlias.remove(alias) }
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keysByAlias[alias] = key
        }
        /**
         * Raw-byte keys and certificates are refused with an exception, and certificate queries
         * answer null or false.
         */
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = error("not kept")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = error("not kept")
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
    }
}
