/*
 * Downloads and decodes an image on the IO dispatcher, returning null on any exception.
 */
package com.elrevan.ui.main

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun downloadBitmapFromHttp(url: String): Bitmap? =
    withContext(Dispatchers.IO) {
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            // Timeouts are in milliseconds: 15 seconds to connect and 20 seconds for each read.
            conn.connectTimeout = 15000
            conn.readTimeout = 20000
            // decodeStream also yields null when the bytes are not a decodable image.
            conn.inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (_: Exception) {
            null
        }
    }
