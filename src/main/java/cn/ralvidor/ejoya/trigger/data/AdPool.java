/*
 * Process-wide store of ready ad controllers, queued first in, first out for each position id.
 * Entries are removed when they are taken or shown, so each queued entry is handed out once.
 */
package cn.ralvidor.ejoya.trigger.data;

import cn.ralvidor.ejoya.properties.NGAdController;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class AdPool {
    private Map<String, Queue<NGAdController>> mPosId2AdControllerMap = new ConcurrentHashMap<>();
    
    /**
     * Lazy singleton built with a holder class: the instance is created on the first call, and
     * class loading guarantees there is only one.
     */
    public static AdPool getInstance() {
        return InstanceHolder.INSTANCE;
    }
    
    private static class InstanceHolder {
        private static final AdPool INSTANCE = new AdPool();
    }
    
    /**
     * posId must not be null, because ConcurrentHashMap rejects null keys. A missing queue is
     * created on the first put.
     */
    public void put(String posId, NGAdController ad) {
        Queue<NGAdController> adControllers = mPosId2AdControllerMap.get(posId);
        if (adControllers == null) {
            adControllers = new LinkedList<>();
        }
        adControllers.add(ad);
        mPosId2AdControllerMap.put(posId, adControllers);
    }
    
    public NGAdController getAdController(String posId) {
        Queue<NGAdController> adControllers = mPosId2AdControllerMap.get(posId);
        if (adControllers == null || adControllers.isEmpty()) {
            return null;
        }
        return adControllers.poll();
    }
    
    public void showAd(String posId) {
        Queue<NGAdController> adControllers = mPosId2AdControllerMap.get(posId);
        if (adControllers == null || adControllers.isEmpty()) {
            return;
        }
        NGAdController adController = adControllers.poll();
        // The controller is dequeued before it is shown, so a failed show does not leave it in the
        // pool.
        adController.showAd(null);
    }
    
    public boolean isReady(String posId) {
        Queue<NGAdController> adControllers = mPosId2AdControllerMap.get(posId);
        if (adControllers == null || adControllers.isEmpty()) {
            return false;
        }
        return true;
    }
}
