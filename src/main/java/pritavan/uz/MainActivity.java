/*
 * Declares a final class with no members of its own, so all of its behaviour comes from the class
 * it extends.
 */
package pritavan.uz;

import i4.d_2;

public final class MainActivity extends d_2 {
}
