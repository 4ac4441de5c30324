package com.ju.lib.datacommunication;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
