package net.evsavan.commons.eventbus;

/**
 * Registered as a whole object, its address is the class name of the type argument.
 */
public interface IEventFilter<E> extends IPriority<E> {
    
    /**
     * 事件过滤
     * 
     * @param event 原始事件
     * @param chain 过滤链
     */
    void filter(E event, EventFilterChain<E> chain);

}
