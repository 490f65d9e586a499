// Stand-in for the Xiaomi MiPush SDK: Region, the push server region MiPushClient.setRegion takes.
package com.xiaomi.channel.commonutils.android;

public enum Region {
    Global
}
