/*
 * Singleton front end to a native sound-change engine whose state lives on the native side, so
 * every call acts on one shared engine. initParams resets the engine by flushing, recreating and
 * initializing it. While it does, a static flag makes processFrame return 0. Frames are processed
 * from a ByteBuffer by position and length, and whole files go through processFile.
 */
package com.dorratro.audio.ndk;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public enum SoundChangeProcessing {
    INSTANCE;

    private static final String TAG = "SoundChangeProcessing";
    /**
     * True only while initParams runs; processFrame reads it to skip native work during
     * reinitialization.
     */
    private static AtomicBoolean isInit = new AtomicBoolean(false);

    static {
        System.loadLibrary("apm-plugin-audio-video-preprocessing");
    }

    public final void create() {
       native_sound_change_create();
    }
    public final void destroy() {
        native_sound_change_destroy();
    }

    public FlushFrames flushData() {
        FlushFrames flushFrames = new FlushFrames();
        // Fixed room for 2 * 1200 = 2400 samples; out_samples starts at 0, so a failed flush
        // reports none.
        flushFrames.buffer = new short[2 * 1200];
        flushFrames.out_samples = 0;
        // A nonzero result only skips the log; the holder is returned either way.
        if(native_sound_change_flush_data(flushFrames) == 0) {
            Log.d(TAG, "flushData: out samples :" + flushFrames.out_samples);
        }

        return flushFrames;
    }

    public boolean initParams(int channels, int sampleRate) {
        isInit.set(true);
        // The order is flush, then create, then init, and the flush result is discarded.
        flushData();
        create();
        // in_size is the sample count for 10 ms at the rate: 48000 gives 48 * 10 = 480, and
        // integer division makes 44100 give 44 * 10 = 440 rather than 441.
        boolean result = native_sound_change_init(channels, sampleRate, (sampleRate / 1000) * 10, 1);
        isInit.set(false);
        return result;
    }

    public int processFrame(ByteBuffer inBuf, int inPos, int inSize, int outPos, int outputSize) {
        if (isInit.get()) {
            return 0;
        }
        // A non-direct buffer is only logged; the call still goes through to native code.
        if (!inBuf.isDirect()) {
            Log.e(TAG, "processAudioData: 请使用 direct buffer");
        }
        return native_sound_change_process_frame(inBuf, inPos, inSize, outPos, outputSize);
    }

    public int processFile(String src, String dst) {
        // A null or empty path returns -1 without reaching native code.
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
            return -1;
        }
        return native_sound_change_process_file(src, dst);
    }

    private native void native_sound_change_create();

    private native void native_sound_change_destroy();

    private native boolean native_sound_change_init(int channels, int sampling_rate, int in_size, int out_size);
    private native int native_sound_change_process_frame(ByteBuffer in_pcm, int in_pos, int input_len, int out_pos, int out_len);

    private native int native_sound_change_flush_data(FlushFrames flushFrames);


    private native int native_sound_change_process_file(String src, String dst);
}
