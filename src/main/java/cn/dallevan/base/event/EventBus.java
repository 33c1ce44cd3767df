package cn.dallevan.base.event;

import cn.dallevan.base.log.LogHelper;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bus of the base SDK. publish calls, on the calling thread, every @Subscribe method of the
 * event in each attached receiver; each parameter takes the first unused arg of its type (null if
 * none). A throwing subscriber is logged and the others still run.
 */
public final class EventBus implements IEventPublisher {
    private static final EventBus BUS = new EventBus();
    private final List<BaseReceiver> mReceivers = new CopyOnWriteArrayList<>();

    public static EventBus get() {
        return BUS;
    }

    void attach(BaseReceiver receiver) {
        mReceivers.add(receiver);
    }

    void detach(BaseReceiver receiver) {
        mReceivers.remove(receiver);
    }

    @Override
    public void publish(int event, Object... args) {
        LogHelper.d("EventBus", "publish " + event);
        for (BaseReceiver receiver : mReceivers) {
            for (Class<?> c = receiver.getClass(); c != BaseReceiver.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Subscribe s = m.getAnnotation(Subscribe.class);
                    if (s != null && s.event() == event) {
                        invoke(receiver, m, args);
                    }
                }
            }
        }
    }

    private static void invoke(BaseReceiver receiver, Method m, Object[] args) {
        Class<?>[] types = m.getParameterTypes();
        Object[] values = new Object[types.length];
        boolean[] used = new boolean[args.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
            for (int j = 0; j < args.length; j++) {
                if (!used[j] && type.isInstance(args[j])) {
                    values[i] = args[j];
                    used[j] = true;
                    break;
                }
            }
        }
        try {
            m.setAccessible(true);
            m.invoke(receiver, values);
        } catch (Exception e) {
            LogHelper.ex(e);
        }
    }
}
