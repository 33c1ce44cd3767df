package cn.ralvidor.ejoya.router;

import cn.ralvidor.ejoya.properties.NGAProperties;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The platform side of one request: the media id (the app id), the slot id (the position id) and
 * the impression id of the last loaded ad.
 */
public class NGAPropertiesExtra {
    private static final Map<NGAProperties, NGAPropertiesExtra> EXTRAS =
            Collections.synchronizedMap(new WeakHashMap<NGAProperties, NGAPropertiesExtra>());

    public enum AdType {
        BANNER(1),
        INSERT(2),
        WELCOME(3),
        VIDEO(4);

        private final int mValue;

        AdType(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }
    }

    private final String mMediaId;
    private final String mSlotId;
    private volatile String mImpId;

    private NGAPropertiesExtra(String mediaId, String slotId) {
        mMediaId = mediaId;
        mSlotId = slotId;
    }

    /**
     * The same extra for the same properties, made on the first call.
     */
    public static NGAPropertiesExtra extract(NGAProperties properties) {
        return EXTRAS.computeIfAbsent(properties,
                p -> new NGAPropertiesExtra(p.getAppId(), p.getPositionId()));
    }

    public String getMediaId() {
        return mMediaId;
    }

    public String getSlotId() {
        return mSlotId;
    }

    public String getImpId() {
        return mImpId;
    }

    public void setImpId(String impId) {
        mImpId = impId;
    }
}
