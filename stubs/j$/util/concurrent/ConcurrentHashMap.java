/*
 * Stand-in for the library piece com.ironsource.sdk.h.a uses: the JDK's map under that name.
 */
package j$.util.concurrent;

public class ConcurrentHashMap<K, V> extends java.util.concurrent.ConcurrentHashMap<K, V> {
}
