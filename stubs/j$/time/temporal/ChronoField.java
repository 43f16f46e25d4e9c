/*
 * Stand-in for the library piece j$.time.Duration uses: the field it asks for.
 */
package j$.time.temporal;

public enum ChronoField {
    NANO_OF_SECOND
}
