package com.apptimize;

/**
 * Options the app gives when it sets up the SDK.
 */
public class ApptimizeOptions {
    /** Log levels, from the most to the least verbose. */
    public enum LogLevel {
        /**
         * Keep this order, most to least verbose. The first letters are the tags and must stay
         * distinct: V, D, I, W, E.
         */
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR;

        /** The one-letter tag of the level, as Android's log shows it. */
        public String getTag() {
            // The first letter of the constant name, so WARNING gives "W" and VERBOSE gives "V".
            return name().substring(0, 1);
        }
    }

    private String deviceName;
    /**
     * VERBOSE until the app sets another level.
     */
    private LogLevel logLevel = LogLevel.VERBOSE;
    private String serverUrl;
    private String editorUrl;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    /** The address of the backend that serves the experiment metadata. */
    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** The address of the live editor, as tcp://host:port; without it the editor link stays off. */
    public String getEditorUrl() {
        return editorUrl;
    }

    public void setEditorUrl(String editorUrl) {
        this.editorUrl = editorUrl;
    }
}
