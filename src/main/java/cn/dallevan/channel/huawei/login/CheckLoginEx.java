package cn.dallevan.channel.huawei.login;

/**
 * The Huawei login result handed to the game as JSON under objCheckLoginEx.
 */
public class CheckLoginEx {
    public String mPlayerId;
    public String mOpenId;
    public String mAccessToken;
    public String mGameAuthSign;
    public String mPlayerLevel;
    public String mTs;
    public RealNameInfo realNameInfo;

    /** adult: 1 adult, 2 minor; realNameStatus: 1 real-named, 2 not. */
    public static class RealNameInfo {
        public static final RealNameInfo ADULT_REALNAME_INFO = new RealNameInfo(1, 1);
        public int adult;
        public int realNameStatus;

        public RealNameInfo() {
        }

        RealNameInfo(int adult, int realNameStatus) {
            this.adult = adult;
            this.realNameStatus = realNameStatus;
        }
    }
}
