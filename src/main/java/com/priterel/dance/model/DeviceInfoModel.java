/*
 * Holds a snapshot of device properties, all kept as strings and filled at once through the single
 * constructor.
 */
package com.priterel.dance.model;

public class DeviceInfoModel {
    public String apilevel;
    public String osmodel;
    public String devname;
    public String sn;
    public String imei;
    public String buildboard;
    public String model;
    public String manufacturer;
    public String devicetype;
    public String totalmem;
    public String diskspace;
    public String cpuname;
    public String cpuabi;
    public String carrier;
    public String ua;

    /**
     * Takes all fifteen values in field order. Every parameter is a String, so swapping two
     * arguments, such as model and manufacturer, still compiles and stores wrong data. Memory and
     * disk sizes also arrive as text. The fields stay public and non-final, so they can still be
     * changed after construction.
     */
    public DeviceInfoModel(String apilevel, String osmodel, String devname
            , String sn, String imei, String buildboard
            , String model, String manufacturer, String devicetype
            , String totalmem, String diskspace, String cpuname
            , String cpuabi, String carrier, String ua) {
        this.apilevel = apilevel;
        this.osmodel = osmodel;
        this.devname = devname;
        this.sn = sn;
        this.imei = imei;
        this.buildboard = buildboard;
        this.model = model;
        this.manufacturer = manufacturer;
        this.devicetype = devicetype;
        this.totalmem = totalmem;
        this.diskspace = diskspace;
        this.cpuname = cpuname;
        this.cpuabi = cpuabi;
        this.carrier = carrier;
        this.ua = ua;
    }
}
