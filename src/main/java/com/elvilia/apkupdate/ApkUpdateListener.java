package com.elvilia.apkupdate;

/**
 * Callback whose single method receives a URL string.
 */
public interface ApkUpdateListener {
    void showNextActivity(String url);
}
