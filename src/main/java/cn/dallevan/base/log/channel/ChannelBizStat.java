package cn.dallevan.base.log.channel;

/**
 * The channel's business steps whose success or failure LogHelper records.
 */
public enum ChannelBizStat {
    LOCAL_LOGIN, REMOTE_LOGIN, LOCAL_PAY, REMOTE_PAY
}
