/*
 * Searches a tree of child instances by their "title" property. The top-level list is tried in
 * order, each instance before its children, and the first title the predicate accepts wins.
 */
package com.dorsadex.spoke.bp;

import com.dorsadex.spoke.ctclient.model.IInstanceDTO;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class ChildInstances {

    private final List<IInstanceDTO> instances;

    public ChildInstances(List<IInstanceDTO> instances) {
        this.instances = instances;
    }

    public Optional<IInstanceDTO> findInstanceByName(String stepName) {
        return recursiveStepSearch(instances, stepName::equals);
    }

    Optional<IInstanceDTO> findInstance(Predicate<String> stepNamePredicate) {
        return recursiveStepSearch(instances, stepNamePredicate);
    }

    private Optional<IInstanceDTO> recursiveStepSearch(List<IInstanceDTO> instances, Predicate<String> stepNamePredicate) {
        return instances.stream()
                .flatMap(ChildInstances::flatten)
                .filter(instance -> instance.getPropertyAsString("title")
                        .filter(stepNamePredicate)
                        .isPresent())
                .findFirst();
    }

    /**
     * Pre-order flattening: for A with children B (which has child C) and D, the order is A, B, C,
     * D; null children count as none.
     */
    private static Stream<IInstanceDTO> flatten(IInstanceDTO instance) {
        return Stream.concat(
                Stream.of(instance),
                instance.getChildren() != null ? instance.getChildren().stream().flatMap(ChildInstances::flatten) : Stream.empty()
        );
    }
}
