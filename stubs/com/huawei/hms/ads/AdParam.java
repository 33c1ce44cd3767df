// Stand-in for Huawei Ads' AdParam (request parameters): the callers set none.
package com.huawei.hms.ads;

public class AdParam {

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
