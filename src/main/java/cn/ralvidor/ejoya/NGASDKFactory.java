package cn.ralvidor.ejoya;

import cn.ralvidor.ejoya.router.swtich.NGASwitcher;

public final class NGASDKFactory {
    private static NGASDK sNGASDK;

    private NGASDKFactory() {
    }

    /**
     * The router, created with its plugins on the first call.
     */
    public static synchronized NGASDK getNGASDK() {
        if (sNGASDK == null) {
            sNGASDK = new NGASwitcher();
        }
        return sNGASDK;
    }
}
