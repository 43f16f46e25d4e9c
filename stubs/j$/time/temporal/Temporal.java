/*
 * Stand-in for the library piece j$.time.Duration uses: a date-time object. Duration's caller
 * hands one in.
 */
package j$.time.temporal;

public interface Temporal {
    long until(Temporal endExclusive, ChronoUnit unit);

    long getLong(ChronoField field);

    Temporal plus(long amountToAdd, ChronoUnit unit);
}
