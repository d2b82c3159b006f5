// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: a listener list with an invoker.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Listeners are called in registration order. The host fires an event through
 * {@link #invoker()}, which calls every listener registered so far.
 */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final Function<List<T>, T> invokerFactory;

    /**
     * @param invokerFactory builds a listener that calls each listener of the given list in turn
     */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
    }

    public void register(T listener) {
        // A null listener is accepted in this stub; Fabric throws on one.
        listeners.add(listener);
    }

    /**
     * Host: the listener that fires the event.
     */
    public T invoker() {
        return invokerFactory.apply(List.copyOf(listeners));
    }

    /**
     * Host: how many listeners are registered.
     */
    public int listenerCount() {
        return listeners.size();
    }
}
