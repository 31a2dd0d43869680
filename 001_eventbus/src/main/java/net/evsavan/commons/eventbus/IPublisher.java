/*
 * Publishes an event under an address; EventBusFilter calls it after filtering.
 */
package net.evsavan.commons.eventbus;

public interface IPublisher {
    
    /**
     * 发布事件
     */
    <E> void publish(String address, E event);

}
