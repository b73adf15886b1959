/*
 * Exercises the component container zzd through its methods and fields, using small graphs of
 * components over standard Java types. The tests check lazy creation and the restricted view
 * handed to a factory, then the dependency order in the container's a field and the refusals
 * raised while building, then the event bus in its b field. Every container here uses a
 * same-thread executor, so anything it runs on the default executor happens at once on the test's
 * thread.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class ComponentsTest {

    /**
     * Runs each task immediately on the calling thread. The event test checks that this exact
     * instance is recorded as the bus's default executor.
     */
    private final Executor defaultExecutor = Runnable::run;

    /**
     * The component publishes no events, so its restricted view never admits Publisher.
     */
    private static <T> Component<T> component(Class<T> type, ComponentFactory<T> factory,
                                              Dependency... dependencies) {
        return new Component<>(Collections.singleton(type),
                new HashSet<>(Arrays.asList(dependencies)), factory, Collections.emptySet());
    }

    /**
     * Construction already sorts and checks the graph, which is why the refusal assertions below
     * wrap this call.
     */
    private zzd container(Component<?>... components) {
        return new zzd(defaultExecutor, Collections.emptyList(), components);
    }

    private static Dependency direct(Class<?> type) {
        // Shorthand for the dependency form whose edges take part in sorting and cycle detection,
        // which the cycle case below relies on.
        return new Dependency(type, 1, true);
    }

    /** Registrar and extra components, one lazy instance each, given only its declared dependencies. */
    @Test
    public void providesOneLazyInstanceFromDeclaredDependencies() {
        // Records each ComponentContainer the factory receives, both to count factory calls and to
        // probe that view afterwards.
        List<ComponentContainer> seen = new ArrayList<>();
        Component<StringBuilder> builder = component(StringBuilder.class, c -> {
            seen.add(c);
            return new StringBuilder(c.a(String.class));
        }, direct(String.class), new Dependency(Long.class, 1, false));
        // StringBuilder comes in through a registrar lambda. String and CharSequence share one
        // component registered with an existing value, and Long is given the same way.
        zzd container = new zzd(defaultExecutor, Collections.singletonList(() -> Collections.singletonList(builder)),
                Component.a("x", String.class, CharSequence.class), Component.a(2L, Long.class));

        // Building the container does not run the factory.
        assertTrue(seen.isEmpty());
        Object made = container.a(StringBuilder.class);
        assertEquals("x", made.toString());
        // Provider lookup and direct lookup return the same object, and the factory ran once, so
        // the instance is shared.
        assertSame(made, container.b(StringBuilder.class).get());
        assertEquals(1, seen.size());
        // One component providing two interfaces yields one instance under both keys.
        assertSame(container.a(String.class), container.a(CharSequence.class));
        // The container hands out its own b field when Subscriber is requested.
        assertSame(container.b, container.a(Subscriber.class));

        ComponentContainer view = seen.get(0);
        // Long was declared with the false flag, so the view supplies it as a Provider.
        assertEquals(2L, (long) view.b(Long.class).get());
        // CharSequence is refused although the container could supply it. Long is allowed only as
        // a Provider and String only directly.
        assertThrows(IllegalArgumentException.class, () -> view.a(CharSequence.class));
        assertThrows(IllegalArgumentException.class, () -> view.a(Long.class));
        assertThrows(IllegalArgumentException.class, () -> view.b(String.class));
    }

    /** Dependencies come first; duplicates, cycles and missing required dependencies are refused. */
    @Test
    public void ordersAndRejectsBadGraphs() {
        // Chain top -> middle -> bottom, given in the reverse of the order the sort must produce.
        Component<Integer> top = component(Integer.class, c -> 1, direct(Long.class));
        Component<Long> middle = component(Long.class, c -> 2L, direct(Short.class));
        Component<Short> bottom = component(Short.class, c -> (short) 3);
        List<Component<?>> sorted = container(top, middle, bottom).a;
        assertTrue(sorted.indexOf(bottom) < sorted.indexOf(middle));
        assertTrue(sorted.indexOf(middle) < sorted.indexOf(top));

        // A second Short provider trips the duplicate-interface check in CycleDetector.sort.
        assertThrows(IllegalArgumentException.class,
                () -> container(bottom, component(Short.class, c -> (short) 4)));
        // Bottom depending on Integer closes the loop Integer -> Long -> Short -> Integer.
        assertThrows(DependencyCycleException.class,
                () -> container(top, middle, component(Short.class, c -> (short) 3, direct(Integer.class))));
        // The same loop built with the false flag adds no edge, so no cycle is reported and no
        // exception is thrown.
        container(top, middle, component(Short.class, c -> (short) 3, new Dependency(Integer.class, 1, false)));
        // top requires Long, and nothing provides it.
        assertThrows(MissingDependencyException.class, () -> container(top));
        // A dependency with count 0 and no Long provider is accepted, unlike the count-1 case
        // above.
        container(component(Integer.class, c -> 1, new Dependency(Long.class, 0, true)));
    }

    /** Handlers are listed per event type with their executor (the default one unless given). */
    @Test
    public void eventBusSubscribesListsAndDelivers() {
        // Even an empty container owns a bus in its b field.
        zzf bus = container().b;
        List<String> received = new ArrayList<>();
        EventHandler<String> handler = event -> received.add(event.b);
        Event<String> event = new Event<>(String.class, "hello");
        bus.a(String.class, handler);
        // Subscribing without an executor records the container's default executor with the
        // handler.
        assertSame(defaultExecutor, bus.a(event).iterator().next().getValue());

        Executor executor = Runnable::run;
        bus.a(String.class, executor, handler);
        // Subscribing the same handler again with another executor still leaves one entry, and
        // that entry now holds the new executor.
        assertEquals(1, bus.a(event).size());
        Map.Entry<EventHandler<Object>, Executor> entry = bus.a(event).iterator().next();
        assertSame(executor, entry.getValue());
        // zzf.a applied to the entry hands the event to the handler, which appends the payload b.
        zzf.a(entry, event);
        assertEquals(Collections.singletonList("hello"), received);
        // An event type with no subscriptions yields an empty result.
        assertTrue(bus.a(new Event<>(Integer.class, 1)).isEmpty());
    }
}
