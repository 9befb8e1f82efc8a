// Stand-in for the FFmpeg-for-Android library (not runnable on this host): thrown by
// FFmpeg.loadBinary when no ffmpeg program can be run.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
