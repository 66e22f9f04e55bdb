/*
 * All reading is inherited from BindingReader; this subclass only hands its constructor the Groovy
 * Binding.
 */
package com.dorsadex.odf2.core.dorsatix;

import groovy.lang.Binding;

/**
 * Reads the variables the DorsaTix engine hands to the task's script.
 */
public class DorsaTixBindingReader extends BindingReader {

    public DorsaTixBindingReader(Binding binding) {
        super(binding);
    }
}
