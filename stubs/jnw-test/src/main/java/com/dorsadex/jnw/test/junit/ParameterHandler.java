package com.dorsadex.jnw.test.junit;

/**
 * Stand-in: the worker JUnit extension's source of test parameters of one type. Every handler that is a
 * bean of the test's Spring context resolves the parameters of its type and hears when each scope ends.
 */
public interface ParameterHandler {

    Class<?> getType();

    Object resolve(TestScope scope);

    void afterAll();

    void afterEach();

    void afterTest();
}
