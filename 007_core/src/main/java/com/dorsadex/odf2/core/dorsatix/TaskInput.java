/*
 * Gives string-only access to binding variables, by raw name or by TaskVariable, whose toString
 * supplies the binding name. Every call goes through BindingReader, so a present non-string value
 * throws OdfException in both the optional and the required forms.
 */
package com.dorsadex.odf2.core.dorsatix;

import java.util.Optional;

public class TaskInput {

    private final BindingReader bindingReader;

    public TaskInput(BindingReader bindingReader) {
        this.bindingReader = bindingReader;
    }

    public Optional<String> getVariable(TaskVariable variable) {
        return getVariable(variable.toString());
    }

    public Optional<String> getVariable(String name) {
        return bindingReader.getVariable(name, String.class);
    }

    public String getRequiredVariable(TaskVariable variable) {
        return getRequiredVariable(variable.toString());
    }

    public String getRequiredVariable(String name) {
        return bindingReader.getRequiredVariable(name, String.class);
    }
}
