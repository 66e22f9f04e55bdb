/*
 * Hands out one service object per class, all sharing a single ApiClient. A service is built by
 * reflection on its first request and reused afterwards. Services built here may themselves call
 * getService for the services they depend on.
 */
package com.dorsadex.spoke.bp;

import com.google.common.collect.ClassToInstanceMap;
import com.google.common.collect.MutableClassToInstanceMap;
import com.dorsadex.spoke.ctclient.ApiClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

import org.apiguardian.api.API;

@API(status = API.Status.INTERNAL)
public class ControlTowerApi {

    private final ApiClient apiClient;
    private final ClassToInstanceMap<Object> apiInstances = MutableClassToInstanceMap.create();

    @API(status = API.Status.INTERNAL)
    public ControlTowerApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    @API(status = API.Status.INTERNAL)
    public ApiClient getApiClient() {
        return apiClient;
    }

    @API(status = API.Status.INTERNAL)
    public <T> T getService(Class<T> serviceClass) {
        // computeIfAbsent stores the new instance under its class, so later calls return the same
        // object; cast checks it against the requested type.
        return serviceClass.cast(apiInstances.computeIfAbsent(serviceClass, this::instantiateService));
    }

    private <T> T instantiateService(Class<T> serviceClass) {
        // A constructor taking ControlTowerApi is preferred; only a class lacking one is built
        // from the ApiClient, and a class with neither is rejected with IllegalArgumentException.
        Optional<T> result = findConstructor(serviceClass, ControlTowerApi.class)
                .map(constructor -> instantiate(constructor, this));
        if (!result.isPresent()) {
            result = findConstructor(serviceClass, ApiClient.class)
                    .map(constructor -> instantiate(constructor, apiClient));
        }
        return result.orElseThrow(() -> new IllegalArgumentException(String.format("%s is not a valid service class",
                serviceClass)));
    }

    private <T> Optional<Constructor<T>> findConstructor(Class<T> serviceClass, Class<?>... parameterTypes) {
        try {
            // getDeclaredConstructor also finds non-public constructors, but the parameter types
            // must match exactly.
            return Optional.of(serviceClass.getDeclaredConstructor(parameterTypes));
        } catch (NoSuchMethodException e) {
            return Optional.empty();
        }
    }

    private <T> T instantiate(Constructor<T> constructor, Object ... initargs) {
        try {
            return constructor.newInstance(initargs);
        } catch (InstantiationException | InvocationTargetException | IllegalAccessException e) {
            // Reflection failures, including exceptions thrown by the constructor itself, surface
            // as IllegalStateException naming the class.
            throw new IllegalStateException(String.format("Unable to instantiate %s", constructor.getDeclaringClass()), e);
        }
    }
}
