/*
 * Caches, per class, the public methods that carry the bus's subscribe annotations and invokes
 * them by reflection when events arrive. Request handlers (SubscribeOn) are scanned by
 * processCacheRequest or processCacheRequestClass into requestCache and handlerType, under the
 * requestCache lock. Result handlers (Subscribe) are scanned by processCacheResult into
 * methodsCache, or, for type "default", into per-class lists in broadcastMethodsCache. A class
 * must be scanned before the lookup and process methods find anything; until then they report
 * false or the default handler type. All maps are static, so a scan lasts for the whole process
 * and serves every instance of the class.
 */
package yoga.androidbus.core;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import yoga.androidbus.core.logging.Logger;

public class BusAnnotationProcessor {

    private static final String TAG = BusAnnotationProcessor.class.getName();
    /**
     * Maps "class_type" to the SubscribeOn method, and the bare class name to null as a scanned
     * marker; its monitor also guards handlerType.
     */
    private static final HashMap<String, Method> requestCache = new HashMap<String, Method>();
    private static final HashMap<String, Integer> handlerType = new HashMap<String, Integer>();
    /**
     * Maps "class_type" to a non-default Subscribe method, and the bare class name to null as a
     * scanned marker.
     */
    private static final HashMap<String, Method> methodsCache = new HashMap<String, Method>();
    /**
     * Maps the bare class name to every Subscribe method of type "default"; those methods run for
     * any result event delivered to that class.
     */
    private static final HashMap<String, List<Method>> broadcastMethodsCache = new HashMap<String, List<Method>>();

    /**
     * The key is the class name plus "_" plus the type. For a class a.B and type "x",
     * the key is "a.B_x".
     */
    private static String getKey(BusEvent event, Object obj) {
        return obj.getClass().getName() + "_" + event.getType();
    }

    private static String getKey(String type, Class cls) {
        return cls.getName() + "_" + type;
    }

    public static boolean canProcessEventRequest(BusEvent event, Object obj) {
        synchronized (requestCache) {
            return requestCache.get(getKey(event, obj)) != null;
        }
    }

    /**
     * Reads handlerType under the requestCache lock because processCacheRequestClass fills both
     * maps inside that lock. A missing entry, whether the class is unscanned or has no handler for
     * this type, yields defaultHandlerType, and unboxing happens only after the null check.
     */
    public static int getHandlerType(BusEvent event, Object object, int defaultHandlerType) {
        final Integer handlerTypeObj;
        synchronized (requestCache) {
            handlerTypeObj = handlerType.get(getKey(event, object));
        }
        if (handlerTypeObj != null) {
            return handlerTypeObj;
        }
        return defaultHandlerType;
    }

    public static boolean canProcessEventRequestClass(BusEvent event, Class cls) {
        synchronized (requestCache) {
            return requestCache.get(getKey(event.getType(), cls)) != null;
        }
    }

    /**
     * Uses containsKey, not get, because the marker's value is null.
     */
    private static boolean isRequestClassScanned(Class cls) {
        synchronized (requestCache) {
            return requestCache.containsKey(cls.getName());
        }
    }

    /**
     * True when the class has a typed handler for this event or any broadcast handler, since
     * broadcast handlers ignore the type. The null marker never matches here because getKey always
     * appends "_" and the type.
     */
    public static boolean canProcessEventResult(BusEvent event, Object obj) {
        return methodsCache.get(getKey(event, obj)) != null || broadcastMethodsCache.get(getKeyForObject(obj)) != null;
    }

    public static void processCacheRequest(Object obj) {
        processCacheRequestClass(obj.getClass());
    }

    /**
     * The bare class name is stored with a null value as a "scanned" marker, so later calls
     * skip reflection. The check runs outside the lock, so two threads may both scan. That repeats
     * identical puts.
     */
    public static void processCacheRequestClass(Class cls) {
        if (!isRequestClassScanned(cls)) {
            // getMethods lists public methods, inherited ones included, so annotated non-public
            // methods are not registered.
            Method[] methods = cls.getMethods();

            synchronized (requestCache) {
                for (Method method : methods) {
                    BusEvent.SubscribeOn subAnot = method.getAnnotation(BusEvent.SubscribeOn.class);
                    if (subAnot != null) {
                        String type = subAnot.type();
                        // Example: class a.B with a SubscribeOn method of type "x" gets
                        // requestCache "a.B_x" mapped to that method and handlerType "a.B_x"
                        // mapped to its handler type; a second method with the same type replaces
                        // the first.
                        requestCache.put(getKey(type, cls), method);
                        handlerType.put(getKey(type, cls), subAnot.handlerType());
                    }
                }
                requestCache.put(cls.getName(), null);
            }
        }
    }

