/*
 * Empty class in the app package with no fields or methods.
 */
package com.priterel.dance;

public class BR {
}
