/*
 * Defines the event passed on the bus: a type string, an input Bundle, an output Bundle and an int
 * result code, all held in final fields. Every constructor funnels into the four-argument one,
 * which copies the bundles, and both clone methods build a fresh event the same way. The event is
 * Parcelable, and the four fields are written and read in one fixed order. The nested Subscribe
 * and SubscribeOn annotations mark methods by event type, defaulting to the same "default" string
 * as DEFAULT_EVENT_TYPE. SubscribeOn also carries a handler type that defaults to
 * HANDLER_USE_DEFAULT.
 */
package yoga.androidbus.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class BusEvent implements Parcelable, Cloneable {

    public static final int HANDLER_USE_DEFAULT = -1;
    public static final int HANDLER_RANDOM_THREAD = -2;
    protected static final String DEFAULT_EVENT_TYPE = "default";
    /**
     * Constructors that take no result code use RESPONSE_SUCCESS.
     */
    public static final int RESPONSE_SUCCESS = -1;
    public static final int RESPONSE_FAILURE = -2;
    public final Bundle bundleInput;
    public final Bundle bundleOutput;
    public final int resultCode;
    public final String type;

    /**
     * Creates new event with only Parcelable object inside
     */
    public static BusEvent createEventWithParcelable(String type, String key, Parcelable parcelable) {
        // The parcelable goes into a new bundle, which the constructor copies into bundleInput;
        // bundleOutput starts empty and the result code is RESPONSE_SUCCESS.
        Bundle bundle = new Bundle();
        bundle.putParcelable(key, parcelable);
        return new BusEvent(type, bundle);
    }

    public static BusEvent createEventWithParcelableArray(String type, String key, Parcelable[] parcelableArray) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArray(key, parcelableArray);
        return new BusEvent(type, bundle);
    }

    public BusEvent(final String type) {
        this(type, null, null, RESPONSE_SUCCESS);
    }

    public BusEvent(final String type, Bundle bundleInput) {
        this(type, bundleInput, null, RESPONSE_SUCCESS);
    }

    /**
     * @param type type of event
     * @param bundleInput bundle of input params
     * @param bundleOutput bundle of output param
     */
    public BusEvent(final String type, Bundle bundleInput, Bundle bundleOutput) {
        this(type, bundleInput, bundleOutput, RESPONSE_SUCCESS);
    }

    /**
     * In this overload the bundle argument is the output bundle, so bundleInput starts empty.
     */
    public BusEvent(final String type, Bundle bundleOutput, final int resultCode) {
        this(type, null, bundleOutput, resultCode);
    }

    public BusEvent(final String type, Bundle bundleInput, Bundle bundleOutput, int resultCode) {
        this.type = type;
        // A null bundle becomes an empty one, so bundleInput and bundleOutput are never null. A
        // non-null bundle is copied into a new Bundle, so later puts on the caller's Bundle do not
        // show in the event, though the values inside are shared.
        this.bundleInput = (bundleInput == null ? new Bundle() : new Bundle(bundleInput));
        this.bundleOutput = (bundleOutput == null ? new Bundle() : new Bundle(bundleOutput));
        this.resultCode = resultCode;
    }

    public String getType() {
        return type;
    }

    /**
     * Runs the copying constructor, so the clone gets its own Bundle objects.
     */
    public BusEvent clone() {
        return new BusEvent(type, bundleInput, bundleOutput, resultCode);
    }

    /**
     * The same copy with a different result code, for example clone(RESPONSE_FAILURE).
     */
    public BusEvent clone(int resultCode) {
        return new BusEvent(type, bundleInput, bundleOutput, resultCode);
    }

    private static Class<? extends BusService>[] copyOf(Class<? extends BusService>[] listeners) {
        Class<? extends BusService>[] ret = listeners == null ? null : new Class[listeners.length];

        if (ret != null) {
            for (int i = 0; i < ret.length; i++) {
                ret[i] = listeners[i];
            }
        }
        return ret;
    }

    ///////////////////////////
    // Parcelable implementation
    ///////////////////////////
    private BusEvent(final Parcel source) {
        // Reads the fields in the same order writeToParcel writes them; changing one order without
        // the other misreads every field.
        type = source.readString();
        // Passing this class's loader lets Parcelable values stored inside the bundle be rebuilt.
        bundleInput = source.readBundle(BusEvent.class.getClassLoader());
        bundleOutput = source.readBundle(BusEvent.class.getClassLoader());
        resultCode = source.readInt();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(type);
        dest.writeBundle(bundleInput);
        dest.writeBundle(bundleOutput);
        dest.writeInt(resultCode);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special contents such as file descriptors are flagged.
        return 0;
    }

    /**
     * API {@link android.os.Parcelable.Creator}
     */
    public static final Creator<BusEvent> CREATOR = new Creator<BusEvent>() {

        // createFromParcel delegates to this method, and newArray delegates to newEventArray.
        public BusEvent parseEvent(Parcel parcel) {
            return new BusEvent(parcel);
        }

        public BusEvent[] newEventArray(int count) {
            return new BusEvent[count];
        }

        @Override
        public BusEvent createFromParcel(Parcel source) {
            return parseEvent(source);
        }

        @Override
        public BusEvent[] newArray(int size) {
            return newEventArray(size);
        }
    };

    /**
     * Annotation to mark bus subscription method
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Subscribe {
        /**
         * Type of event listener is subscribe to
         */
        String type() default "default";
    }

    /**
     * Annotation for configuring specific handling of callback
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface SubscribeOn {
        /**
         * Type of event listener is subscribe to
         */
        String type() default "default";

        /**
         * Type of handler to deliver event on
         */
        int handlerType() default HANDLER_USE_DEFAULT;
    }

}
