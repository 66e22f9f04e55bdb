/*
 * Resolves a classpath resource name to a file system Path, failing with a NullPointerException
 * naming the resource when the class loader cannot find it.
 */
package com.dorsadex.odf2.regression.bundle.util;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

public class TestResourcesUtil {
    public static Path getResource(String name) throws URISyntaxException {
        final URL resource = TestResourcesUtil.class.getClassLoader().getResource(name);
        Objects.requireNonNull(resource, String.format("Unable to find resource '%s' on classpath", name));
        return Paths.get(resource.toURI());
    }
}
