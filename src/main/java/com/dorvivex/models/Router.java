package com.dorvivex.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A router known to the app. Only id, devID, rootPassword and nickname are stored in the database;
 * every other field is runtime state filled from the router or the cloud.
 */
public class Router implements Serializable {
    private static final long serialVersionUID = 4207413394727839262L;

    /**
     * TYPE_LOCAL is reached over the local link only, TYPE_CLOUD and TYPE_SHARED only through the
     * cloud, TYPE_COMBINATION both ways.
     */
    public enum RouterType {
        TYPE_LOCAL, TYPE_CLOUD, TYPE_SHARED, TYPE_COMBINATION
    }

    private Long id;
    private String devID;
    private String rootPassword;
    private String nickname;

    private RouterType type;
    private String owner;
    private String ownerName;
    private List<SharedUser> sharedUsers;
    private boolean online;
    private String mac;
    private String ip;
    private String hardwareVer;
    private String ver;
    private String latestVer;
    private boolean safe;

    /**
     * Wi-Fi settings
     */
    private String ssid;
    private String pwd;
    private boolean wifiEnable;

    /**
     * WAN settings. account and password are the PPPOE credentials.
     */
    private String wanType;
    private String account;
    private String password;
    private String wanIp;
    private String netmask;
    private String gateway;
    private String dns;
    private String localGateway;

    public Router() {
    }

    /**
     * Sets only the persisted fields, as RouterDao reads them back.
     */
    public Router(Long id, String devID, String rootPassword, String nickname) {
        this.id = id;
        this.devID = devID;
        this.rootPassword = rootPassword;
        this.nickname = nickname;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public String getRootPassword() {
        return rootPassword;
    }

    public void setRootPassword(String rootPassword) {
        this.rootPassword = rootPassword;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public RouterType getType() {
        return type;
    }

    public void setType(RouterType type) {
        this.type = type;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public List<SharedUser> getSharedUsers() {
        return sharedUsers;
    }

    public void setSharedUsers(List<SharedUser> sharedUsers) {
        this.sharedUsers = sharedUsers;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setHardwareVer(String hardwareVer) {
        this.hardwareVer = hardwareVer;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getLatestVer() {
        return latestVer;
    }

    public void setLatestVer(String latestVer) {
        this.latestVer = latestVer;
    }

    public boolean isSafe() {
        return safe;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public boolean isWifiEnable() {
        return wifiEnable;
    }

    public void setWifiEnable(boolean wifiEnable) {
        this.wifiEnable = wifiEnable;
    }

    public String getWanType() {
        return wanType;
    }

    public void setWanType(String wanType) {
        this.wanType = wanType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getWanIp() {
        return wanIp;
    }

    public void setWanIp(String wanIp) {
        this.wanIp = wanIp;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getLocalGateway() {
        return localGateway;
    }

    public void setLocalGateway(String localGateway) {
        this.localGateway = localGateway;
    }

    /**
     * Every type but TYPE_LOCAL goes through the cloud.
     */
    public boolean isCloudType() {
        return type != RouterType.TYPE_LOCAL;
    }

    /**
     * Unbinding writes "" and a lost cloud link writes null, so both count as unbound.
     */
    public boolean isBound() {
        return !TextUtils.isEmpty(owner);
    }

    /**
     * wanType is set only when the router's config holds a WAN block.
     */
    public boolean isWanConfigured() {
        return wanType != null;
    }

    public boolean isWiFiConfigured() {
        return ssid != null;
    }

    /**
     * Two routers are the same router when their device ids match, so a cloud entry equals the
     * local object for that device.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Router)) return false;
        return TextUtils.equals(devID, ((Router) o).devID);
    }

    @Override
    public int hashCode() {
        return devID == null ? 0 : devID.hashCode();
    }
}
