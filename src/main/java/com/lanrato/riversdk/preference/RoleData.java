/*
 * Holds one game role as seven strings, each starting empty, so a role built with the no-argument
 * constructor reports empty strings rather than null. The first four fields are public and
 * writable by anyone; the last three are private with no setter.
 */
package com.lanrato.riversdk.preference;

/**
 * The game role a report or purchase is for.
 */
public class RoleData {
    public String serverId = "";
    public String roleId = "";
    public String roleName = "";
    public String roleLevel = "";
    /**
     * Only the seven-argument constructor can change vipLevel, diamonds and castleLevel from
     * empty; after construction they are read-only.
     */
    private String vipLevel = "";
    private String diamonds = "";
    private String castleLevel = "";

    public RoleData() {
    }

    /**
     * Stores each argument as given, so a null argument replaces the empty default with null.
     */
    public RoleData(String serverId, String roleId, String roleName, String roleLevel, String vipLevel, String diamonds, String castleLevel) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.diamonds = diamonds;
        this.castleLevel = castleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }

    public String getCastleLevel() {
        return castleLevel;
    }
}
