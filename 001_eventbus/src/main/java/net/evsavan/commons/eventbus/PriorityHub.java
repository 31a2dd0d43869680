/*
 * Keeps a list of priority objects per address and hands each post to the subclass's doPost.
 * register(Object) takes an instance of priorityClass as is, at the address from its generic type
 * argument. For any other object it asks the subclass for wrappers around annotated methods and
 * remembers them in annotationsMap, so unregister(Object) can remove the same wrappers. post
 * without an address uses the event's class name, which matches what getAddress derives. A post to
 * an address with no entries is turned into a DeadEvent.
 */
package net.evsavan.commons.eventbus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.squareup.otto.DeadEvent;

abstract class PriorityHub {
    
    private final Class<?> priorityClass;
    private final Map<String, PriorityList<?>> prioritysMap;
    /**
     * Keyed by the registered object; only objects registered through annotated methods are stored
     * here.
     */
    private final Map<Object, Set<AnnotationPriority>> annotationsMap;

    protected PriorityHub(Class<?> priorityClass) {
        this.priorityClass = priorityClass;
        prioritysMap = new ConcurrentHashMap<String, PriorityList<?>>();
        annotationsMap = new ConcurrentHashMap<Object, Set<AnnotationPriority>>();
    }

    /**
     * 注册优先级对象，或者对象中所有带注解的方法
     */
    public void register(Object object) {
        verifyNotNull(object, "object");
        // Only annotation-based registrations are recorded here; a direct priority registered
        // twice is instead rejected by the contains check in register(address, priority).
        if (annotationsMap.containsKey(object)) {
            throw new IllegalArgumentException("This object is be registered.");
        }
        
        if(priorityClass.isInstance(object)) {
            IPriority<?> priority = (IPriority<?>)object;
            String address = getAddress(priority, priorityClass);
            register(address, priority);
        } else {
            Set<AnnotationPriority> prioritys = getAnnotationPrioritys(object);
            if (!prioritys.isEmpty()) {
                // The wrapper set is kept so unregister(Object) removes exactly these instances
                // rather than scanning again.
                annotationsMap.put(object, prioritys);
                for (AnnotationPriority priority : prioritys) {
                    register(priority.getAddress(), priority);
                }
            }
        }
    }

    /**
     * Synchronized so creating a list, checking for duplicates and adding cannot interleave with
     * unregister; post reads the concurrent map without locking.
     */
    protected synchronized <E> void register(String address, IPriority<E> priority) {
        PriorityList<E> prioritys = getPriorityList(address);
        if (prioritys == null) {
            prioritys = new PriorityList<E>();
            prioritysMap.put(address, prioritys);
        } else if (prioritys.contains(priority)) {
            throw new IllegalArgumentException("Be registered.");
        }
        prioritys.add(priority);
    }
    
    public void unregister(Object object) {
        verifyNotNull(object, "object");
        if (priorityClass.isInstance(object)) {
            IPriority<?> priority = (IPriority<?>)object;
            String address = getAddress(priority, priorityClass);
            unregister(address, priority);
        } else {
            Set<AnnotationPriority> prioritys = annotationsMap.get(object);
            if (prioritys != null) {
                for (AnnotationPriority priority : prioritys) {
                    unregister(priority.getAddress(), priority);
                }
                annotationsMap.remove(object);
            }
        }
    }

    protected synchronized <E> void unregister(String address, IPriority<E> priority) {
        PriorityList<E> prioritys = getPriorityList(address);
        if (prioritys == null) {
            throw new IllegalArgumentException("Not registered.");
        }
        prioritys.remove(priority);
        // Dropping empty lists makes later posts to this address take the DeadEvent path.
        if (prioritys.isEmpty()) {
            prioritysMap.remove(address);
        }
    }

    public <E> void post(E event) {
        verifyNotNull(event, "event");
        // For example, posting a MyEvent goes to address "pkg.MyEvent", where a filter declared as
        // IEventFilter<MyEvent> was registered.
        post(event.getClass().getName(), event);
    }
    
    public <E> void post(String address, E event) {
        verifyNotNull(address, "address");
        verifyNotNull(event, "event");
        
        PriorityList<E> prioritys = getPriorityList(address);
        if (prioritys == null || prioritys.isEmpty()) {
            // DeadEvent is posted to its own class-name address; if nothing listens there, this
            // check stops it from wrapping itself again endlessly.
            if (!(event instanceof DeadEvent)) {
                post(new DeadEvent(this, event));
            }
        } else {
            doPost(address, event, prioritys);
        }
    }
    
    protected <E> PriorityList<E> getPriorityList(String address) {
        // Unchecked cast: the element type is not verified against E.
        return (PriorityList<E>) prioritysMap.get(address);
    }
    
    protected abstract Set<AnnotationPriority> getAnnotationPrioritys(Object object);
    
    protected abstract <E> void doPost(String address, E event, PriorityList<E> prioritys);
    
    // 获取对象注册的地址
    static String getAddress(IPriority<?> priority, Class<?> classType) {
        // For example, class F implements IEventFilter<MyEvent> yields "pkg.MyEvent", and
        // IEventFilter<List<String>> yields "java.util.List".
        Class<?> clazz = priority.getClass();
        do {
            try {
                // Only interfaces each class declares directly are checked; interfaces inherited
                // through another interface are not found.
                Type[] types = clazz.getGenericInterfaces();
                for (Type type : types) {
                    if (type instanceof ParameterizedType) {
                        ParameterizedType ptype = (ParameterizedType) type;
                        if (classType.equals(ptype.getRawType())) {
                            Class<?> eventClass;
                            Type eventType = ptype.getActualTypeArguments()[0];
                            if (eventType instanceof ParameterizedType) {
                                eventClass = (Class<?>) ((ParameterizedType)eventType).getRawType();
                            } else {
                                // A type variable argument fails this cast; the exception is
                                // swallowed and the search moves on to the superclass.
                                eventClass = (Class<?>) eventType;
                            }
                            return eventClass.getName();
                        }
                    }
                }
            } catch (Exception e) {
            }
            clazz = clazz.getSuperclass();
        } while (clazz != null);
        // A raw or unmatched implementation falls back to "java.lang.Object".
        return Object.class.getName();
    }
    
    /**
     * Reports null arguments as IllegalArgumentException, naming the parameter.
     */
    static void verifyNotNull(Object obj, String paramName) {
        if (obj == null) {
            throw new IllegalArgumentException("The " + paramName + " must be not null.");
        }
    }
}
