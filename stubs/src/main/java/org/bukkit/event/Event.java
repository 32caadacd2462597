/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.event;

/** Base of every event; the cancel flag serves the events that are Cancellable. */
public abstract class Event {
    private boolean cancelled;

    public String getEventName() { return getClass().getSimpleName(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
