/*
 * An immutable span of time, held as whole seconds plus a nano-of-second part in 0..999,999,999. A
 * negative span therefore carries floored seconds and a positive fraction: -1.5 s is -2 s plus
 * 500,000,000 ns. Each factory normalizes its input into that form and goes through create, which
 * returns the shared ZERO for an empty span. between measures the span between two temporals and
 * addTo applies a span to a temporal. abs, the conversions and compareTo work on the two fields,
 * and toString prints the ISO-8601 PT form.
 */
package j$.time;

import j$.time.temporal.ChronoField;
import j$.time.temporal.ChronoUnit;
import j$.time.temporal.Temporal;
import j$.time.temporal.TemporalAmount;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.regex.Pattern;

public final class Duration implements TemporalAmount, Comparable<Duration>, Serializable {
    public static final Duration ZERO = new Duration(0, 0);
    private static final BigInteger BI_NANOS_PER_SECOND = BigInteger.valueOf(1000000000L);
    private static final Pattern PATTERN = Pattern.compile("([-+]?)P(?:([-+]?[0-9]+)D)?(T(?:([-+]?[0-9]+)H)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)(?:[.,]([0-9]{0,9}))?S)?)?", Pattern.CASE_INSENSITIVE);
    private final long seconds;
    private final int nanos;

    /**
     * The caller must pass nanos that are already normalized; only create calls this constructor.
     */
    private Duration(long seconds, int nanos) {
        this.seconds = seconds;
        this.nanos = nanos;
    }

    public static Duration between(Temporal startInclusive, Temporal endExclusive) {
        try {
            // First tries an exact nanosecond count, which throws when the unit is unsupported or
            // the count overflows a long.
            return ofNanos(startInclusive.until(endExclusive, ChronoUnit.NANOS));
        } catch (DateTimeException | ArithmeticException e) {
            // The fallback uses whole seconds plus the nano-of-second difference, with nanos left
            // at 0 if either temporal lacks that field.
            long seconds = startInclusive.until(endExclusive, ChronoUnit.SECONDS);
            long nanos;
            try {
                nanos = endExclusive.getLong(ChronoField.NANO_OF_SECOND) - startInclusive.getLong(ChronoField.NANO_OF_SECOND);
                // Offsets the second that ofSeconds borrows for a negative remainder. For start
                // 10.8 s and end 12.3 s, until gives 1 s and nanos is -500,000,000. seconds
                // becomes 2, and ofSeconds(2, -500000000) normalizes to 1.5 s.
                if (seconds > 0 && nanos < 0) {
                    seconds++;
                } else if (seconds < 0 && nanos > 0) {
                    seconds--;
                }
            } catch (DateTimeException unused) {
                nanos = 0;
            }
            return ofSeconds(seconds, nanos);
        }
    }

    private static Duration create(long seconds, int nanoAdjustment) {
        // The OR is zero only when both parts are zero, so every zero span built here is the ZERO
        // instance that toString checks by identity.
        if ((nanoAdjustment | seconds) != 0) {
            return new Duration(seconds, nanoAdjustment);
        }
        return ZERO;
    }

    public static Duration ofMillis(long millis) {
        long secs = millis / 1000;
        int mos = (int) (millis % 1000);
        // Java division truncates toward zero, so a negative remainder borrows a second. For
        // example, -1500 ms gives -1 and -500, which becomes -2 s plus 500 ms.
        if (mos < 0) {
            mos += 1000;
            secs--;
        }
        return create(secs, mos * 1000000);
    }

    public static Duration ofNanos(long nanos) {
        long secs = nanos / 1000000000;
        int nos = (int) (nanos % 1000000000);
        if (nos < 0) {
            nos += 1000000000;
            secs--;
        }
        return create(secs, nos);
    }

    public static Duration ofSeconds(long seconds) {
        return create(seconds, 0);
    }

