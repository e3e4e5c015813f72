package yoga.androidbus.core;

/**
 * Provides handler type for passed implementations
 */
public interface HandlerTyped {
    /**
     * Get handler type
     */
    int getHandlerType();
}
