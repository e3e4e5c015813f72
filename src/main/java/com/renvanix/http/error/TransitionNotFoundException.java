package com.renvanix.http.error;

/**
 * Service quote has no transition to requested state(probably state is outdated)
 */
public class TransitionNotFoundException extends TransportException {

    private String transitionName;

    /**
     * The name is stored but never returned, so it does not show in the message.
     */
    public TransitionNotFoundException(String transitionName) {
        super("transition not found");
        this.transitionName = transitionName;
    }
}
