/* Stand-in of the platform's service factory, for building and running the module here. */
package kd.bos.service;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** One instance per service class, built with its no-argument constructor. */
public class ServiceFactory {

    private static final ConcurrentMap<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return (T) SERVICES.computeIfAbsent(clazz, c -> {
            try {
                return c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no service for " + c.getName(), e);
            }
        });
    }
}
