package net.evsavan.commons.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The priority of one annotated method of a registered object. An empty address stands for the
 * class name of the method's first parameter, the event type.
 */
abstract class AnnotationPriority implements IPriority<Object> {
    
    private final Object object;
    private final Method method;
    private final String address;
    private final int priority;
    
    AnnotationPriority(Object object, Method method, String address, int priority) {
        this.object = object;
        this.method = method;
        this.address = address.isEmpty() ? method.getParameterTypes()[0].getName() : address;
        this.priority = priority;
        method.setAccessible(true);
    }
    
    String getAddress() {
        return address;
    }
    
    @Override
    public int getPriority() {
        return priority;
    }
    
    /**
     * An exception thrown inside the method reaches the caller as itself.
     */
    protected void invoke(Object... args) {
        try {
            method.invoke(object, args);
        } catch (InvocationTargetException e) {
            throw AnnotationPriority.<RuntimeException>rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
