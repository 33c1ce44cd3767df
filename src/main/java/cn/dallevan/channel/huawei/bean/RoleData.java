/*
 * Carries a game role's profile as a bean of strings with chaining setters: identity, level,
 * server, guild, profession, wealth, power, VIP level, friends and creation time, plus the
 * occasion of the report. Values are stored and returned as given, and only toString combines
 * them.
 */
package cn.dallevan.channel.huawei.bean;

public class RoleData {
    /**
     * These are public string constants of this class; setOccasion takes any string, and nothing
     * here checks occasion against these three values.
     */
    public static final String UPDATES="updates";
    public static final String ENTER_GAME="enterGame";
    public static final String CREATE_ROLE="createRole";
    /**
     * 角色Id
     */
    private String roleID;
    /**
     * 角色名称
     */
    private String roleName;
    /**
     * 角色等级
     */
    private String roleLevel;
    /**
     * 区服Id
     */
    private String serverID;
    /**
     * 区服名称
     */
    private String serverName;
    /**
     * 上传角色信息时机
     */
    private String occasion;
    /**
     * 工会名称
     */
    private String unionName;
    /**
     * 角色剩余游戏币
     */
    private String gameMoney;
    /**
     * 帮派ID
     */
    private String roleUnionId;
    /**
     * 职业ID
     */
    private String roleProfessionId;
    /**
     * 职业名称
     */
    private String roleProfessionName;
    /**
     * 性别
     */
    private String roleGender;
    /**
     * 战斗力值
     */
    private String rolePowerValue;
    /**
     * vip等级
     */
    private String vipLevel;
    /**
     * 帮派称号ID
     */
    private String roleUnionTitleId;
    /**
     * 帮派称号名称
     */
    private String roleUnionTitleName;
    /**
     * 好友列表
     */
    private String roleFriendList;
    /**
     * 角色创建时间
     */
    private String roleCreateTime;

    /**
     * The creation time is kept as a string; no date format is parsed or enforced.
     */
    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    /**
     * Like every setter here, this stores the reference without null or format checks and returns
     * this, so calls chain, for example new
     * RoleData().setRoleID(id).setRoleName(name).setOccasion(RoleData.ENTER_GAME).
     */
    public RoleData setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
        return this;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    /**
     * VIP level, like role level, game money and power value, is text, so callers must convert
     * numbers to strings before setting them.
     */
    public RoleData setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    public String getRoleID() {
        return roleID;
    }

    public RoleData setRoleID(String roleID) {
        this.roleID = roleID;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public RoleData setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    /**
     * The level is stored as text, so a level of 10 is set as "10"; comparing two levels as
     * strings would order "10" before "9".
     */
    public RoleData setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getServerID() {
        return serverID;
    }

    public RoleData setServerID(String serverID) {
        this.serverID = serverID;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public RoleData setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getOccasion() {
        return occasion;
    }

    /**
     * A misspelled occasion such as "entergame" is stored as is, since no value is compared with
     * the constants above.
     */
    public RoleData setOccasion(String occasion) {
        this.occasion = occasion;
        return this;
    }
    public String getUnionName() {
        return unionName;
    }

    public RoleData setUnionName(String unionName) {
        this.unionName = unionName;
        return this;
    }

    public String getGameMoney() {
        return gameMoney;
    }

    /**
     * Remaining game currency is held as text, with no numeric check.
     */
    public RoleData setGameMoney(String gameMoney) {
        this.gameMoney = gameMoney;
        return this;
    }

    public String getRoleUnionId() {
        return roleUnionId;
    }

    public RoleData setRoleUnionId(String roleUnionId) {
        this.roleUnionId = roleUnionId;
        return this;
    }

    public String getRoleProfessionId() {
        return roleProfessionId;
    }

    public RoleData setRoleProfessionId(String roleProfessionId) {
        this.roleProfessionId = roleProfessionId;
        return this;
    }

    public String getRoleProfessionName() {
        return roleProfessionName;
    }

    public RoleData setRoleProfessionName(String roleProfessionName) {
        this.roleProfessionName = roleProfessionName;
        return this;
    }

    public String getRoleGender() {
        return roleGender;
    }

    /**
     * Gender is free text; this class defines no set of allowed values.
     */
    public RoleData setRoleGender(String roleGender) {
        this.roleGender = roleGender;
        return this;
    }

    public String getRolePowerValue() {
        return rolePowerValue;
    }

    public RoleData setRolePowerValue(String rolePowerValue) {
        this.rolePowerValue = rolePowerValue;
        return this;
    }

    public String getRoleUnionTitleId() {
        return roleUnionTitleId;
    }

    public RoleData setRoleUnionTitleId(String roleUnionTitleId) {
        this.roleUnionTitleId = roleUnionTitleId;
        return this;
    }

    public String getRoleUnionTitleName() {
        return roleUnionTitleName;
    }

    public RoleData setRoleUnionTitleName(String roleUnionTitleName) {
        this.roleUnionTitleName = roleUnionTitleName;
        return this;
    }

    public String getRoleFriendList() {
        return roleFriendList;
    }

    /**
     * The friend list is one string; this class does not define how several friends are separated
     * within it.
     */
    public RoleData setRoleFriendList(String roleFriendList) {
        this.roleFriendList = roleFriendList;
        return this;
    }

    @Override
    public String toString() {
        // Joins every field after a Chinese label with no separator between entries, unlike
        // Product's one-per-line form, so the output is a single run of text. Unset fields print
        // as null.
        return "角色标识:" + roleID
                + "角色名称:" + roleName
                + "角色等级:" + roleLevel
                + "区服ID:" + serverID
                + "区服名称:" + serverName
                + "上传角色信息时机:" + occasion
                + "工会名称:" + unionName
                + "角色剩余游戏币:" + gameMoney
                + "帮派ID:" + roleUnionId
                + "职业ID:" + roleProfessionId
                + "职业名称:" + roleProfessionName
                + "性别:" + roleGender
                + "战斗力值:" + rolePowerValue
                + "vip等级:" + vipLevel
                + "帮派称号ID:" + roleUnionTitleId
                + "帮派称号名称:" + roleUnionTitleName
                + "好友列表:" + roleFriendList
                + "角色创建时间:" + roleCreateTime;
    }

}
