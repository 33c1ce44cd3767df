package cn.dallevan.base.event;

public interface IEventPublisher {
    /** Delivers the event to the subscribers; each one gets the args its parameters' types ask for. */
    void publish(int event, Object... args);
}
