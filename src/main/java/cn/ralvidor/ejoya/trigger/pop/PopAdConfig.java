package cn.ralvidor.ejoya.trigger.pop;

import android.view.Gravity;
import android.view.ViewGroup;

import cn.ralvidor.ejoya.trigger.base.TriggerAdConfig;

/**
 * Config of a pop ad, with the size and place of its container.
 */
public class PopAdConfig extends TriggerAdConfig {
    public ViewConfig viewConfig = new ViewConfig();

    public static class ViewConfig {
        public int width = ViewGroup.LayoutParams.MATCH_PARENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int gravity = Gravity.BOTTOM;
    }
}
