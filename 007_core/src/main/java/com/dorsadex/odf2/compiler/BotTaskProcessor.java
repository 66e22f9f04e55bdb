/*
 * Annotation processor that turns each @BotTask class into a config file during compilation. init
 * builds one BotTaskGenerator that serves every round. process wraps each annotated class in an
 * OdfTaskClass and hands it to that generator. A template that cannot be read stops the processor
 * at start, while a config that cannot be written only marks its own class.
 */
package com.dorsadex.odf2.compiler;

import java.io.IOException;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;

/**
 * Writes the config of every {@link BotTask} class of the compiled module.
 */
@SupportedAnnotationTypes("com.dorsadex.odf2.compiler.BotTask")
public class BotTaskProcessor extends AbstractProcessor {

    private BotTaskGenerator generator;

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        try {
            // Built once and shared by all rounds; an IOException here becomes an
            // IllegalStateException, so no round runs.
            generator = new BotTaskGenerator(processingEnv);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read the bot task template", e);
        }
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // latestSupported avoids a warning about an unsupported source version when a newer JDK
        // compiles the module.
        return SourceVersion.latestSupported();
    }

    /**
     * A class whose config cannot be written fails the compilation with an error on that class.
     */
    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // typesIn keeps only type elements, and each round offers only the classes annotated in
        // that round's sources; one failing class does not stop the loop.
        for (TypeElement taskClass : ElementFilter.typesIn(roundEnv.getElementsAnnotatedWith(BotTask.class))) {
            try {
                generator.generateFor(new OdfTaskClass(taskClass));
            } catch (IOException e) {
                processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
                        "Unable to write the bot task config: " + e, taskClass);
            }
        }
        // Returning true claims @BotTask, so later processors are not offered it.
        return true;
    }
}
