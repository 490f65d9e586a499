/*
 * Receives the follow-status answer requested by isFollowUsers and forwards it to the game through
 * GameJsbHelper. An empty answer is replaced by the GET_FOLLOW_USER_FAIL error JSON, so the game
 * still gets a reply it can read as a failure.
 */
package app.game.jsb;

import com.dorratro.tt.gamebaselib.GameJsbHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FollowUsersCallback extends Lambda implements Function1 {
    public static final FollowUsersCallback INSTANCE = new FollowUsersCallback();

    public FollowUsersCallback() {
        super(1);
    }

    public final void invoke(String value) {
        if (value.length() > 0) {
            GameJsbHelper.INSTANCE.isFollowUsersResult(value);
        } else {
            GameJsbHelper.INSTANCE.isFollowUsersResult(GameErrorCode.GET_FOLLOW_USER_FAIL.toJsonString());
        }
    }

    @Override
    public Object invoke(Object value) {
        invoke((String) value);
        return Unit.INSTANCE;
    }
}
