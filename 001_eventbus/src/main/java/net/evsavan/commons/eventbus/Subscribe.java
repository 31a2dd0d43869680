package net.evsavan.commons.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 处理事件声明
 * 
 * eg:
 * 
 * <pre>
 * <code>@Subscribe
 * public void subscribe(MyEvent event) {
 *     // Little Things ......
 * }
 * </code>
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Subscribe {
    
    /** 处理器地址 */
    String address() default "";
    
    /** 处理器优先级 */
    int priority() default 0;
    
}