    public static void processCacheResult(Object obj) {
        if (!methodsCache.containsKey(obj.getClass().getName())) {
            Method[] methods = obj.getClass().getMethods();

            synchronized (methodsCache) {
                for (Method method : methods) {
                    BusEvent.Subscribe subAnot = method.getAnnotation(BusEvent.Subscribe.class);
                    if (subAnot != null) {
                        String keyForObject = getKeyForObject(obj);
                        // Handlers of type "default" go into the class's broadcast list, so
                        // several can coexist, while a typed handler keeps only the last method
                        // found for each type.
                        if ("default".equals(subAnot.type())) {
                            List<Method> list = broadcastMethodsCache.get(getKeyForObject(obj));
                            if (list == null) {
                                list = new ArrayList<Method>();
                                broadcastMethodsCache.put(keyForObject, list);
                            }
                            list.add(method);
                        } else {
                            methodsCache.put(getKey(subAnot.type(), obj.getClass()), method);
                        }
                    }
                }
                methodsCache.put(obj.getClass().getName(), null);
            }
        }
    }

    public static boolean processEventAnnotationRequest(BusEvent event, Object obj, Logger logger) {
        Method method;
        synchronized (requestCache) {
            method = requestCache.get(getKey(event, obj));
        }
        // Passes catchExceptions as true, so a failing request handler becomes a failure result
        // instead of an exception.
        return invokeMethod(method, obj, event, true, logger);
    }

    public static boolean processEventAnnotationResult(BusEvent event, Object obj, Logger logger) {
        Method method = methodsCache.get(getKey(event, obj));
        boolean processed = invokeMethod(method, obj, event, false, logger);

        List<Method> list = broadcastMethodsCache.get(getKeyForObject(obj));
        if (list != null) {
            for (Method m : list) {
                // The invoke call sits left of || so every broadcast handler runs, even after
                // processed is already true.
                processed = invokeMethod(m, obj, event, false, logger) || processed;
            }
        }

        return processed;
    }

    /**
     * Uses getName without a type suffix, so broadcast keys differ from typed keys.
     */
    private static String getKeyForObject(Object obj) {
        return obj.getClass().getName();
    }

    /**
     * Accepts only handlers that take no parameters or exactly one BusEvent, and returns false
     * when method is null.
     */
    private static boolean invokeMethod(Method method, Object obj, BusEvent event, boolean catchExceptions, Logger logger) {
        boolean processed = false;

        if (method != null) {
            try {
                Class<?>[] paramTypes = method.getParameterTypes();
                if (paramTypes.length == 0) {
                    method.invoke(obj);
                    processed = true;
                } else if (paramTypes.length == 1 && BusEvent.class.equals(paramTypes[0])) {
                    method.invoke(obj, event);
                    processed = true;
                } else {
                    if (logger != null && logger.isEnabled()) {
                        logger.info(TAG, "invalid params in " + "object=" + obj.getClass().getName() + " method=" + method.getName());
                    }
                    // Thrown inside the try, so the generic catch below handles it: with
                    // catchExceptions true, a bad signature also ends in a failure result.
                    throw new RuntimeException("invalid params in " + "object=" + obj.getClass().getName() + " method=" + method.getName());
                }
            } catch (IllegalAccessException ex) {
                if (logger != null && logger.isEnabled()) {
                    logger.error(TAG, "invokeMethod: " + method.getName() + ", error=" + ex.getMessage(), ex);
                }
                // IllegalAccessException always propagates wrapped, whatever catchExceptions says,
                // because this catch comes before the generic one.
                throw new RuntimeException(ex);
            } catch (Exception ex) {
                if (logger != null && logger.isEnabled()) {
                    logger.error(TAG, "invokeMethod: " + method.getName() + ", catchExceptions=" + catchExceptions + ", error=" + ex.getMessage(), ex);
                }
                if (catchExceptions) {
                    // Exceptions thrown by the handler arrive here as InvocationTargetException.
                    // This sends a new event with the same type and both bundles, marked
                    // RESPONSE_FAILURE, and counts the request as processed.
                    Bus.sendResult(new BusEvent(event.type, event.bundleInput, event.bundleOutput, BusEvent.RESPONSE_FAILURE));
                    processed = true;
                } else {
                    throw new RuntimeException(ex);
                }
            }
        }

        return processed;
    }
}
