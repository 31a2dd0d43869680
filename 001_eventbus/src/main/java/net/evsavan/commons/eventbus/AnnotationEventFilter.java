package net.evsavan.commons.eventbus;

import java.lang.reflect.Method;

/**
 * An {@link EventFilter} method as a filter: called with the event and the chain.
 */
class AnnotationEventFilter extends AnnotationPriority implements IEventFilter<Object> {
    
    AnnotationEventFilter(Object object, Method method) {
        super(object, method, method.getAnnotation(EventFilter.class).address(),
                method.getAnnotation(EventFilter.class).priority());
    }
    
    @Override
    public void filter(Object event, EventFilterChain<Object> chain) {
        invoke(event, chain);
    }
}
