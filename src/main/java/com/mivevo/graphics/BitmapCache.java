/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.mivevo.graphics;

public class BitmapCache {
}
