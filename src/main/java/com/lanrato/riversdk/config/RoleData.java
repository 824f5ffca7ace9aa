/*
 * Plain holder for a game role's server, id, name, level, VIP level, diamonds and castle level,
 * each stored as a String. Every field starts as an empty string, so a field that no constructor
 * or setter touches reads back as "" rather than null. isIncomplete checks only the server, role
 * id and role name, and it treats only null as missing.
 */
package com.lanrato.riversdk.config;

/**
 * 角色信息实体类
 *
 */
public class RoleData {

    /** 角色所属的服务器编号 */
    private String serverId = "";

    /** 角色编号 */
    private String roleId = "";

    /** 角色的名字 */
    private String roleName = "";

    /** 角色的等级 */
    private String roleLevel = "";

    /** 角色的vip等级 */
    private String vipLevel = "";

    /** 角色的钻石数量 */
    private String diamonds = "";

    /** 角色的城堡等级 */
    private String castleLevel = "";

    /**
     * Leaves every field as "", so a role built this way is not reported as incomplete.
     */
    public RoleData() {
    }

    public String getCastleLevel() {
        return castleLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    /**
     * Empty strings pass; only null fails. new RoleData("", "", "") gives false, while new
     * RoleData(null, "1", "a") gives true. Null values in level, VIP level, diamonds or castle
     * level are never checked.
     */
    public boolean isIncomplete() {
        return serverId == null || roleId == null || roleName == null;
    }

    @Override
    public String toString() {
        // Quotes each value; a null field prints as the text null between the quotes.
        return "RoleData{" +
            "serverId='" + serverId + '\'' +
            ", roleId='" + roleId + '\'' +
            ", roleName='" + roleName + '\'' +
            ", roleLevel='" + roleLevel + '\'' +
            ", vipLevel='" + vipLevel + '\'' +
            ", diamonds='" + diamonds + '\'' +
            ", castleLevel='" + castleLevel + '\'' +
            '}';
    }

    /**
     * Setters accept null without checks, so a null passed to setServerId, setRoleId or
     * setRoleName makes isIncomplete return true.
     */
    public void setCastleLevel(String castleLevel) {
        this.castleLevel = castleLevel;
    }

    public void setDiamonds(String diamonds) {
        this.diamonds = diamonds;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * The level, VIP level, diamonds and castle level fields keep their "" defaults.
     */
    public RoleData(String serverId, String roleId, String roleName) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    /**
     * vipLevel, diamonds and castleLevel stay "".
     */
    public RoleData(String serverId, String roleId, String roleName, String roleLevel) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    public RoleData(String serverId, String roleId, String roleName, String roleLevel, String vipLevel, String diamonds, String castleLevel) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.diamonds = diamonds;
        this.castleLevel = castleLevel;
    }
}
