// Stands in for Tencent Mars xlog's Log (native library, not served): holds the Xlog set as its implementation.
package com.tencent.mars.xlog;

public class Log {
    private static Xlog logImp;

    public static void setLogImp(Xlog imp) {
        logImp = imp;
    }
}
