package org.dorsatix.runtime.scripting;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.ArrayList;
import java.util.Map;

import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.customizers.ImportCustomizer;

/**
 * Stand-in: the DorsaTix engine's Groovy engine. The script's {@code binding} is the run's context.
 */
public class GroovyScriptEngine extends ScriptEngine {

    @Override
    public void evaluate(String script, Map<String, Object> context, ScriptEngineConfiguration configuration) {
        CompilerConfiguration compilerConfiguration = new CompilerConfiguration();
        compilerConfiguration.setClasspathList(new ArrayList<>(configuration.getClasspaths()));
        compilerConfiguration.addCompilationCustomizers(
                new ImportCustomizer().addImports(configuration.getClasses().toArray(new String[0])));
        new GroovyShell(Thread.currentThread().getContextClassLoader(), new ContextBinding(context), compilerConfiguration)
                .evaluate(script);
    }

    /**
     * The context's variables, then the engine's; assignments go into the context.
     */
    private class ContextBinding extends Binding {
        ContextBinding(Map<String, Object> context) {
            super(context);
        }

        @Override
        public Object getVariable(String name) {
            return super.hasVariable(name) || !variables.containsKey(name) ? super.getVariable(name) : variables.get(name);
        }

        @Override
        public boolean hasVariable(String name) {
            return super.hasVariable(name) || variables.containsKey(name);
        }
    }
}
