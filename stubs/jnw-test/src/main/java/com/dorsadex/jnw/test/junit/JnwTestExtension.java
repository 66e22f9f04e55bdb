package com.dorsadex.jnw.test.junit;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.util.Collection;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.AfterTestExecutionCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.ParameterContext;
import org.junit.jupiter.api.extension.ParameterResolver;
import org.springframework.test.context.junit.jupiter.SpringExtension;

/**
 * Stand-in: the worker JUnit 5 extension. A test parameter whose type a {@link ParameterHandler} bean
 * of the test's Spring context names is resolved by that handler for the parameter's {@link TestScope},
 * and each handler hears when a test method, a test and the test class end.
 */
public class JnwTestExtension implements ParameterResolver, AfterTestExecutionCallback, AfterEachCallback,
        AfterAllCallback {

    @Override
    public boolean supportsParameter(ParameterContext parameterContext, ExtensionContext extensionContext) {
        return handler(parameterContext, extensionContext).isPresent();
    }

    @Override
    public Object resolveParameter(ParameterContext parameterContext, ExtensionContext extensionContext) {
        return handler(parameterContext, extensionContext).orElseThrow()
                .resolve(scope(parameterContext.getDeclaringExecutable()));
    }

    @Override
    public void afterTestExecution(ExtensionContext context) {
        handlers(context).forEach(ParameterHandler::afterTest);
    }

    @Override
    public void afterEach(ExtensionContext context) {
        handlers(context).forEach(ParameterHandler::afterEach);
    }

    @Override
    public void afterAll(ExtensionContext context) {
        handlers(context).forEach(ParameterHandler::afterAll);
    }

    private static TestScope scope(Executable executable) {
        if (executable instanceof Constructor || executable.isAnnotationPresent(BeforeAll.class)
                || executable.isAnnotationPresent(AfterAll.class)) {
            return TestScope.CLASS;
        }
        return executable.isAnnotationPresent(BeforeEach.class) || executable.isAnnotationPresent(AfterEach.class)
                ? TestScope.EACH_TEST : TestScope.TEST;
    }

    private static Optional<ParameterHandler> handler(ParameterContext parameterContext, ExtensionContext context) {
        return handlers(context).stream()
                .filter(handler -> handler.getType() == parameterContext.getParameter().getType())
                .findFirst();
    }

    private static Collection<ParameterHandler> handlers(ExtensionContext context) {
        return SpringExtension.getApplicationContext(context).getBeansOfType(ParameterHandler.class).values();
    }
}
