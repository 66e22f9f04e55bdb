/*
 * Strips the ".class" suffix from a class literal's text to get the fully qualified name; a value
 * without the suffix is kept as it is.
 */
package com.dorsadex.odf2.compiler;

/**
 * A module named in {@code @Requires}, as the compiler writes its value: "pkg.Module.class".
 */
public class RequiredModule {

    private static final String CLASS_SUFFIX = ".class";

    private final String fqn;

    public RequiredModule(String classLiteral) {
        this.fqn = classLiteral.endsWith(CLASS_SUFFIX)
                ? classLiteral.substring(0, classLiteral.length() - CLASS_SUFFIX.length())
                : classLiteral;
    }

    public String getFQN() {
        return fqn;
    }

    public String getSimpleName() {
        // Text after the last dot: "pkg.Module" gives "Module", and a name with no dot is returned
        // whole because lastIndexOf gives -1.
        return fqn.substring(fqn.lastIndexOf('.') + 1);
    }
}
