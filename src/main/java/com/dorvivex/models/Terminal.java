/*
 * Holds one device seen by the router: its address data, a display host name, speed-limit and
 * block flags, and a schedule kept as day, start and end strings with a cached copy alongside.
 * parse() builds an instance from a JSON object with upper-case keys and fills only MAC, IP, host
 * name, vendor and the two flags. The id, name, schedule, cache and enablePC fields keep their
 * defaults until setters or the six-argument constructor fill them.
 */
package com.dorvivex.models;

import com.dorvivex.utils.common.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Terminal implements Serializable {
    /**
     * A fixed serialVersionUID keeps instances serialized earlier readable after the class
     * changes; changing it makes deserializing them throw InvalidClassException.
     */
    private static final long serialVersionUID = -8611421575148626555L;

    private Long id;
    private String mac;
    private String name;
    private String vendor;
    private String hostName;
    private String ip;
    /**
     * parse() fills limit from the DPS key and forbid from FORBID, each read by JsonUtils as a
     * boolean held in a string.
     */
    private boolean limit;
    private boolean forbid;
    private boolean enablePC;

    /**
     * 限速时间段
     */
    private String etime;
    private String day;
    private String stime;
    /**
     * 用来缓存网络时间段的临时变量
     */
    private String cacheEtime;
    private String cacheDay;
    private String cacheStime;

    public Terminal() {
    }

    public Terminal(Long id) {
        this.id = id;
    }

    /**
     * Sets only identity and schedule; ip, vendor and host name stay null and the flags stay
     * false.
     */
    public Terminal(Long id, String mac, String name, String stime, String etime, String day) {
        this.id = id;
        this.mac = mac;
        this.name = name;
        this.stime = stime;
        this.etime = etime;
        this.day = day;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isLimit() {
        return limit;
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    public boolean isForbid() {
        return forbid;
    }

    public void setForbid(boolean forbid) {
        this.forbid = forbid;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public String getCacheEtime() {
        return cacheEtime;
    }

    public void setCacheEtime(String cacheEtime) {
        this.cacheEtime = cacheEtime;
    }

    public String getCacheDay() {
        return cacheDay;
    }

    public void setCacheDay(String cacheDay) {
        this.cacheDay = cacheDay;
    }

    public String getCacheStime() {
        return cacheStime;
    }

    public void setCacheStime(String cacheStime) {
        this.cacheStime = cacheStime;
    }

    public void setEnablePC(boolean enablePC) {
        this.enablePC = enablePC;
    }

    public boolean isEnablePC() {
        return enablePC;
    }

    public static Terminal parse(JSONObject jsonObject) {
        Terminal terminal = new Terminal();
        terminal.setMac(JsonUtils.getString(jsonObject, "MAC"));
        terminal.setIp(JsonUtils.getString(jsonObject, "IP"));
        // isNull is true both for a JSON null and for a missing key, and in either case the field
        // becomes a Java null, so the fallback below can detect it.
        terminal.setHostName(jsonObject.isNull("HOSTNAME") ? null : JsonUtils.getString(jsonObject, "HOSTNAME"));
        terminal.setVendor(jsonObject.isNull("VENDOR") ? null : JsonUtils.getString(jsonObject, "VENDOR"));
        // The fallback order is HOSTNAME, then VENDOR, then the literal "unknown". With HOSTNAME
        // null and VENDOR "X", the host name becomes "X"; with both null, it becomes "unknown".
        if (null == terminal.getHostName()) {
            if (terminal.getVendor() != null) {
                terminal.setHostName(terminal.getVendor());
            } else {
                terminal.setHostName("unknown");
            }
        }
        terminal.setLimit(JsonUtils.getBooleanFromString(jsonObject, "DPS"));
        terminal.setForbid(JsonUtils.getBooleanFromString(jsonObject, "FORBID"));
        return terminal;
    }
}
