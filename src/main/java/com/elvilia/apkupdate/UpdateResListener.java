package com.elvilia.apkupdate;

/**
 * Game resource update callback. updateEnd gets 1 when the resource is ready, 0 when it is not.
 */
public interface UpdateResListener {
    void updateEnd(int i);

    void updateProgress(int progress);
}