    public Duration abs() {
        if (isNegative()) {
            // Negating through BigDecimal avoids long overflow. For example, -1.5 s (-2 s,
            // 500,000,000 ns) becomes 1,500,000,000 ns, which is split into 1 s and 500,000,000
            // ns.
            BigInteger totalNanos = BigDecimal.valueOf(this.seconds).add(BigDecimal.valueOf(this.nanos, 9)).multiply(BigDecimal.valueOf(-1L)).movePointRight(9).toBigIntegerExact();
            BigInteger[] divRem = totalNanos.divideAndRemainder(BI_NANOS_PER_SECOND);
            // Negating the most negative seconds value needs more than 63 bits, so it is rejected.
            if (divRem[0].bitLength() > 63) {
                throw new ArithmeticException("Exceeds capacity of Duration: " + totalNanos);
            }
            return ofSeconds(divRem[0].longValue(), divRem[1].intValue());
        }
        return this;
    }

    public Temporal addTo(Temporal temporal) {
        Temporal result;
        // Zero parts are skipped, so the temporal is not asked to add a unit it does not need.
        if (this.seconds != 0) {
            result = temporal.plus(this.seconds, ChronoUnit.SECONDS);
        } else {
            result = temporal;
        }
        if (this.nanos != 0) {
            return result.plus(this.nanos, ChronoUnit.NANOS);
        }
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Duration)) {
            return false;
        }
        Duration duration = (Duration) obj;
        return this.seconds == duration.seconds && this.nanos == duration.nanos;
    }

    public int getNano() {
        return this.nanos;
    }

    public long getSeconds() {
        return this.seconds;
    }

    public int hashCode() {
        // Folds the high and low halves of seconds into an int.
        return this.nanos * 51 + ((int) (this.seconds ^ (this.seconds >>> 32)));
    }

    public boolean isNegative() {
        return this.seconds < 0;
    }

    public long toMillis() {
        // Nanos is never negative, so truncating division agrees with the floored seconds: -1.5 s
        // gives -2000 + 500 = -1500 ms. The exact arithmetic throws on overflow.
        return Math.addExact(Math.multiplyExact(this.seconds, 1000L), this.nanos / 1000000);
    }

    public long toNanos() {
        return Math.addExact(Math.multiplyExact(this.seconds, 1000000000L), this.nanos);
    }

    public String toString() {
        if (this == ZERO) {
            return "PT0S";
        }
        long secs = this.seconds;
        long hours = secs / 3600;
        int minutes = (int) ((secs % 3600) / 60);
        int secsPart = (int) (secs % 60);
        StringBuilder sb = new StringBuilder(24);
        sb.append("PT");
        if (hours != 0) {
            sb.append(hours);
            sb.append('H');
        }
        if (minutes != 0) {
            sb.append(minutes);
            sb.append('M');
        }
        // Seconds are left out only when they are zero, there is no fraction and a higher field
        // was printed, so 60 s gives PT1M.
        if (!(secsPart == 0 && this.nanos == 0 && sb.length() > 2)) {
            if (secsPart >= 0 || this.nanos <= 0) {
                sb.append(secsPart);
            } else if (secsPart == -1) {
                sb.append("-0");
            } else {
                sb.append(secsPart + 1);
            }
            if (this.nanos > 0) {
                int length = sb.length();
                if (secsPart < 0) {
                    // Adding 1,000,000,000 or 2,000,000,000 keeps the fraction's leading zeros.
                    // The leading digit is then replaced by the dot and trailing zeros are
                    // stripped. For example, 1.5 s appends 1500000000, which becomes .5 and gives
                    // PT1.5S, and -0.5 s gives PT-0.5S.
                    sb.append(2000000000L - this.nanos);
                } else {
                    sb.append(1000000000L + this.nanos);
                }
                while (sb.charAt(sb.length() - 1) == '0') {
                    sb.setLength(sb.length() - 1);
                }
                sb.setCharAt(length, '.');
            }
            sb.append('S');
        }
        return sb.toString();
    }

    public static Duration ofSeconds(long seconds, long nanoAdjustment) {
        // floorDiv moves whole seconds out of the adjustment so the remainder is in
        // 0..999,999,999. For example, (3, -1) gives 2 s and 999,999,999 ns.
        long floorDiv = Math.floorDiv(nanoAdjustment, 1000000000L);
        return create(Math.addExact(seconds, floorDiv), (int) (nanoAdjustment - (floorDiv * 1000000000L)));
    }

    public int compareTo(Duration duration) {
        int compare = Long.compare(this.seconds, duration.seconds);
        if (compare != 0) {
            return compare;
        }
        // Both nanos values lie in 0..999,999,999, so their difference cannot overflow an int.
        return this.nanos - duration.nanos;
    }
}
