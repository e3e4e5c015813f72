package yoga.androidbus.core;

/**
 * Interface to provide marker for specific bus related types
 */
public interface BusMarker {
}
