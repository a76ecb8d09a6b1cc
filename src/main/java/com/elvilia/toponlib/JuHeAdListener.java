package com.elvilia.toponlib;

/**
 * Result of one ad show request.
 */
public interface JuHeAdListener {
    void showSuccess();

    void close();

    void showFailed();
}
