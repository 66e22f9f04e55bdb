package org.dorsatix.runtime.scripting;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.Primitive;
import bsh.TargetError;

import java.util.Map;

/**
 * Stand-in: the DorsaTix engine's BeanShell engine, which a pool lends to one run at a time.
 */
public class BeanShellScriptEngine extends ScriptEngine {

    /**
     * The variables the script leaves set at its top level go into the context. An exception the
     * script throws is rethrown as it is when unchecked.
     */
    @Override
    public void evaluate(String script, Map<String, Object> context, ScriptEngineConfiguration configuration) {
        Interpreter interpreter = new Interpreter();
        interpreter.setClassLoader(Thread.currentThread().getContextClassLoader());
        try {
            for (Map.Entry<String, Object> variable : variables.entrySet()) {
                interpreter.set(variable.getKey(), variable.getValue());
            }
            for (Map.Entry<String, Object> variable : context.entrySet()) {
                interpreter.set(variable.getKey(), variable.getValue());
            }
            for (String className : configuration.getClasses()) {
                interpreter.eval("import " + className + ";");
            }
            interpreter.eval(script);
            for (String name : interpreter.getNameSpace().getVariableNames()) {
                if (!"bsh".equals(name) && !variables.containsKey(name)) {
                    context.put(name, Primitive.unwrap(interpreter.get(name)));
                }
            }
        } catch (TargetError e) {
            if (e.getTarget() instanceof RuntimeException) {
                throw (RuntimeException) e.getTarget();
            }
            throw new IllegalStateException("BeanShell script failed: " + e.getTarget(), e.getTarget());
        } catch (EvalError e) {
            throw new IllegalStateException("BeanShell script failed: " + e.getMessage(), e);
        }
    }
}
