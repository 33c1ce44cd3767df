// Stand-in for HMS Game Service's AppPlayerInfo.
package com.huawei.hms.jos.games;

public class AppPlayerInfo {
    public String rank;
    public String role;
    public String area;
    public String sociaty;
    public String playerId;
}
