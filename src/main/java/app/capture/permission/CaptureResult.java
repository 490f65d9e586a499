package app.capture.permission;

import android.app.Activity;
import android.content.Intent;

public class CaptureResult {

    public static Intent resultIntent;

    public static int resultCode;

    public static boolean capturing;

    public static boolean hasResult(){
        // A result counts only when the code is RESULT_OK and an intent was stored; capturing plays
        // no part.
        return resultCode == Activity.RESULT_OK && resultIntent != null;
    }

    public static void storeResult(Intent intent,int resultCode){
        CaptureResult.resultIntent = intent;
        CaptureResult.resultCode = resultCode;
    }
}
