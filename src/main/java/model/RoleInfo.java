/*
 * Holds one game role's server, name, level, VIP level, balance and an extra string, with setters
 * that return this for chaining. Nothing is validated or defaulted: unset strings read as null and
 * unset levels as 0. The final class and final methods stop subclasses from changing any accessor.
 */
package model;

public final class RoleInfo {

    /**
     * Kept as a string, so its format is whatever the caller supplies.
     */
    private String roleBalance;
    private int roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * Free-form text, stored and returned unchanged.
     */
    private String extra;
    private int vipLevel;

    public final String getExtra() {
        return this.extra;
    }

    public final String getServerId() {
        return this.serverId;
    }

    public final int getVipLevel() {
        return this.vipLevel;
    }

    public final String getRoleBalance() {
        return this.roleBalance;
    }

    public final String getRoleName() {
        return this.roleName;
    }

    public final String getServerName() {
        return this.serverName;
    }

    public final int getRoleLevel() {
        return this.roleLevel;
    }

    public final RoleInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public final RoleInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public final RoleInfo setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    public final RoleInfo setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
        return this;
    }

    public final RoleInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public final RoleInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public final RoleInfo setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

}
