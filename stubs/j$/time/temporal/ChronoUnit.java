/*
 * Stand-in for the library piece j$.time.Duration uses: the units it asks for.
 */
package j$.time.temporal;

public enum ChronoUnit {
    NANOS,
    SECONDS
}
