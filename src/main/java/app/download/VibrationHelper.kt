/*
 * Fires one short vibration, by default 5 ms at amplitude 40. Below API level 26 (O) only the
 * duration is used and the amplitude is ignored.
 */
package app.download

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

object VibrationHelper {
    fun vibrate(context: Context, duration: Long = 5, amplitude: Int = 40) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val effect = VibrationEffect.createOneShot(duration, amplitude)
            vibrator.vibrate(effect)
        } else {
            vibrator.vibrate(duration)
        }
    }
}
