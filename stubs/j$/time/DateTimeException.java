/*
 * Stand-in for the library piece j$.time.Duration uses: an unchecked date-time error.
 */
package j$.time;

public class DateTimeException extends RuntimeException {
    public DateTimeException(String message) {
        super(message);
    }
}
