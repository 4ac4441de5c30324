/*
 * Marker class that carries only the data-binding build-info annotation.
 */
package com.priterel.dance;

import android.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingInfo {

}
