package app.shell

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import java.io.File

// Emulator: the build fields an emulator image carries, its qemu device files, or its fake operator.
object EmulatorDetector {

    private val qemuFiles = arrayOf("/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so")

    fun detect(context: Context?, log: (String) -> Unit): Boolean {
        log("fingerprint=${Build.FINGERPRINT}, model=${Build.MODEL}, manufacturer=${Build.MANUFACTURER}, " +
                "brand=${Build.BRAND}, device=${Build.DEVICE}, product=${Build.PRODUCT}, hardware=${Build.HARDWARE}")
        val byBuild = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                Build.PRODUCT.contains("sdk") || Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu"
        if (byBuild) return true
        if (qemuFiles.any { File(it).exists() }) return true
        val telephony = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val operator = telephony?.networkOperatorName
        log("operator=$operator")
        return operator == "Android"
    }
}
