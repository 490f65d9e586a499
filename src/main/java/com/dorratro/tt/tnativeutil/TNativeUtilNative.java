/*
 * Singleton JNI entry point for the TNativeUtil library: its class initialiser runs
 * CppSharedLoader.init() and then loads the library, after which setAssetmanager hands an
 * AssetManager to native code.
 */
package com.dorratro.tt.tnativeutil;

import android.content.res.AssetManager;

import loader.CppSharedLoader;

public final class TNativeUtilNative {

    public static final TNativeUtilNative INSTANCE = new TNativeUtilNative();

    public final native void setAssetmanager(
            AssetManager assetManager);

    private TNativeUtilNative() {
    }

    static {
        CppSharedLoader.INSTANCE.init();
        System.loadLibrary("TNativeUtil");
    }
}
