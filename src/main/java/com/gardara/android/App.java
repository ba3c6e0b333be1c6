/*
 * Holds one shareable app's package name, display label, icon and two flags for whether it accepts
 * images and videos. Each field is a plain setter-filled value with no checks, so strings and the
 * icon stay null and both flags stay false until set.
 */
package com.gardara.android;

import android.graphics.drawable.Drawable;

/**
 * An installed app that the clip can be shared with, as probed by Sharer.
 */
public class App {

    private String packageName, appName;
    private Drawable icon;
    /**
     * Read back through shareImage() and shareVideo(), not is-prefixed getters; the two flags are
     * independent, so an app may accept either, both or neither.
     */
    private boolean shareImage, shareVideo;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean shareImage() {
        return shareImage;
    }

    public void setShareImage(boolean shareImage) {
        this.shareImage = shareImage;
    }

    public boolean shareVideo() {
        return shareVideo;
    }

    public void setShareVideo(boolean shareVideo) {
        this.shareVideo = shareVideo;
    }
}
