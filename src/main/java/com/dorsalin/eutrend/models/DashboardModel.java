/*
 * Plain holder for one dashboard tile: a display name and two flags.
 */
package com.dorsalin.eutrend.models;

/**
 * One dashboard tile.
 */
public class DashboardModel {

    private String name;
    /**
     * Both flags are false until their setters run, the Java default for boolean fields.
     */
    private boolean needsLogin;
    private boolean active;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isNeedsLogin() {
        return needsLogin;
    }

    public void setNeedsLogin(boolean needsLogin) {
        this.needsLogin = needsLogin;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
