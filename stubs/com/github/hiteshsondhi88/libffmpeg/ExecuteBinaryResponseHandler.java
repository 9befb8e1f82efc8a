// Stand-in for the FFmpeg-for-Android library (not runnable on this host): the callbacks of
// FFmpeg.execute, all called on the main thread; the app overrides those it needs.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
