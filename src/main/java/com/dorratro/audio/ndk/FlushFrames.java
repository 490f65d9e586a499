/*
 * Plain holder passed to native flush code, which fills buffer with samples and sets out_samples.
 */
package com.dorratro.audio.ndk;

import androidx.annotation.Keep;

@Keep
public class FlushFrames {

    public short[] buffer;
    public int out_samples;
}
