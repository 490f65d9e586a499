/*
 * Reads an Android system property by reflectively calling SystemProperties.get through the
 * context's class loader, and returns "" if any step throws.
 */
package app.device

import android.content.Context

object SystemPropertyReader {
    fun readSystemProperty(context: Context, key: String): String {
        var value: String = ""
        try {
            val classLoader = context.classLoader
            val c = classLoader.loadClass("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)
            // get is static, so the receiver passed to invoke is ignored.
            value = get.invoke(c, key) as String
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }
}
