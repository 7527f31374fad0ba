/*
 * Stand-in for Fabric's silent logger (see Fabric): nothing is logged.
 */
package io.fabric.sdk.android;

public class SilentLogger {
}
