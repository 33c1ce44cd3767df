package cn.dallevan.base.event;

/**
 * Attached to the event bus when made; its @Subscribe(event = N) methods hear event N until detach().
 */
public class BaseReceiver {
    public BaseReceiver() {
        EventBus.get().attach(this);
    }

    public void detach() {
        EventBus.get().detach(this);
    }
}
