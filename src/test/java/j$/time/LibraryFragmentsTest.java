/*
 * Tests library code directly: Duration arithmetic, parsing and printing; one collector merge
 * lambda; and a message handler that keeps callbacks keyed by path. For Duration.between and
 * addTo, the tests hand in a small Temporal of seconds and nanos. That type's own arithmetic
 * drives the overflow and missing-field paths.
 */
package j$.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Message;

import com.ironsource.sdk.g.e;
import com.ironsource.sdk.h.a;
import com.ironsource.sdk.h.c;

import j$.time.temporal.ChronoField;
import j$.time.temporal.ChronoUnit;
import j$.time.temporal.Temporal;
import j2$.util.stream._$$Lambda$Collectors$sbjmDGsqeF4RAtdjRcDeo9UPNEs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentsTest {
    /** A point in time as seconds and nanos, as the library's caller would hand one in. */
    private static final class Point implements Temporal {
        /**
         * Whole seconds of the point; nanos are expected to stay in 0..999,999,999.
         */
        final long seconds;
        final long nanos;
        /**
         * When false, reading any field throws, which stands for a temporal that has no nano
         * field.
         */
        final boolean hasNanoField;

        Point(long seconds, long nanos, boolean hasNanoField) {
            this.seconds = seconds;
            this.nanos = nanos;
            this.hasNanoField = hasNanoField;
        }

        @Override
        public long until(Temporal end, ChronoUnit unit) {
            Point other = (Point) end;
            if (unit == ChronoUnit.NANOS) {
                // Exact arithmetic throws ArithmeticException on overflow. With seconds near
                // Long.MAX_VALUE / 2, the nano count overflows, so callers must fall back to
                // counting whole seconds.
                return Math.addExact(Math.multiplyExact(other.seconds - seconds, 1000000000L), other.nanos - nanos);
            }
            long secs = other.seconds - seconds;
            // Whole seconds, borrowing one when the end's fraction is smaller; from 0.9 s to far +
            // 0.1 s this gives far - 1.
            return other.nanos < nanos && secs > 0 ? secs - 1 : secs;
        }

        @Override
        public long getLong(ChronoField field) {
            if (!hasNanoField) {
                throw new DateTimeException("Unsupported field: " + field);
            }
            return nanos;
        }

        @Override
        public Temporal plus(long amount, ChronoUnit unit) {
            // Seconds are turned into nanos and then split back into whole seconds and a
            // remainder; the remainder carries over once it passes a full second.
            long total = unit == ChronoUnit.SECONDS ? amount * 1000000000L : amount;
            long nano = nanos + total % 1000000000L;
            return new Point(seconds + total / 1000000000L + nano / 1000000000L, nano % 1000000000L, hasNanoField);
        }
    }

    @Test
    public void durationsKeepNanosPositiveAndPrintInIsoForm() {
        // Nanos are kept positive, so -1.5 s is stored as -2 s plus 500,000,000 ns; likewise -1 ns
        // is -1 s plus 999,999,999 ns.
        Duration minusOneAndHalf = Duration.ofMillis(-1500);
        assertEquals(-2, minusOneAndHalf.getSeconds());
        assertEquals(500000000, minusOneAndHalf.getNano());
        assertEquals(999999999, Duration.ofNanos(-1).getNano());
        assertEquals("PT1.5S", Duration.ofMillis(1500).toString());
        assertEquals("PT-0.5S", Duration.ofMillis(-500).toString());
        // The printer rebuilds the sign from the stored parts: -2 s plus 0.5 s prints as PT-1.5S.
        assertEquals("PT-1.5S", minusOneAndHalf.toString());
        assertEquals("PT1H", Duration.ofSeconds(3600).toString());
        // 3661 s splits into 1 h, 1 min and 1 s; zero units are left out, and an empty duration
        // prints PT0S.
        assertEquals("PT1H1M1S", Duration.ofSeconds(3661).toString());
        assertEquals("PT0S", Duration.ofMillis(0).toString());
        assertEquals(-1500, minusOneAndHalf.toMillis());
        assertEquals(-1500000000L, minusOneAndHalf.toNanos());
        assertEquals(Duration.ofMillis(1500), minusOneAndHalf.abs());
        try {
            // Long.MAX_VALUE seconds times 1000 overflows long, so toMillis must throw rather than
            // wrap.
            Duration.ofSeconds(Long.MAX_VALUE).toMillis();
            fail();
        } catch (ArithmeticException expected) {
        }
    }

    @Test
    public void durationsCompareByValue() {
        // Equality and hash follow the value, not how the duration was made; 1 ms and 1 ns stay
        // unequal.
        assertEquals(Duration.ofSeconds(1), Duration.ofMillis(1000));
        assertEquals(Duration.ofSeconds(1).hashCode(), Duration.ofNanos(1000000000L).hashCode());
        assertTrue(Duration.ofMillis(1000).compareTo(Duration.ofMillis(999)) > 0);
        assertTrue(!Duration.ofMillis(1).equals(Duration.ofNanos(1)));
    }

    @Test
    public void durationBetweenAndAddToGoThroughTheTemporal() {
        // The nano count from (0, 0) to (1, 0.5 s) is 1,500,000,000, which is 1.5 s.
        assertEquals(Duration.ofMillis(1500), Duration.between(new Point(0, 0, true), new Point(1, 500000000, true)));
        long far = Long.MAX_VALUE / 2;
        // The nano count would overflow here, so seconds are counted instead. The expected result
        // equals far - 0.8 s, written as far - 1 s plus 200,000,000 ns.
        assertEquals(Duration.ofSeconds(far - 1, 200000000),
                Duration.between(new Point(0, 900000000, true), new Point(far, 100000000, true)));
        // Without a nano field the fraction is dropped and only the whole-second count far - 1
        // remains.
        assertEquals(Duration.ofSeconds(far - 1),
                Duration.between(new Point(0, 900000000, false), new Point(far, 100000000, false)));
        // Adding 1.5 s to 10.6 s carries the 1.1 s of nanos into the seconds, giving 12 s and
        // 100,000,000 ns.
        Point moved = (Point) Duration.ofMillis(1500).addTo(new Point(10, 600000000, true));
        assertEquals(12, moved.seconds);
        assertEquals(100000000, moved.nanos);
    }

    @Test
    public void collectorsLambdaMergesSecondIntoFirst() {
        List<String> first = new ArrayList<>(Arrays.asList("a"));
        // The merge appends the second list to the first and returns the first instance, not a
        // copy.
        Object merged = _$$Lambda$Collectors$sbjmDGsqeF4RAtdjRcDeo9UPNEs.INSTANCE.apply(first, Arrays.asList("b", "c"));
        assertSame(first, merged);
        assertEquals(Arrays.asList("a", "b", "c"), first);
    }

    @Test
    public void handlerDeliversToThePathsCallbackOnceThenDropsIt() {
        final List<String> calls = new ArrayList<>();
        com.ironsource.sdk.k.c callback = new com.ironsource.sdk.k.c() {
            @Override
            public void a(c params) {
                calls.add("result " + params.getPath());
            }

            @Override
            public void a(c params, e error) {
                calls.add("error " + params.getPath() + " " + error.code);
            }
        };
        // Two paths share one recorder; four messages go in, one of them for a path that was never
        // registered.
        a handler = new a();
        handler.a.put("/load", callback);
        handler.a.put("/show", callback);
        handler.handleMessage(message(1016, "/load"));
        handler.handleMessage(message(1015, "/load"));
        handler.handleMessage(message(1002, "/show"));
        handler.handleMessage(message(1015, "/unknown"));
        // Only two entries come out of four messages, and the map must end empty.
        assertEquals(Arrays.asList("result /load", "error /show 1002"), calls);
        assertTrue(handler.a.isEmpty());
    }

    private static Message message(int what, String path) {
        // Message.obtain may reuse a pooled message, so what and obj are always set fresh.
        Message message = Message.obtain();
        message.what = what;
        message.obj = new c(path);
        return message;
    }
}
