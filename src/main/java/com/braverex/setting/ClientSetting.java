/*
 * Holds the connection, room, language, theme and upload settings for the app as strings.
 * loadSetting must run first for any setter to persist, because save writes through the
 * preferences object it stores; before that, or when it receives null, changes live only in
 * memory. The setters for server IP, port, user name, password, language name and theme change
 * memory only, so those values return to stored or default values on the next loadSetting.
 */
package com.braverex.setting;

import android.content.SharedPreferences;

import com.braverex.manager.DataManager;

/**
 * In-memory copy of the client settings, seeded with defaults and overwritten from
 * SharedPreferences by loadSetting. The setters of the room, the language and the minimum upload
 * size also write the value under the key that loadSetting reads, so the next start keeps it.
 */
public class ClientSetting {
    /**
     * These initial values apply when loadSetting is never called or is given null.
     */
    private String zoneID = "101101";
    private String zoneName = "Phòng 101";
    private String ipRemote = "10.10.10.10";
    private String ipServer = "10.10.10.10";
    private String portServer = "8080";
    private String serverUserName = "admin";
    private String serverPassword = "8888";
    private String languageKey = DataManager.ENGLISH;
    private String nameLanguage = "English";
    private String themeName = "blue";
    private String minSizeUpload = "2";

    /**
     * Stays null until loadSetting receives a non-null instance; save checks it before writing.
     */
    private SharedPreferences sharedPreferences = null;

    public void loadSetting(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;

        if (this.sharedPreferences != null) {
            // Each key falls back to the given default when absent, and the keys must match those
            // that the setters pass to save, such as "zoned_id" for setZoneID.
            zoneID = this.sharedPreferences.getString("zoned_id", "101101");
            zoneName = this.sharedPreferences.getString("zone_name", "Phòng 101");
            ipRemote = this.sharedPreferences.getString("ip_remote", "10.10.10.10");
            ipServer = this.sharedPreferences.getString("server_ip", "10.10.10.10");
            portServer = this.sharedPreferences.getString("server_port", "8080");
            serverUserName = this.sharedPreferences.getString("server_name", "admin");
            serverPassword = this.sharedPreferences.getString("server_pass", "8888");
            // This fallback is the literal "en", not the field initializer, so a present
            // preferences object without the key yields "en".
            languageKey = this.sharedPreferences.getString(DataManager.LANGUAGE_KEY, "en");
            nameLanguage = this.sharedPreferences.getString(DataManager.NAME_LANGUAGE, "English");
            themeName = this.sharedPreferences.getString(DataManager.THEME_NAME, "blue");
            minSizeUpload = this.sharedPreferences.getString(DataManager.MIN_SIZE_UPLOAD, "2");
        }
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
        save(DataManager.LANGUAGE_KEY, languageKey);
    }

    public String getZoneID() {
        return zoneID;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
        save("zone_name", zoneName);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public String getIpServer() {
        return ipServer;
    }

    public void setIpServer(String ipServer) {
        this.ipServer = ipServer;
    }

    public String getPortServer() {
        return portServer;
    }

    public void setZoneID(String zoneID) {
        this.zoneID = zoneID;
        save("zoned_id", zoneID);
    }

    public void setPortServer(String portServer) {
        this.portServer = portServer;
    }

    public String getIpRemote() {
        return ipRemote;
    }

    public void setIpRemote(String ipRemote) {
        this.ipRemote = ipRemote;
        save("ip_remote", ipRemote);
    }

    public String getServerPassword() {
        return serverPassword;
    }

    public String getServerUserName() {
        return serverUserName;
    }

    public String getNameLanguage() {
        return nameLanguage;
    }

    public void setNameLanguage(String nameLanguage) {
        this.nameLanguage = nameLanguage;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getMinSizeUpload() {
        return minSizeUpload;
    }

    public void setMinSizeUpload(String minSizeUpload) {
        this.minSizeUpload = minSizeUpload;
        save(DataManager.MIN_SIZE_UPLOAD, minSizeUpload);
    }

    public void setServerPassword(String serverPassword) {
        this.serverPassword = serverPassword;
    }

    public void setServerUserName(String serverUserName) {
        this.serverUserName = serverUserName;
    }

    /**
     * Writes one value to the preferences given to loadSetting; without them only memory changes.
     */
    private void save(String key, String value) {
        // Reads through the getter, so only the instance stored by loadSetting is written.
        if (getSharedPreferences() != null) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so setters do not block the caller.
            getSharedPreferences().edit().putString(key, value).apply();
        }
    }
}
