/*
 * Gson-mapped reply listing device statuses: the outer object holds a list, and each inner entry
 * exposes read-only device fields filled from the JSON keys named in the annotations.
 */
package ua.elrerex.termitweb.common.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StatusDevicesModel {
    /**
     * Stays null when the JSON has no statusDevices key, so callers of getStatusDevices must allow
     * for null.
     */
    @SerializedName("statusDevices")
    private List<StatusDevice> statusDevices = null;

    public List<StatusDevice> getStatusDevices(){
        return statusDevices;
    }

    public class StatusDevice{
        @SerializedName("boilerhouseName")
        private String boilerhouseName;
        @SerializedName("deviceName")
        private String deviceName;
        @SerializedName("deviceSerial")
        private String deviceSerial;
        /**
         * The key is matched as written, colon included, for both deviceSta and deviceUID.
         */
        @SerializedName("deviceSta:")
        private int deviceSta;
        @SerializedName("deviceUID:")
        private String deviceUID;

        public String getBoilerhouseName() {
            return boilerhouseName;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceSerial() {
            return deviceSerial;
        }

        public String getDeviceUID() {
            return deviceUID;
        }

        public int getDeviceSta() {
            return deviceSta;
        }
    }
}
