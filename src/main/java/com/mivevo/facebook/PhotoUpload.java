/*
 * Empty class in the facebook package with no members.
 */
package com.mivevo.facebook;

public class PhotoUpload {
}
