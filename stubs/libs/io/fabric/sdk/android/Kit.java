/*
 * Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric is served by no registry here): the base
 * of the kits handed to Fabric.with. A kit here reaches no service.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
