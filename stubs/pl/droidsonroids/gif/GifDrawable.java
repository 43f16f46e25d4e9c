/*
 * Stand-in for the GIF library: only named as a field type, so the class and nothing more.
 */
package pl.droidsonroids.gif;

public class GifDrawable {
}
