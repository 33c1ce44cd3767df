/*
 * Holds one purchase's order number, amount, product identity and text, and payment callback URL
 * and parameter as a plain bean whose setters chain.
 */
package cn.dallevan.channel.huawei.bean;

/**
 * 商品类。
 */
public class Product {
    /**
     * 订单号
     */
    private String orderID;
    /**
     * 商品金额
     */
    private float amount;
    /**
     * 回调地址
     */
    private String callbackURL;
    /**
     * 回调参数
     */
    private String callbackParam;
    /**
     * 商品名称
     */
    private String productName;
    /**
     * 商品的唯一标识
     */
    private String productID;
    /**
     * 商品的说明
     */
    private String productDescribe;

    public String getOrderID() {
        return orderID;
    }

    /**
     * Each setter stores the value unchanged, with no check for null or empty, and returns this.
     * An order can therefore be built in one expression, such as new
     * Product().setOrderID(id).setAmount(6.0f).
     */
    public Product setOrderID(String orderID) {
        this.orderID = orderID;
        return this;
    }

    public float getAmount() {
        return amount;
    }

    /**
     * The amount is stored as given, with no range or sign check.
     */
    public Product setAmount(float amount) {
        this.amount = amount;
        return this;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public Product setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
        return this;
    }

    public String getCallbackParam() {
        return callbackParam;
    }

    public Product setCallbackParam(String callbackParam) {
        this.callbackParam = callbackParam;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public Product setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getProductID() {
        return productID;
    }

    public Product setProductID(String productID) {
        this.productID = productID;
        return this;
    }

    public String getProductDescribe() {
        return productDescribe;
    }

    public Product setProductDescribe(String productDescribe) {
        this.productDescribe = productDescribe;
        return this;
    }

    @Override
    public String toString() {
        // Prints each field on its own line after a Chinese label. callbackParam is left out, and
        // unset fields print as null.
        return "订单号:" + orderID
                + "\n商品名称:" + productName
                + "\n商品金额:" + amount
                + "\n商品唯一标识:" + productID
                + "\n商品描述:" + productDescribe
                + "\ncallbackURL:" + callbackURL;
    }
}
