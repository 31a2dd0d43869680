/*
 * Exercises the filter bus against a stub publisher: filters for an address run highest priority
 * first, each passes the event on through its chain, and whatever leaves the last filter is
 * published. The shared log records filter calls and publishes in order, so each test checks both
 * the order and what was dropped.
 */
package net.evsavan.commons.eventbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

import org.junit.jupiter.api.Test;

class EventBusFilterTest {

    private final List<String> log = new ArrayList<>();
    /**
     * Stands in for the next stage: a publish is logged as "published", then the address, then the
     * event.
     */
    private final IPublisher publisher = new IPublisher() {
        @Override
        public <E> void publish(String address, E event) {
            log.add("published " + address + " " + event);
        }
    };
    private final EventBusFilter bus = new EventBusFilter(publisher);

    /**
     * Filters here reach the String address through their first parameter type, except orders,
     * which names its own address; first is private and still runs.
     */
    class Annotated {
        @EventFilter(priority = 5)
        private void first(String event, EventFilterChain<String> chain) {
            log.add("first");
            chain.next(event);
        }

        @EventFilter(priority = -1)
        void last(String event, EventFilterChain<String> chain) {
            log.add("last");
            chain.next(event + "!");
        }

        @EventFilter(address = "orders")
        void orders(Object event, EventFilterChain<Object> chain) {
            log.add("orders");
            chain.next(event);
        }
    }

    @Test
    void filtersRunInPriorityOrderThenPublish() {
        bus.register(new IEventFilter<String>() {
            public int getPriority() { return 1; }
            public void filter(String event, EventFilterChain<String> chain) {
                log.add("object");
                chain.next(event);
            }
        });
        bus.register(new Annotated());
        // Registered at the String class name with the same priority 1 as the object filter above,
        // so it runs after that one, which was added first.
        bus.register(String.class.getName(), new IEventFilter<String>() {
            public int getPriority() { return 1; }
            public void filter(String event, EventFilterChain<String> chain) {
                log.add("by address");
                chain.next(event);
            }
        });

        // A post without an address goes to the event's class name, as the published line shows;
        // last appends "!", so hi becomes hi!.
        bus.post("hi");
        // The String filters never see o1; only orders runs before it is published.
        bus.post("orders", "o1");

        assertEquals(List.of("first", "object", "by address", "last", "published java.lang.String hi!",
                "orders", "published orders o1"), log);
    }

    @Test
    void filterThatDoesNotCallNextStopsUntilUnregistered() {
        IEventFilter<String> stop = new IEventFilter<String>() {
            public int getPriority() { return 0; }
            public void filter(String event, EventFilterChain<String> chain) {
                log.add("stopped " + event);
            }
        };
        // Priority -1 puts pass after stop (0): while stop is registered it ends every post, and
        // once it is gone b flows through pass to the publisher.
        bus.register(new Object() {
            @EventFilter(priority = -1)
            void pass(String event, EventFilterChain<String> chain) {
                chain.next(event);
            }
        });
        bus.register(stop);
        bus.post("a");
        bus.unregister(stop);
        bus.post("b");

        assertEquals(List.of("stopped a", "published java.lang.String b"), log);
    }

    @Test
    void secondNextFromOneMethodThrows() {
        bus.register(new Object() {
            @EventFilter
            void twice(String event, EventFilterChain<String> chain) {
                chain.next(event);
                chain.next(event);
            }
        });

        // The first next has already published a before the second one throws, so that publish
        // stays in the log.
        assertThrows(IllegalStateException.class, () -> bus.post("a"));
        assertEquals(List.of("published java.lang.String a"), log);
    }

    /**
     * Each instance adds "+", so a++ shows that both instances were kept and both ran.
     */
    static class Pass implements IEventFilter<String> {
        public int getPriority() { return 0; }
        public void filter(String event, EventFilterChain<String> chain) {
            chain.next(event + "+");
        }
    }

    @Test
    void twoInstancesOfOneFilterClassEachPass() {
        bus.register(new Pass());
        bus.register(new Pass());
        bus.post("a");
        assertEquals(List.of("published java.lang.String a++"), log);
    }

    class HandlerWithFilter implements IEventHandler<String> {
        public int getPriority() { return 0; }
        public void handle(String event) {
        }

        @EventFilter
        void stop(String event, EventFilterChain<String> chain) {
            log.add("stopped " + event);
        }
    }

    @Test
    void annotatedFiltersOfAHandlerUnregister() {
        HandlerWithFilter object = new HandlerWithFilter();
        bus.register(object);
        bus.post("a");
        bus.unregister(object);
        bus.post("b");
        // No publish of b is expected: after unregistering, no filter is left at the String
        // address, and the post reaches no publisher.
        assertEquals(List.of("stopped a"), log);
    }

    @Test
    void concurrentRegistrationsAtANewAddressAreAllKept() throws Exception {
        // Each round uses a fresh hub and address; the barrier releases all eight threads together
        // so they race to register at an address that has no list yet, and all eight registrations
        // must remain.
        for (int round = 0; round < 500; round++) {
            EventBusFilter hub = new EventBusFilter(publisher);
            String address = "address" + round;
            CyclicBarrier barrier = new CyclicBarrier(8);
            List<Thread> threads = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                threads.add(new Thread(() -> {
                    try {
                        barrier.await();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    hub.register(address, new Pass());
                }));
                threads.get(i).start();
            }
            for (Thread thread : threads) {
                thread.join();
            }
            List<IPriority<String>> registered = new ArrayList<>();
            hub.<String>getPriorityList(address).forEach(registered::add);
            assertEquals(8, registered.size());
        }
    }

    @Test
    void nullArgumentsAndMethodsOfTheWrongFormAreRejected() {
        // Nulls raise IllegalArgumentException, and a filter method must take the event and an
        // EventFilterChain as its parameters.
        assertThrows(IllegalArgumentException.class, () -> new EventBusFilter(null));
        assertThrows(IllegalArgumentException.class, () -> bus.register(null));
        assertThrows(IllegalArgumentException.class, () -> bus.register("a", null));
        assertThrows(IllegalArgumentException.class, () -> bus.post(null));
        assertThrows(IllegalArgumentException.class, () -> bus.post(null, "a"));
        assertThrows(IllegalArgumentException.class, () -> bus.register(new Object() {
            @EventFilter
            void noChain(String event) {
            }
        }));
        assertThrows(IllegalArgumentException.class, () -> bus.register(new Object() {
            @EventFilter
            void notAChain(String event, String chain) {
            }
        }));
    }
}
