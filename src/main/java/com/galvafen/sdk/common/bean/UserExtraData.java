package com.galvafen.sdk.common.bean;

/**
 * 游戏角色数据，上报给数据 SDK（GalvaFenGameData.addGameDataEvent）。
 * dataType 3 is stored apart from the other types.
 */
public class UserExtraData {

    private int dataType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String moneyNum;
    private long roleCTime;
    private long roleLevelIMTime;
    private String professionID;
    private String profession;
    private String gender;
    private String power;
    private String vip;
    private String partyID;
    private String partyName;
    private String partyRoleID;
    private String partyRoleName;
    private String openId;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public long getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public long getRoleLevelIMTime() {
        return roleLevelIMTime;
    }

    public void setRoleLevelIMTime(long roleLevelIMTime) {
        this.roleLevelIMTime = roleLevelIMTime;
    }

    public String getProfessionID() {
        return professionID;
    }

    public void setProfessionID(String professionID) {
        this.professionID = professionID;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getPartyID() {
        return partyID;
    }

    public void setPartyID(String partyID) {
        this.partyID = partyID;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartyRoleID() {
        return partyRoleID;
    }

    public void setPartyRoleID(String partyRoleID) {
        this.partyRoleID = partyRoleID;
    }

    public String getPartyRoleName() {
        return partyRoleName;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    public String toString() {
        return "UserExtraData{dataType=" + dataType
                + ", serverID='" + serverID + '\''
                + ", serverName='" + serverName + '\''
                + ", roleID='" + roleID + '\''
                + ", roleName='" + roleName + '\''
                + ", roleLevel='" + roleLevel + '\''
                + ", moneyNum='" + moneyNum + '\''
                + ", roleCTime=" + roleCTime
                + ", roleLevelIMTime=" + roleLevelIMTime
                + ", professionID='" + professionID + '\''
                + ", profession='" + profession + '\''
                + ", gender='" + gender + '\''
                + ", power='" + power + '\''
                + ", vip='" + vip + '\''
                + ", partyID='" + partyID + '\''
                + ", partyName='" + partyName + '\''
                + ", partyRoleID='" + partyRoleID + '\''
                + ", partyRoleName='" + partyRoleName + '\''
                + ", openId='" + openId + '\''
                + '}';
    }
}
