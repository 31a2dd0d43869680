package net.evsavan.commons.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 事件过滤器声明
 * 
 * 方法有且只有2个参数，并且第一个参数是事件类型，第二个是{@link EventFilterChain}
 * 
 * eg:
 * 
 * <pre>
 * <code>@EventFilter
 * public void filter(Object event, EventFilterChain<Object> chain) {
 *     // Little Things ......
 *     chain.next(event);
 * }
 * </code>
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface EventFilter {
    
    /** 过滤地址 */
    String address() default "";
    
    /** 过滤优先级 */
    int priority() default 0;
    
}
