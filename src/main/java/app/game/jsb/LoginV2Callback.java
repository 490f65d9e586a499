/*
 * Passes the login result string that the Flutter side returns for loginV2 back to the game
 * through GameJsbHelper.loginV2Result, logging it first. The untyped invoke is the Function1 entry
 * point: it casts its argument to String and returns Unit.
 */
package app.game.jsb;

import app.log.Logger;

import com.dorratro.tt.gamebaselib.GameJsbHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LoginV2Callback extends Lambda implements Function1 {
    public static final LoginV2Callback INSTANCE = new LoginV2Callback();

    public LoginV2Callback() {
        super(1);
    }

        public final void invoke(String result) {
            Logger.INSTANCE.debug("mini_game_jsb_delegate", "set loginV2Result " + result);
            GameJsbHelper.INSTANCE.loginV2Result(result);
        }

        @Override
        public Object invoke(Object result) {
            invoke((String) result);
            return Unit.INSTANCE;
        }
    }
