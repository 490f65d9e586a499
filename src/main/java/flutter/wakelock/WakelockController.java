/*
 * Turns the keep-screen-on window flag of the attached Activity on or off, and reports its current
 * state using the message types from WakelockMessages. setActivity must be called before
 * applyToggle or getState, which otherwise throw NoActivityException.
 */
package flutter.wakelock;

import android.app.Activity;
import android.view.WindowManager;

import creativemaybeno.wakelock.NoActivityException;
import flutter.wakelock.WakelockMessages.EnabledMessage;
import flutter.wakelock.WakelockMessages.ToggleMessage;

import kotlin.jvm.internal.Intrinsics;

public final class WakelockController {
    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    public final void applyToggle(ToggleMessage message) {
        Intrinsics.checkNotNullParameter(message, "message");
        if (activity == null) {
            // throwUnchecked throws by itself; the outer throw only lets the compiler see that
            // this branch ends here.
            throw throwUnchecked(new NoActivityException());
        } else {
            // The flag is added or cleared only when it differs from the requested state, so
            // repeated toggles with the same value leave the window untouched.
            boolean keepScreenOn = isKeepScreenOn();
            Boolean enable = message.getEnable();
            Intrinsics.checkNotNull(enable);
            if (enable.booleanValue()) {
                if (!keepScreenOn) {
                    activity.getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
                }
            } else if (keepScreenOn) {
                activity.getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    public final EnabledMessage getState() {
        if (activity == null) {
            throw throwUnchecked(new NoActivityException());
        } else {
            EnabledMessage state = new EnabledMessage();
            state.setEnabled(this.isKeepScreenOn());
            return state;
        }
    }

    public final boolean isKeepScreenOn() {
        Intrinsics.checkNotNull(activity);
        return (activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public Activity activity;
    private static final int FLAG_KEEP_SCREEN_ON = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
}
