// Stand-in for the host's event object: keeps registered listeners in order and exposes an
// invoker that calls them (built by EventFactory from the current listener array).
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
