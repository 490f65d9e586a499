/*
 * Wraps a native resampler that is addressed through a long handle. From Java, only file-to-file
 * resampling is reachable, and it runs only while the handle is not -1. A native return code of 0
 * is reported as success.
 */
package com.dorratro.audio.ndk;

import android.util.Log;

public class Resample {

    /**
     * -1 means there is no native instance, and processFile skips the native call while the handle
     * holds it.
     */
    public long handle = -1;

    static {
        // Loads the native library once, when the class initializes, before any native method here
        // can run.
        System.loadLibrary("apm-plugin-audio-video-preprocessing");
    }

    private native long native_resample_create();

    private native long native_resample_init(long ptr, int src_rate, int dst_rate, int in_size);

    private native int native_resample_process_frame(long ptr, short[] in_pcm, int pcm_size, short[] out_pcm, int pcm_size_out);

    private native int native_resample_process_file(long ptr, String in_file, String out_file);

    private native void native_resample_destroy(long ptr);

    public boolean processFile(String src, String dst) {
        if(handle != -1) {
            int ret = native_resample_process_file(handle, src, dst);
            Log.d("Resample", String.format("processFile ret %d", ret));
            // Only a native result of 0 counts as success; every other code, like an unset handle,
            // yields false.
            if(ret == 0) {
                return true;
            }
        }
        return false;
    }


}
