/*
 * Contract for an event handler with a priority, receiving one event.
 */
package net.evsavan.commons.eventbus;

public interface IEventHandler<E> extends IPriority<E> {
    
    void handle(E event);

}
