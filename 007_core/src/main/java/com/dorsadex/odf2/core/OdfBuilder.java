/*
 * Collects modules into a ModuleGraph, by instance, by class or from a Groovy binding, and hands
 * that graph to a new Odf in build(). The graph keeps one module per class, so adding the same
 * class again replaces the earlier module.
 */
package com.dorsadex.odf2.core;

import com.dorsadex.odf2.core.cdi.ModuleGraph;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.dorsatix.DorsaTixIntegrationModule;

import groovy.lang.Binding;

public class OdfBuilder {

    /**
     * Package-private so code in this package can read the graph that build() will use.
     */
    final ModuleGraph moduleGraph = new ModuleGraph();

    /**
     * The binding is wrapped in a DorsaTixIntegrationModule, which is registered like any other
     * module instance.
     */
    public OdfBuilder withBinding(Binding binding) {
        moduleGraph.addModule(new DorsaTixIntegrationModule(binding));
        return this;
    }

    public OdfBuilder withModules(OdfModule... modules) {
        for (OdfModule module : modules) {
            moduleGraph.addModule(module);
        }
        return this;
    }

    @SafeVarargs
    public final OdfBuilder withModules(Class<? extends OdfModule>... modules) {
        for (Class<? extends OdfModule> moduleClass : modules) {
            moduleGraph.addModule(moduleClass);
        }
        return this;
    }

    /**
     * The builder's own graph is passed, and the Odf constructor adds an InjectorModule to it.
     */
    public Odf build() {
        return new Odf(moduleGraph);
    }
}
