package yoga.androidbus.core;

/**
 * API marker interface to identify on application side bus handling entity
 */
public interface Subscriber extends BusMarker {
}
