/*
 * Classifies the device by CPU architecture, manufacturer, model and ROM version, holding each
 * answer as a lazy flag that is computed on first read and then reused for the life of the
 * process. Manufacturer and model flags read Build fields directly. ROM flags run getprop through
 * getSystemProperty and parse its output, and the MIUI flag also passes the version name through
 * convertMIUIVersionToInt.
 */
package app.device

import android.os.Build
import android.text.TextUtils
import app.log.Logger
import app.shared.kit.base.util.StringUtils
import app.util.lib.base.tools.SystemPropertyUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object SystemHelper {

    private val tag = SystemHelper::class.java.simpleName


    /**
     * Lazily evaluated device, vendor and ROM checks.
     */
    object DeviceChecks {

        val isX86: Boolean by lazy {
            val abi = Build.CPU_ABI
            val abi2 = Build.CPU_ABI2
            val prop = SystemPropertyUtils.get("ro.product.cpu.abi")
            // When both Build ABI fields are empty the result is false before the
            // ro.product.cpu.abi value is considered.
            if (TextUtils.isEmpty(abi2) && TextUtils.isEmpty(abi)) return@lazy false
            // Equality ignoring case, so "x86" matches but "x86_64" does not.
            return@lazy "X86".equals(abi2, ignoreCase = true) ||
                    "X86".equals(abi, ignoreCase = true) ||
                    "X86".equals(prop, ignoreCase = true)
        }


        /**
         * This and the other manufacturer flags uppercase Build.MANUFACTURER and test for a
         * substring, so "huawei" matches; a null manufacturer gives false.
         */
        val isHuawei: Boolean by lazy {
            Build.MANUFACTURER?.uppercase()?.contains("HUAWEI") ?: false
        }
        val isOPPO: Boolean by lazy {
            Build.MANUFACTURER?.uppercase()?.contains("OPPO") ?: false
        }

        private val isSamsung: Boolean by lazy {
            Build.MANUFACTURER?.uppercase()?.contains("SAMSUNG") ?: false
        }

        val isXiaoMi: Boolean by lazy {
            Build.MANUFACTURER?.uppercase()?.contains("XIAOMI") ?: false
        }


        private val isMIUIOverV8: Boolean by lazy {
            // Because && short-circuits, non-Xiaomi devices never start a getprop process. On
            // Xiaomi a name of "V8" parses to 8 and passes, while an empty name parses to 1 and
            // fails.
            isXiaoMi && convertMIUIVersionToInt(readMiuiVersionName()) >= 8
        }

        val isVIVO: Boolean by lazy {
            Build.MANUFACTURER?.uppercase()?.contains("VIVO") ?: false
        }

        val isVIVO3M: Boolean by lazy {
            (Build.MODEL ?: "").uppercase().startsWith("VIVO V3M")
        }


        private val isMX4: Boolean by lazy {
            val device: String? = Build.DEVICE
            Logger.instance.debugFormat(tag, "device %s", device)
            // Exact case-insensitive match on the device codename; a null codename gives false.
            return@lazy device?.let { it ->
                it.equals("MX4", ignoreCase = true)
            } ?: false
        }

        private val isOPPOR15: Boolean by lazy {
            val device: String? = Build.DEVICE
            Logger.instance.debugFormat(tag, "device %s", device)
            return@lazy device?.let { it ->
                it.equals("PACM00", ignoreCase = true)
            } ?: false
        }

        private val isOnePlus7: Boolean by lazy {
            val property: String = getSystemProperty("ro.product.vendor.device")
            if (StringUtils.instance.isBlank(property)) return@lazy false
            // A blank property gives false; otherwise the whole value must equal ONEPLUS7 after
            // uppercasing, so ONEPLUS7PRO does not match.
            property.uppercase() == "ONEPLUS7"
        }

        private val isMeiZu: Boolean by lazy {
            val brand: String? = Build.MANUFACTURER
            Logger.instance.debug(tag, brand)
            return@lazy brand?.let {
                it.uppercase().contains("MEIZU")
            } ?: false
        }

        private val isColorOSGTE5: Boolean by lazy {
            val property = getSystemProperty("ro.build.version.opporom")
            // Removes every "V" from the ColorOS version, so "V5.2" becomes "5.2"; an empty
            // property is left unchanged.
            val s = if (!StringUtils.instance.isEmpty(property)) property.replace("V", "") else property
            var result = false
            try {
                // "5.2" parses to 5.2 and gives true; an empty or non-numeric string throws, is
                // logged, and leaves the result false.
                result = s.toFloat().compareTo(5.0) >= 0
            } catch (e: Exception) {
                Logger.instance.warn(tag, e.message)
            }
            return@lazy result
        }

        private val isBelowXiaomi2S: Boolean by lazy {
            // The manufacturer must equal Xiaomi ignoring case, and the uppercased model must
            // contain MI2 (so MI2S also matches) or equal MI-ONE Plus.
            val model = Build.MODEL
            val manufacturer = Build.MANUFACTURER
            "Xiaomi".equals(manufacturer, ignoreCase = true) && model.isNotEmpty() &&
                    (model.uppercase().let { m ->
                        m.contains("MI2") || m.equals("MI-ONE Plus", true)
                    })
        }

        private val isSupportArmInstruction: Boolean by lazy {
            val abi = Build.CPU_ABI
            val abi2 = Build.CPU_ABI2
            !("X86".equals(abi2, ignoreCase = true)) && !("X86".equals(abi, ignoreCase = true))
        }

        /**
         * MIUIV8" 转换到int 8
         */
        private fun convertMIUIVersionToInt(value: String?): Int {
            Logger.instance.info("FLT", "MIUI VERSION 》$value")
            // Drops the first character and parses the rest, so "V8" gives 8 and "V10" gives 10;
            // null input, input of one character or less, or a non-numeric remainder falls back to
            // 1.
            return try {
                if (!TextUtils.isEmpty(value) && value!!.length > 1) {
                    value.substring(1, value.length).toInt()
                } else {
                    1
                }
            } catch (e: Exception) {
                Logger.instance.error(tag, "convertMIUIVersionToInt has exception", e)
                1
            }
        }

        private fun readMiuiVersionName(): String {
            return getSystemProperty("ro.miui.ui.version.name")
        }


        /**
         * Reads a system property through the getprop shell command.
         */
        fun getSystemProperty(property: String): String {
            var line: String
            var reader: BufferedReader? = null
            try {
                // Only the first line of getprop output is returned; an IOException while starting
                // or reading yields "". The reader is closed in finally, and a failure to close is
                // printed without changing the result.
                val p = Runtime.getRuntime().exec("getprop $property")
                reader = BufferedReader(InputStreamReader(p.inputStream), 1024)
                line = reader.readLine()
            } catch (ex: IOException) {
                ex.printStackTrace()
                line = ""
            } finally {
                try {
                    reader?.close()
                } catch (ex: IOException) {
                    ex.printStackTrace()
                }
            }
            return line
        }
    }

}
