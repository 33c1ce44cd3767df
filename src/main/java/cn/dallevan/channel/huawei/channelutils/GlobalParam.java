/*
 * Holds client-side constants: the payment screen orientation flags (1 portrait, 2 landscape, per
 * their comments), an endpoint string, and the request key names grouped in PayParams.
 */
package cn.dallevan.channel.huawei.channelutils;

/**
 *
 * 全局常量类，与客户端相关的
 *
 */
public class GlobalParam {
    public static final int PAY_ORI = 0x01; //竖屏
    public static final int PAY_ORI_LAND = 0x02; //横屏
    public static final String GET_BUOY_PRIVATE_KEY = "https://ip:port/HuaweiServerDemo/getBuoyPrivate";
    /**
     * Interface constants are implicitly public static final, so these key names are read without
     * an instance.
     */
    public interface PayParams {
        String AMOUNT = "amount";
        String PRODUCT_DESC = "productDesc";
        String PRODUCT_NAME = "productName";
        String REQUEST_ID = "requestId";
        String SDK_CHANNEL = "sdkChannel";
        String SERVICE_CATALOG = "serviceCatalog";
        String SHOW_LOG = "showLog";
        String URL_VER = "urlver";
        String MERCHANT_ID = "merchantId";
        String MERCHANT_NAME = "merchantName";
        String APPLICATION_ID = "applicationID";
        String NOTIFY_URL = "url";
        String SIGN = "sign";
        String SCREENT_ORIENT = "screentOrient";
    }
}
