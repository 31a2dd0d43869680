package net.evsavan.commons.eventbus;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The priorities of one address, higher priority first; equal priorities keep the order in which
 * they were added. Iterating is safe while other threads add or remove.
 */
class PriorityList<E> implements Iterable<IPriority<E>> {
    
    private final List<IPriority<E>> prioritys = new CopyOnWriteArrayList<IPriority<E>>();
    
    synchronized void add(IPriority<E> priority) {
        int index = 0;
        while (index < prioritys.size() && prioritys.get(index).getPriority() >= priority.getPriority()) {
            index++;
        }
        prioritys.add(index, priority);
    }
    
    synchronized void remove(IPriority<E> priority) {
        prioritys.remove(priority);
    }
    
    boolean contains(IPriority<E> priority) {
        return prioritys.contains(priority);
    }
    
    boolean isEmpty() {
        return prioritys.isEmpty();
    }
    
    @Override
    public Iterator<IPriority<E>> iterator() {
        return prioritys.iterator();
    }
}
