// Stand-in for the ad service's API (not the real SDK): only what SelnoriaStart calls.
package com.google.ads;

/** Something that shows ads; AdView is one. */
public interface Ad {
}
