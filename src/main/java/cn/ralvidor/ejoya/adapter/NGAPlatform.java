package cn.ralvidor.ejoya.adapter;

/**
 * Ad platforms the router can use.
 */
public enum NGAPlatform {
    AD_HUAWEI(1);

    private final int mId;

    NGAPlatform(int id) {
        mId = id;
    }

    public int id() {
        return mId;
    }
}
