/*
 * Routes a host upgrade request to one of the registered services, chosen by the exact runtime
 * class of the upgrade-info object. The registry is filled once, in the static initializer, by
 * reading the first generic type argument of each service's superclass and using it as the key.
 * The manager itself implements the same interface, so callers can treat it like any single
 * service.
 */
package com.lanrato.riversdk.hostupgrade;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.upgradeservice.PrimaryHostUpgradeService;
import com.lanrato.riversdk.upgradeservice.SecondaryHostUpgradeService;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HostUpgradeManager implements HostUpgradeService<Object> {
    private static final String logTag = "HostUpgradeServiceManag";
    /**
     * Keys are exact Class objects, so an upgrade-info object whose class is a subclass of a
     * registered type finds no service.
     */
    private static final Map<Class, HostUpgradeService> serviceMap = new HashMap<>(4);

    static {
        HostUpgradeService primaryService = new PrimaryHostUpgradeService();
        serviceMap.put(getTypeArgument(primaryService), primaryService);
        serviceMap.put(getTypeArgument(new SecondaryHostUpgradeService()), new SecondaryHostUpgradeService());
    }

    // 取实例父类的第一个泛型参数类型
    private static <T> Class<T> getTypeArgument(final T instance) {
        // Each service must extend a parameterized generic class. Otherwise this cast throws
        // ClassCastException, and because it runs from the static block, the manager class fails
        // to initialize.
        ParameterizedType superClass = (ParameterizedType) (instance.getClass().getGenericSuperclass());
        // The cast to Class fails if the first type argument is itself generic, for example a
        // List<String>.
        return (Class<T>) superClass.getActualTypeArguments()[0];

    }

    @Override
    public String getName() {
        return logTag;
    }

    @Override
    public List<HostInfo> upgrade(Object object, String secretKey) {
        // A null upgrade info throws NullPointerException here, before any lookup happens.
        LogHelper.i(logTag, "upgrade, upgrade Info class:" + object.getClass());
        HostUpgradeService hostUpgradeService = serviceMap.get(object.getClass());
        // Returns null, rather than an empty list, both when no service matches and when the
        // matching service reports it is unavailable.
        if (hostUpgradeService != null && hostUpgradeService.isAvailable()) {
            LogHelper.i(logTag, "upgrade, upgrade service:" + hostUpgradeService.getName());
            return hostUpgradeService.upgrade(object, secretKey);
        } else {
            return null;
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
