/*
 * Calls a method on another app's service in the same process by reflection, with no compile-time
 * dependency. Inputs are checked first, then the kd.<cloud>.<app>.servicehelper.ServiceFactory
 * class is loaded. Its static getService(String) is called to obtain the service object. A public
 * method is then chosen by case-insensitive name and argument count, and it is invoked. Reflection
 * failures are rethrown as RuntimeException, and a missing method becomes a KDBizException.
 */
package kd.opmc.pbs.business.localinvoke;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

public class LocalServiceInvokeHelper {

    /**
     * 动态调用本地服务实例方法
     *
     * @param cloudId     云ID
     * @param appId       应用ID
     * @param serviceName 服务名称
     * @param methodName  方法名称
     * @param paras       方法参数，可变长度参数
     * @return 调用方法的返回值，泛型T表示返回值类型
     * @throws RuntimeException 服务工厂类或方法加载、调用失败时抛出
     */
    public static <T> T getServiceInstanceMethod(String cloudId, String appId, String serviceName, String methodName, Object... paras) {
        // 验证输入参数
        validateInput(cloudId, appId, serviceName, methodName);

        // 构造服务工厂类的全名
        String serviceFactory = String.format("kd.%s.%s.servicehelper.ServiceFactory", cloudId, appId);

        // For cloudId "opmc" and appId "pss" the loaded class is
        // kd.opmc.pss.servicehelper.ServiceFactory; an exception thrown inside the target method
        // arrives as InvocationTargetException and is then wrapped again in RuntimeException.
        try {
            // 加载服务工厂类
            Class<?> serviceFactoryClz = LocalServiceInvokeHelper.class.getClassLoader().loadClass(serviceFactory);

            // 获取服务实例
            Object serviceInstance = serviceFactoryClz.getMethod("getService", String.class).invoke(null, serviceName);

            // 根据方法名和参数数量查找对应的方法
            Method serviceMethod = findServiceMethod(serviceInstance.getClass(), methodName, paras == null ? 0 : paras.length);

            // 调用方法
            Object result = serviceMethod.invoke(serviceInstance, paras);
            // The cast is unchecked, so a wrong T is not caught here but at the caller's first use
            // of the result.
            return (T) result;
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // 异常抛出封装
            throw new RuntimeException(e);
        }
    }

    /**
     * Rejects null and empty strings alike, before any class loading, so a bad call never builds a
     * malformed factory class name.
     */
    private static void validateInput(String cloudId, String appId, String serviceName, String methodName) {
        if (cloudId == null || appId == null || serviceName == null || methodName == null ||
                cloudId.isEmpty() || appId.isEmpty() || serviceName.isEmpty() || methodName.isEmpty()) {
            throw new IllegalArgumentException("Cloud ID, App ID, Service Name and Method Name cannot be null or empty");
        }
    }


    // 查找服务方法（方法名不区分大小写），未找到时抛出业务异常
    private static Method findServiceMethod(Class<?> clazz, String method, int paramLength) {
        Method serviceMethod = findMethod(clazz, method, paramLength);
        if (serviceMethod == null) {
            throw new KDBizException(ResManager.loadKDString("未发现类{0}的方法{1}。", "LocalServiceInvokeHelper_0", "opmc-pbs-business", clazz.getName(), method));
        }
        return serviceMethod;
    }

    private static Method findMethod(Class<?> clazz, String methodName, int paramLength) {
        for (Method method : clazz.getMethods()) {
            // Overloads are told apart only by parameter count, not by parameter types; if two
            // public methods share name and count, the first one returned by getMethods wins, and
            // that order is unspecified.
            if (method.getName().equalsIgnoreCase(methodName) && method.getParameterCount() == paramLength) {
                return method;
            }
        }
        return null;
    }

}
