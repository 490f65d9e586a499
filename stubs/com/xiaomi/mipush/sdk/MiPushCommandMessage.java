// Stand-in for the Xiaomi MiPush SDK: MiPushCommandMessage, the result of a push command (register, set alias, ...).
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

public class MiPushCommandMessage {
    private final String command;
    private final long resultCode;

    MiPushCommandMessage(Bundle extras) {
        command = extras.getString("command");
        resultCode = extras.getInt("resultCode");
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode + "}";
    }
}
