// Stand-in for Huawei Ads' Reward (what a watched reward ad grants): the callers read nothing of it.
package com.huawei.hms.ads.reward;

public class Reward {
}
