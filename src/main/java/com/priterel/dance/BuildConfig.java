package com.priterel.dance;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
