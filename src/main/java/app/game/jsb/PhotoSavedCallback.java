/*
 * Completion callback for savePathToAlbum that only logs whether the copy into the picture folder
 * succeeded and ignores the path. The two-argument Object overload unboxes the Boolean and casts
 * the path before delegating.
 */
package app.game.jsb;

import app.log.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class PhotoSavedCallback extends Lambda implements Function2 {
    public static final PhotoSavedCallback INSTANCE = new PhotoSavedCallback();

    public PhotoSavedCallback() {
        super(2);
    }

        public final void invoke(boolean isSuccess, String path) {
            Logger.INSTANCE.info("mini_game_jsb_delegate", "savePathToAlbum isSuccess:" + isSuccess);
        }

        @Override
        public Object invoke(Object isSuccess, Object path) {
            invoke(((Boolean) isSuccess).booleanValue(), (String) path);
            return Unit.INSTANCE;
        }
    }
