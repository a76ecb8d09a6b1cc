/*
 * Holds one resource entry (name, version, URL), built from each resList object in the version
 * config.
 */
package com.elvilia.apkupdate;

public class GameResInfo {
    public String gameName;

    public int version;

    public String url;

    public GameResInfo(String gameName, int version, String url) {
        this.gameName = gameName;
        this.version = version;
        this.url = url;
    }

    private GameResInfo() {

    }
}
