/* Stand-in of the platform's cross-app service caller, for building and running the module here: it calls the stand-in apps in stubs/ in the same process. */
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HRMServiceHelper {

    /** Calls a service of an HR app (cloud "hr"), e.g. hrpi or haos. */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return invokeBizService("hr", appId, serviceName, methodName, args);
    }

    /** Calls a service of an HR app (cloud "hr"), e.g. hpfs or hspm. */
    public static Object invokeHRService(String appId, String serviceName, String methodName, Object[] args) {
        return invokeBizService("hr", appId, serviceName, methodName, args);
    }

    /**
     * Finds the app's kd.<cloud>.<app>.servicehelper.ServiceFactory, asks it for the service and
     * calls the public method of that name whose parameters take the arguments.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        Object[] params = args == null ? new Object[0] : args;
        String factoryName = String.format("kd.%s.%s.servicehelper.ServiceFactory", cloudId, appId);
        try {
            Class<?> factory = Class.forName(factoryName);
            Object service = factory.getMethod("getService", String.class).invoke(null, serviceName);
            if (service == null) {
                throw new IllegalStateException("No service " + serviceName + " in app " + cloudId + "." + appId);
            }
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), params)) {
                    return method.invoke(service, params);
                }
            }
            throw new IllegalStateException("No method " + methodName + "/" + params.length + " in " + serviceName);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("App " + cloudId + "." + appId + " is not available", e);
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> primitive) {
        if (primitive == long.class) {
            return Long.class;
        }
        if (primitive == int.class) {
            return Integer.class;
        }
        return primitive == boolean.class ? Boolean.class : Object.class;
    }
}
