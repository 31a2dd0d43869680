package net.evsavan.commons.eventbus;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 事件处理总线
 * 
 * Calls every handler of an address in priority order. As an {@link IPublisher} it posts what it
 * is given, so that {@code new EventBusFilter(eventBus)} puts filters in front of its handlers.
 */
public class EventBus extends PriorityHub implements IPublisher {
    
    public EventBus() {
        super(IEventHandler.class);
    }
    
    @Override
    public <E> void publish(String address, E event) {
        post(address, event);
    }
    
    @Override
    protected Set<AnnotationPriority> getAnnotationPrioritys(Object object) {
        Set<AnnotationPriority> handlers = new LinkedHashSet<AnnotationPriority>();
        for (Method method : object.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                // A handler method takes the event as its only parameter.
                if (method.getParameterTypes().length != 1) {
                    throw new IllegalArgumentException("The method is invalid. method=" + method);
                }
                handlers.add(new AnnotationEventHandler(object, method));
            }
        }
        return handlers;
    }
    
    @Override
    protected <E> void doPost(String address, E event, PriorityList<E> prioritys) {
        for (IPriority<E> priority : prioritys) {
            ((IEventHandler<E>) priority).handle(event);
        }
    }
}
