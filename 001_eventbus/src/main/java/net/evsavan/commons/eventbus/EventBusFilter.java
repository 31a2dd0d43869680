/*
 * Runs each posted event through the filters registered at its address before handing it to an
 * IPublisher. Filters are either IEventFilter objects or @EventFilter methods found by reflection.
 * For every post, doPost builds a fresh chain whose iterator walks the address's PriorityList.
 * Each filter's call to next either runs the following filter nested inside the current call or,
 * once the list is exhausted, publishes the event at the same address. A filter that never calls
 * next stops delivery.
 */
package net.evsavan.commons.eventbus;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 事件过滤总线
 */
public class EventBusFilter extends PriorityHub {
    
    /**
     * Receives only the events that got through every filter of an address.
     */
    private final IPublisher publisher;
    
    public EventBusFilter(IPublisher publisher) {
        // Passing IEventFilter.class makes the hub register direct IEventFilter instances as they
        // are, at the address derived from their type argument.
        super(IEventFilter.class);
        verifyNotNull(publisher, "publisher");
        this.publisher = publisher;
    }
    
    /**
     * 注册事件过滤器
     * 
     * @param address 过滤地址，不能为null
     */
    public <T> void register(String address, IEventFilter<T> filter) {
        verifyNotNull(address, "address");
        verifyNotNull(filter, "filter");
        super.register(address, filter);
    }
    
    public <T> void unregister(String address, IEventFilter<T> filter) {
        verifyNotNull(address, "address");
        verifyNotNull(filter, "filter");
        super.unregister(address, filter);
    }
    
    @Override
    protected Set<AnnotationPriority> getAnnotationPrioritys(Object object) {
        Set<AnnotationPriority> filters = new LinkedHashSet<AnnotationPriority>();
        Class<?> clazz = object.getClass();
        // Only methods declared by the runtime class itself are scanned, so annotated methods
        // inherited from a superclass are ignored.
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(EventFilter.class)) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                // The first parameter is not checked; any method with the wrong shape aborts the
                // whole scan with an exception before anything is returned.
                if (parameterTypes.length != 2) {
                    throw new IllegalArgumentException("The method is invalid. method=" + method);
                }
                Class<?> chainParamType = parameterTypes[1];
                if (!EventFilterChain.class.isAssignableFrom(chainParamType)) {
                    throw new IllegalArgumentException("The method is invalid. method=" + method);
                }
                AnnotationEventFilter filter = new AnnotationEventFilter(object, method);
                filters.add(filter);
            }
        }
        return filters;
    }
    
    @Override
    protected <E> void doPost(String address, E event, PriorityList<E> prioritys) {
        // A new chain per post keeps the iterator position and the set of callers private to that
        // one event.
        EventFilterChain<E> chain = new EventFilterChainImpl<E>(publisher, address, prioritys);
        chain.next(event);
    }
    
    /**
     * Compared against stack frame class names to find where the chain's own frames end.
     */
    private static final String CHAIN_IMPL_CLASS_NAME = EventFilterChainImpl.class.getName();
    
    private static class EventFilterChainImpl<E> implements EventFilterChain<E> {
        
        private final IPublisher publisher;
        private final String address;
        private final Iterator<IPriority<E>> iterator;
        private final Set<List<Object>> callerNames;
        private IPriority<E> current;
        
        EventFilterChainImpl(IPublisher publisher, String address,
                PriorityList<E> prioritys) {
            this.publisher = publisher;
            this.address = address;
            iterator = prioritys.iterator();
            callerNames = new HashSet<List<Object>>();
        }
        
        @Override
        public void next(E event) {
            // Each calling class.method may advance a chain only once during the turn of one filter.
            // A second next from the same method throws IllegalStateException. The turn is part of
            // the check, so two instances of one filter class, or filters sharing a helper, each
            // get their own.
            List<Object> caller = Arrays.asList(getCallerName(), current);
            if (callerNames.contains(caller)) {
                throw new IllegalStateException();
            }
            callerNames.add(caller);
            
            if (iterator.hasNext()) {
                // The cast relies on every entry at this address being an IEventFilter; any other
                // entry fails with ClassCastException.
                IEventFilter<E> filter = (IEventFilter<E>)iterator.next();
                // current is restored after the nested filter returns, so later next calls from an
                // outer filter are keyed to that outer filter's turn again.
                IPriority<E> previous = current;
                current = filter;
                try {
                    filter.filter(event, this);
                } finally {
                    current = previous;
                }
            } else {
                // Reached when no filters remain; with an empty list the event would be published
                // at once.
                publisher.publish(address, event);
            }
        }
        
        // 获取调用next的方法名称
        private String getCallerName() {
            // For example, frames [Thread.getStackTrace, EventFilterChainImpl.getCallerName,
            // EventFilterChainImpl.next, MyFilter.filter] skip to the first chain frame, pass over
            // all chain frames, and yield "MyFilter.filter"; null if no outside frame follows.
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int i = 0;
            for (; i < stack.length; i++) {
                StackTraceElement frame = stack[i];
                String className = frame.getClassName();
                if (className.equals(CHAIN_IMPL_CLASS_NAME)) {
                    break;
                }
            }

            for (; i < stack.length; i++) {
                StackTraceElement frame = stack[i];
                String className = frame.getClassName();
                if (!className.equals(CHAIN_IMPL_CLASS_NAME)) {
                    return String.format("%s.%s", className, frame.getMethodName());
                }
            }
            
            return null;
        }
    }

}
