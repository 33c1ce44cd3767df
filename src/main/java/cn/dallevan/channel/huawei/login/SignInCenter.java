/*
 * A process-wide holder of the signed-in Huawei state, reached through get(). Each field stays
 * null until its setter runs, and the next call overwrites it. The account, the game player id and
 * the transaction id are set separately, so one can be present while another is still null.
 */
package cn.dallevan.channel.huawei.login;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/**
 * The signed-in Huawei account, its game player id and the transaction id of the game begin.
 */
public class SignInCenter {
    private static final SignInCenter INSTANCE = new SignInCenter();
    private AuthHuaweiId mAuthHuaweiId;
    private String mPlayerId;
    /**
     * Set by setTransactionId and read back unchanged; null until the first set.
     */
    private String mTransactionId;

    public static SignInCenter get() {
        return INSTANCE;
    }

    public void updateAuthHuaweiId(AuthHuaweiId authHuaweiId) {
        mAuthHuaweiId = authHuaweiId;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public void setPlayerId(String playerId) {
        mPlayerId = playerId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }
}
