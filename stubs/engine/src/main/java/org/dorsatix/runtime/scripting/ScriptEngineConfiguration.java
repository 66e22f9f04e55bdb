package org.dorsatix.runtime.scripting;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in: what the DorsaTix engine's script engines see beside the classpath: classes imported into
 * every script and further classpath entries (jars or directories).
 */
public class ScriptEngineConfiguration {
    private final Set<String> classes;
    private final Set<String> classpaths;

    private ScriptEngineConfiguration(Set<String> classes, Set<String> classpaths) {
        this.classes = Collections.unmodifiableSet(classes);
        this.classpaths = Collections.unmodifiableSet(classpaths);
    }

    /**
     * A builder that starts from the given configuration's classes and classpaths.
     */
    public static Builder builder(ScriptEngineConfiguration base) {
        return new Builder().withClasses(base.classes).withClasspaths(base.classpaths);
    }

    public Set<String> getClasses() {
        return classes;
    }

    public Set<String> getClasspaths() {
        return classpaths;
    }

    public static class Builder {
        private final Set<String> classes = new LinkedHashSet<>();
        private final Set<String> classpaths = new LinkedHashSet<>();

        public Builder withClasses(Collection<String> classNames) {
            classes.addAll(classNames);
            return this;
        }

        public Builder withClasspaths(Collection<String> paths) {
            classpaths.addAll(paths);
            return this;
        }

        public ScriptEngineConfiguration build() {
            return new ScriptEngineConfiguration(new LinkedHashSet<>(classes), new LinkedHashSet<>(classpaths));
        }
    }
}
