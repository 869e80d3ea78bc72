/*
 * Gathers device and environment details in one object: a DeviceExtDto of hardware and identifier
 * strings, a UserOperateExt of network, location, battery and storage readings, and flat strings
 * for app lists and addresses. It has no JSON binding; fields are assigned directly or through the
 * two nested-object setters.
 */
package net.pririnor.app.models;

public class InfoModel {
    private DeviceExtDto deviceExtDtoM;
    private UserOperateExt userOperateExt;
    /**
     * gpsAddress and macAddress start as empty strings while the other strings here start null.
     */
    public String appList,appRunningList,ipAddress,netWork,gpsAddress="",macAddress = "",ip,sim;
    public void setDeviceExtDtoM(DeviceExtDto deviceExtDtoM) {
        this.deviceExtDtoM = deviceExtDtoM;
    }
    public DeviceExtDto getDeviceExtDtoM() {
        return deviceExtDtoM;
    }
    public void setUserOperateExt(UserOperateExt userOperateExt) {
        this.userOperateExt = userOperateExt;
    }
    public UserOperateExt getUserOperateExt() {
        return userOperateExt;
    }
    /**
     * Static nested, so it is created on its own and attached with setDeviceExtDtoM; values such
     * as memory and space are kept as strings.
     */
    public static class DeviceExtDto {
        public String platform,basebandVersion,product,display,androidId,imsi,imei,memory,deviceName,cpuType;
        public String cpuFrequency,cpuHardware,kernelVersion,blueMac,radioType,releaseVersion,serialNo;
        public String useSpace,totalSpace,simSerial;
    }
    public static class UserOperateExt {
        public String gpsAuthStatus,gpsLocation,mac,wifiMac,mcc,rechargeStatus,mnc,simOperator,cellIp,cellLocation,wifiIp,vpnIp,dnsAddress,gateway,dns,proxyType,proxyUrl,proxyInfo,bssid,ssid,trueIp;
        public String carrier,country,province,city,latitude,longitude,freeSpace,screenResolution,phoneNumber,root;
        /**
         * Numeric fields default to 0 until assigned.
         */
        public double batteryLevel,brightness;
        public String batteryStatus;
        public int simNum,videoAlbumNum,photoAlbumNum;
        public long bootTime;
    }
}
