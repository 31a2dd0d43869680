package net.evsavan.commons.eventbus;

/**
 * 权重查询
 */
interface IPriority<E> {

    /**
     * 获取事件优先权
     */
    int getPriority();
    
}
