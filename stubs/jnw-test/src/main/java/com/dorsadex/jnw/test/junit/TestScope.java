package com.dorsadex.jnw.test.junit;

/**
 * Stand-in: the worker JUnit extension's lifetimes of a resolved test parameter.
 */
public enum TestScope {
    /**
     * Parameters of the test class's constructor and of its {@code @BeforeAll}/{@code @AfterAll} methods,
     * ended after all tests of the class.
     */
    CLASS,
    /**
     * Parameters of {@code @BeforeEach}/{@code @AfterEach} methods, ended after each test and its
     * {@code @AfterEach} methods.
     */
    EACH_TEST,
    /**
     * Parameters of a test method, ended as soon as the test method has run.
     */
    TEST
}
