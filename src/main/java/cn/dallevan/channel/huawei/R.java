package cn.dallevan.channel.huawei;

public final class R {
}
