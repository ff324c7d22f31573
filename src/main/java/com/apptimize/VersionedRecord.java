package com.apptimize;

/**
 * What an upload is sent with: the device header, the client id and the SDK version.
 */
class VersionedRecord {
    static int breakFlag;

    final DeviceMetadata header;
    final String clientId;
    final String sdkVersion;

    VersionedRecord(DeviceMetadata header, String clientId, String sdkVersion) {
        this.header = header;
        this.clientId = clientId;
        this.sdkVersion = sdkVersion;
    }
}
