/*
 * Handles both dialog buttons the same way: either choice calls the manager's reallyCheck, so the
 * check runs again.
 */
package com.elvilia.apkupdate;

class ReCheckCallback implements UpdateDialog.ClickCallback {
    final ApkUpdateManager manager;

    ReCheckCallback(ApkUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onYes() {
        this.manager.reallyCheck();
    }

    @Override
    public void onNo() {
        this.manager.reallyCheck();
    }
}
