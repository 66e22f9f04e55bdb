/*
 * Reads what bot task generation needs from one annotated task type: its names, the @BotTask
 * settings for RPA and fleet, and the modules listed in @Requires annotations.
 */
package com.dorsadex.odf2.compiler;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;

public class OdfTaskClass {

    private static final String REQUIRES_ANNOTATION = "com.dorsadex.odf2.core.cdi.Requires";
    private final TypeElement annotatedClass;

    public OdfTaskClass(TypeElement annotatedClass) {
        this.annotatedClass = annotatedClass;
    }

    public TypeElement getAnnotatedClass() {
        return annotatedClass;
    }

    public String getFQN() {
        return annotatedClass.getQualifiedName().toString();
    }

    public String getSimpleName() {
        return annotatedClass.getSimpleName().toString();
    }

    public String getBotTaskName() {
        return new BotTaskName(annotatedClass).toString();
    }

    public boolean isRpaRequired() {
        return annotatedClass.getAnnotation(BotTask.class).requireRpa();
    }

    public String getRoboticsFleetName() {
        return annotatedClass.getAnnotation(BotTask.class).roboticsFleet();
    }

    public List<RequiredModule> getRequiredModules() {
        return annotatedClass.getAnnotationMirrors().stream()
                .filter(annotationMirror -> Objects.equals(annotationMirror.getAnnotationType().toString(), REQUIRES_ANNOTATION))
                .flatMap(annotationMirror -> getParameterValue(annotationMirror, "value"))
                .distinct()
                .map(RequiredModule::new)
                .collect(Collectors.toList());
    }

    /**
     * getElementValues holds only explicitly written elements, so an omitted value gives an empty
     * stream. An array value arrives as a List of annotation values, each turned into one string;
     * a single value gives a one-element stream.
     */
    private Stream<String> getParameterValue(AnnotationMirror annotationMirror, String key) {
        for (Map.Entry<? extends ExecutableElement, ? extends AnnotationValue> entry : annotationMirror.getElementValues().entrySet()) {
            if (entry.getKey().getSimpleName().contentEquals(key)) {
                Object value = entry.getValue().getValue();
                if (value instanceof List) {
                    return ((List<?>) value).stream().map(String::valueOf);
                }
                return Stream.of(String.valueOf(value));
            }
        }

        return Stream.empty();
    }
}
