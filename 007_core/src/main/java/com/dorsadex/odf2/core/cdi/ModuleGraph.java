/*
 * Holds explicitly added modules keyed by their class and, on request, expands them with every
 * module named in their @Requires annotations, recursively. Required classes that were not added
 * explicitly are created through their no-argument constructor. An explicitly added instance is
 * always preferred over a fresh one of the same class, so modules built with arguments keep their
 * configuration. The expansion is rebuilt on each getAllModules call and not cached.
 */
package com.dorsadex.odf2.core.cdi;

import com.dorsadex.odf2.core.OdfException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A container for {@link OdfModule}s and resolver of their {@link Requires} annotations.
 */
public class ModuleGraph {
    /**
     * One entry per module class: adding a second instance of the same class overwrites the first.
     */
    private final Map<Class<? extends OdfModule>, OdfModule> explicitModules = new HashMap<>();

    public void addModule(Class<? extends OdfModule> odfModuleClass) {
        addModule(instantiate(odfModuleClass));
    }

    public void addModule(OdfModule odfModule) {
        explicitModules.put(odfModule.getClass(), odfModule);
    }

    /**
     * Collect added modules and their dependencies specified via {@link Requires} recursively.
     *
     * @return a collection of dependent modules
     */
    public Collection<OdfModule> getAllModules() {
        Map<Class<? extends OdfModule>, OdfModule> allModules = new HashMap<>();
        // HashMap iteration order is undefined, so the order of the returned modules is too.
        for (OdfModule explicitModule : explicitModules.values()) {
            addWithDependencies(explicitModule, explicitModules, allModules);
        }
        return Collections.unmodifiableCollection(allModules.values());
    }

    private void addWithDependencies(OdfModule odfModule,
                                     Map<Class<? extends OdfModule>, OdfModule> explicitModules,
                                     Map<Class<? extends OdfModule>, OdfModule> allModules) {
        Class<? extends OdfModule> moduleClass = odfModule.getClass();
        // A class already collected is skipped, which stops repeated work when two modules require
        // the same one.
        if (!allModules.containsKey(moduleClass)) {
            // The module is stored before its requirements are visited, so cycles end: if A
            // requires B and B requires A, A is stored, B is visited, and B finds A already
            // present.
            allModules.put(moduleClass, odfModule);
            Requires requires = moduleClass.getAnnotation(Requires.class);
            if (requires != null) {
                for (Class<? extends OdfModule> requiredModuleClass : requires.value()) {
                    if (!allModules.containsKey(requiredModuleClass)) {
                        // An explicit instance of a required class is used before falling back to
                        // a new default instance, even when the outer loop has not reached it yet.
                        if (explicitModules.containsKey(requiredModuleClass)) {
                            addWithDependencies(explicitModules.get(requiredModuleClass), explicitModules, allModules);
                        } else {
                            addWithDependencies(instantiate(requiredModuleClass), explicitModules, allModules);
                        }
                    }
                }
            }
        }
    }

    private static void collectRequiredModules(OdfModule odfModule, Map<Class<? extends OdfModule>, OdfModule> allModules) {
        Requires requires = odfModule.getClass().getAnnotation(Requires.class);
        if (requires != null) {
            for (Class<? extends OdfModule> requiredModuleClass : requires.value()) {
                if (!allModules.containsKey(requiredModuleClass)) {
                    allModules.put(requiredModuleClass, instantiate(requiredModuleClass));
                }
            }
        }
    }

    /**
     * Needs an accessible no-argument constructor; access and instantiation failures are rethrown
     * as OdfException naming the class.
     */
    private static OdfModule instantiate(Class<? extends OdfModule> odfModuleClass) {
        try {
            return odfModuleClass.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            throw new OdfException(String.format("Unable to instantiate module %s", odfModuleClass), e);
        }
    }
}
