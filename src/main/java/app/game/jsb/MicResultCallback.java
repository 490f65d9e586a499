/*
 * Forwards the microphone result that AndroidToFlutter.getMic delivers to the game through
 * GameJsbHelper.getMicResult, after logging it. The Object overload is what Kotlin callers invoke;
 * it casts the argument to String and returns Unit.
 */
package app.game.jsb;

import app.log.Logger;

import com.dorratro.tt.gamebaselib.GameJsbHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MicResultCallback extends Lambda implements Function1 {
    public static final MicResultCallback INSTANCE = new MicResultCallback();

    public MicResultCallback() {
        super(1);
    }

        public final void invoke(String value) {
            Logger.INSTANCE.info("mini_game_jsb_delegate", "getMic result " + value);
            GameJsbHelper.INSTANCE.getMicResult(value);
        }

        @Override
        public Object invoke(Object value) {
            invoke((String) value);
            return Unit.INSTANCE;
        }
    }
