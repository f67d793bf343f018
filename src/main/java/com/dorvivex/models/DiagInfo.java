package com.dorvivex.models;

/**
 * One step of the network diagnosis.
 */
public class DiagInfo {
    public enum Status {
        PRE, STARING, DONE
    }

    private String name;
    private String detail;
    private Status status = Status.PRE;
    /**
     * Starts true, so a step that is never checked shows as normal once it is done.
     */
    private boolean normal = true;

    public DiagInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isNormal() {
        return normal;
    }

    public void setNormal(boolean normal) {
        this.normal = normal;
    }
}
