package net.evsavan.commons.eventbus;

import java.lang.reflect.Method;

/**
 * A {@link Subscribe} method as a handler: called with the event.
 */
class AnnotationEventHandler extends AnnotationPriority implements IEventHandler<Object> {
    
    AnnotationEventHandler(Object object, Method method) {
        super(object, method, method.getAnnotation(Subscribe.class).address(),
                method.getAnnotation(Subscribe.class).priority());
    }
    
    @Override
    public void handle(Object event) {
        invoke(event);
    }
}
