/*
 * Reads values from a Groovy Binding, unwrapping runtime Variable wrappers and reporting absent or
 * EmptyVariable entries as an empty Optional. Raw lookup feeds the typed lookup, which feeds the
 * required one. The task item under 'item' is read once at construction, and the run ids and step
 * name come from its run and campaign.
 */
package com.dorsadex.odf2.core.dorsatix;

import com.zallero.crowdcontrol.dorsatix.CampaignDto;
import com.zallero.crowdcontrol.dorsatix.RunDto;
import com.zallero.crowdcontrol.dorsatix.DorsaTixTaskItem;
import com.dorsadex.odf2.core.OdfException;

import groovy.lang.Binding;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.springframework.util.StringUtils;
import org.dorsatix.runtime.variables.EmptyVariable;
import org.dorsatix.runtime.variables.Variable;

public class BindingReader {

    private final Binding binding;
    private final DorsaTixTaskItem taskItem;

    public BindingReader(Binding binding) {
        this.binding = Objects.requireNonNull(binding);
        // Construction fails with OdfException when 'item' is missing, empty or not a
        // DorsaTixTaskItem.
        taskItem = getRequiredVariable("item", DorsaTixTaskItem.class);
    }

    public DorsaTixTaskItem getTaskItem() {
        return taskItem;
    }

    public Optional<UUID> getBpRunId() {
        // Uses the root run's UUID, whereas getBpStepId uses the run's own. A run or id that is
        // absent gives empty, and a string that is not a UUID makes UUID.fromString throw
        // IllegalArgumentException.
        return Optional.ofNullable(taskItem.getRun())
                .map(RunDto::getRootRunUuid)
                .map(UUID::fromString);
    }

    public Optional<UUID> getBpStepId() {
        return Optional.ofNullable(taskItem.getRun())
                .map(RunDto::getUuid)
                .map(UUID::fromString);
    }

    public Optional<String> getBpStepName() {
        return Optional.ofNullable(taskItem.getCampaignDto()).map(CampaignDto::getTitle);
    }

    public Optional<Object> getVariable(String name) {
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Variable name must not be null or empty");
        }
        // A name absent from the binding is treated like an EmptyVariable, so both give
        // Optional.empty().
        Object variable = binding.hasVariable(name) ? binding.getVariable(name) : EmptyVariable.INSTANCE;
        if (variable instanceof EmptyVariable) {
            return Optional.empty();
        } else if (variable instanceof Variable) {
            // A Variable wrapping null also yields empty.
            return Optional.ofNullable(((Variable) variable).getWrappedObject());
        } else {
            return Optional.of(variable);
        }
    }

    public <T> Optional<T> getVariable(String name, Class<T> type) {
        Optional<Object> variable = getVariable(name);
        if (!variable.isPresent()) {
            return Optional.empty();
        }
        Object value = variable.get();
        // Subclasses pass the isInstance check. A present value of another type throws
        // OdfException rather than giving empty, for example a String stored under 'item' when a
        // DorsaTixTaskItem is asked for.
        if (type.isInstance(value)) {
            return variable.map(o -> (T) o);
        } else {
            throw new OdfException(String.format("Binding variable '%s' should contain " +
                    "instance of %s, but instead contains %s", name, type, value.getClass()));
        }
    }

    public <T> T getRequiredVariable(String name, Class<T> type) {
        return getVariable(name, type).orElseThrow(() ->
                new OdfException(String.format("Binding does not contain '%s' variable", name)));
    }
}
