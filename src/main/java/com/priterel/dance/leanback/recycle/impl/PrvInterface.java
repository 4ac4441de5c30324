/*
 * Declares an empty interface with no methods that classes can implement as a marker.
 */
package com.priterel.dance.leanback.recycle.impl;

public interface PrvInterface {
}
