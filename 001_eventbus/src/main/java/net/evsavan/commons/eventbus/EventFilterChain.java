package net.evsavan.commons.eventbus;

/**
 * 事件过滤链
 *
 * 过滤器如果不显式调用下面的next方法，那么事件就不会被送达处理。
 * 
 * <pre>
 * <code>@EventFilter
 * public void filter(Object event, EventFilterChain<Object> chain) {
 *     // 不执行就相当于终止传递
 *     // chain.next(event);
 * }
 * </code>
 * </pre>
 */
public interface EventFilterChain<E> {
  
    /** 继续传递 */
    void next(E event);
}
