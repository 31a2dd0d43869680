/*
 * Checks that handlers of an address run highest priority first, that an event with no handler
 * comes back wrapped in a DeadEvent, that a filter bus can sit in front of this bus, and how
 * exceptions and registrations made during a post behave.
 */
package net.evsavan.commons.eventbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.squareup.otto.DeadEvent;

class EventBusTest {

    private final List<String> log = new ArrayList<>();
    private final EventBus bus = new EventBus();

    class Handlers {
        @Subscribe(priority = 2)
        private void high(String event) {
            log.add("high " + event);
        }

        @Subscribe(address = "orders")
        void orders(Object event) {
            log.add("orders " + event);
        }

        /**
         * Receives posts that found no handler; dead.event is the original event.
         */
        @Subscribe
        void dead(DeadEvent dead) {
            log.add("dead " + dead.event);
        }
    }

    @Test
    void handlersGetEventsInPriorityOrderUntilUnregistered() {
        Handlers handlers = new Handlers();
        IEventHandler<String> object = new IEventHandler<String>() {
            public int getPriority() { return 1; }
            public void handle(String event) {
                log.add("object " + event);
            }
        };
        bus.register(object);
        bus.register(handlers);
        // Same priority 1 as object but registered later, so it runs after object.
        bus.register(new Object() {
            @Subscribe(priority = 1)
            void sameAsObject(String event) {
                log.add("registered later " + event);
            }
        });

        bus.post("a");
        bus.post("orders", "o1");
        bus.unregister(object);
        bus.post("b");
        // No handler takes Integer, so 42 reaches dead as a DeadEvent.
        bus.post(42);
        bus.unregister(handlers);
        // With handlers unregistered, neither orders nor dead remains, so o2 leaves no line in the
        // log.
        bus.post("orders", "o2");

        assertEquals(List.of("high a", "object a", "registered later a", "orders o1", "high b",
                "registered later b", "dead 42"), log);
    }

    @Test
    void filtersInFrontOfHandlers() {
        // The filter bus publishes into bus; onlyShort lets through only events under three
        // characters, so ok (2) reaches high and too long (8) does not.
        EventBusFilter filters = new EventBusFilter(bus);
        bus.register(new Handlers());
        filters.register(new Object() {
            @EventFilter
            void onlyShort(String event, EventFilterChain<String> chain) {
                if (event.length() < 3) {
                    chain.next(event);
                }
            }
        });

        filters.post("ok");
        filters.post("too long");

        assertEquals(List.of("high ok"), log);
    }

    @Test
    void handlerExceptionReachesThePosterAsItself() {
        class Failure extends Exception {
        }
        bus.register(new Object() {
            @Subscribe
            void fail(String event) throws Failure {
                throw new Failure();
            }
        });

        // invoke rethrows the method's own checked exception rather than an
        // InvocationTargetException.
        assertThrows(Failure.class, () -> bus.post("a"));
    }

    @Test
    void handlerMayRegisterAnotherWhilePosting() {
        IEventHandler<String> late = new IEventHandler<String>() {
            public int getPriority() { return -1; }
            public void handle(String event) {
                log.add("late " + event);
            }
        };
        bus.register(new Object() {
            @Subscribe
            void registerLate(String event) {
                if (event.equals("a")) {
                    bus.register(late);
                }
            }
        });

        // The handler added while a is being posted does not see a, because the post iterates the
        // list as it was when it began; it does see b, and since only a triggers registration,
        // late is added once.
        bus.post("a");
        bus.post("b");

        assertEquals(List.of("late b"), log);
    }

    @Test
    void subscribeMethodsOfTheWrongFormAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> bus.register(new Object() {
            @Subscribe
            void twoParameters(String event, String other) {
            }
        }));
    }
}
