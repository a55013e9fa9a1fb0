/*
 * Tests RefreshTaskFactory and CoreFactory, which take their dependencies as Providers. refresh
 * wires a refresh task to an executor that only queues, an event store holding the given records,
 * a scheduler that logs, and a guard that flags when code runs inside it; it then runs the queue.
 * Each log entry records the scheduled record's index, the attempt number and whether the guard
 * was active. counted wraps values so that calls tallies how often each provider position is
 * asked.
 */
package app.sync;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage.EventStore;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

@RunWith(RobolectricTestRunner.class)
public class SyncFactoriesTest {
    private final List<String> log = new ArrayList<>();
    /**
     * One slot per CoreFactory provider, so nine.
     */
    private final int[] calls = new int[9];
    /**
     * True only while runCriticalSection is executing a section; the scheduler lambda reads it to
     * prove that scheduling happens under the guard.
     */
    private boolean inside;

    // A store that holds the given records; nothing else is called.
    private static EventStore store(TransportContext... records) {
        // The proxy answers loadAll with the records and every other method with null; a method
        // with a primitive return type would therefore fail on unboxing.
        return (EventStore) Proxy.newProxyInstance(EventStore.class.getClassLoader(), new Class<?>[]{EventStore.class},
                (p, m, a) -> m.getName().equals("loadAll") ? Arrays.asList(records) : null);
    }

    private void refresh(TransportContext... records) {
        List<Runnable> queued = new ArrayList<>();
        SynchronizationGuard guard = new SynchronizationGuard() {
            @Override public <T> T runCriticalSection(CriticalSection<T> section) {
                inside = true;
                T result = section.execute();
                inside = false;
                return result;
            }
        };
        // indexOf maps equal records to the first match. For example, "1:1:true" is the second
        // record, attempt 1, inside the guard.
        Scheduler scheduler = (r, attempt) -> log.add(Arrays.asList(records).indexOf(r) + ":" + attempt + ":" + inside);
        // The executor is queued::add, so refresh only enqueues work, and the empty log right
        // after proves that nothing was scheduled synchronously.
        RefreshTaskFactory.create(() -> queued::add, () -> store(records), () -> scheduler, () -> guard).get().refresh();
        assertTrue(log.isEmpty()); // nothing runs before the executor does
        queued.forEach(Runnable::run);
    }

    @Test
    public void refreshSchedulesEveryStoredRecordOnceInsideTheGuard() {
        refresh(TransportContext.builder().setBackendName("a").build(), TransportContext.builder().setBackendName("b").build());
        // Records a and b are each scheduled once, in store order, with attempt 1 and inside the
        // guard.
        assertEquals(Arrays.asList("0:1:true", "1:1:true"), log);
        log.clear();
        // An empty store schedules nothing.
        refresh();
        assertTrue(log.isEmpty());
    }

    private <T> Provider<T> counted(int i, T value) {
        return () -> { calls[i]++; return value; };
    }

    @Test
    public void coreFactoryBuildsANewWorkerFromItsNineProvidersOnEveryGet() {
        // Position 0 gets the application, 2 an empty store and 4 an executor that runs tasks at
        // once; the other providers return null.
        CoreFactory factory = CoreFactory.create(counted(0, RuntimeEnvironment.getApplication()), counted(1, null),
                counted(2, store()), counted(3, null), counted(4, Runnable::run), counted(5, null), counted(6, null),
                counted(7, null), counted(8, null));
        SyncWorker first = factory.get();
        // Two gets give distinct workers, and every counter reaching 2 shows that each get asks
        // all nine providers again rather than reusing values.
        assertNotSame(first, factory.get());
        int[] twice = new int[9];
        Arrays.fill(twice, 2);
        assertArrayEquals(twice, calls);
    }
}
