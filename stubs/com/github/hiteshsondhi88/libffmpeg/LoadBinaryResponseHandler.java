// Stand-in for the FFmpeg-for-Android library (not runnable on this host): the callbacks of
// FFmpeg.loadBinary; the app overrides those it needs.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onFailure() {
    }

    public void onSuccess() {
    }

    public void onFinish() {
    }
}
