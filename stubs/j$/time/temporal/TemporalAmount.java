/*
 * Stand-in for the library piece j$.time.Duration uses: an amount of time.
 */
package j$.time.temporal;

public interface TemporalAmount {
    Temporal addTo(Temporal temporal);
}
