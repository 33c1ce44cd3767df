/*
 * A singleton that writes one info line per ad event through NGLog, under the tag AdStat.
 */
package cn.ralvidor.ejoya.plugin.stat;

import cn.ralvidor.ejoya.plugin.adevent.AdEvent;
import cn.ralvidor.ejoya.properties.NGAProperties;
import cn.ralvidor.ejoya.router.NGAPropertiesExtra;
import cn.ejoygame.library.stat.log.NGLog;

/**
 * Records ad events with the ad's type, position and impression id in the log.
 */
public class AdStat {
    private static final NGLog LOGGER = NGLog.createNGLog(AdStat.class.getName());
    private static final AdStat INSTANCE = new AdStat();

    public static AdStat get() {
        return INSTANCE;
    }

    public void statEvent(NGAProperties properties, AdEvent event) {
        // extract makes the extra on first use, and its impId stays null until set. A line can
        // therefore read, for example, AdShow VIDEO pos=p1 imp=null code=0 msg=null.
        LOGGER.i(event.type + " " + properties.getAdType() + " pos=" + properties.getPositionId()
                + " imp=" + NGAPropertiesExtra.extract(properties).getImpId()
                + " code=" + event.code + " msg=" + event.msg);
    }
}
