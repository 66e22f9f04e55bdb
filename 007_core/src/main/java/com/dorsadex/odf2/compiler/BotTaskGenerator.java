/*
 * Generates a bot task configuration file for an ODF task class during annotation processing: the
 * constructor loads the bot-task-template resource, and generateFor creates an output resource,
 * builds a map of values from the task class and writes the filled template into it.
 */
package com.dorsadex.odf2.compiler;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.processing.ProcessingEnvironment;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

public class BotTaskGenerator {

    private static final String TAB_INDENT = "    ";

    private final ProcessingEnvironment processingEnv;

    private final Template template;

    public BotTaskGenerator(ProcessingEnvironment processingEnv) throws IOException {
        this.processingEnv = processingEnv;
        this.template = new Template(getClass().getResource("/bot-task-template"));
    }

    public void generateFor(OdfTaskClass odfTaskClass) throws IOException {
        String botTaskName = odfTaskClass.getBotTaskName();
        // The file goes under CLASS_OUTPUT in package configs.main, named by the bot task name,
        // with the annotated class passed as its originating element.
        FileObject botTaskFile = processingEnv
                .getFiler()
                .createResource(
                        StandardLocation.CLASS_OUTPUT,
                        "configs.main",
                        botTaskName,
                        odfTaskClass.getAnnotatedClass()
                );

        generateBotTask(odfTaskClass, botTaskFile);
    }

    private void generateBotTask(OdfTaskClass odfTaskClass, FileObject botTaskFile) throws IOException {
        List<RequiredModule> requiredModules = odfTaskClass.getRequiredModules();
        Map<String, String> variables = new HashMap<>();
        variables.put("imports", getImports(odfTaskClass, requiredModules));
        // Module names are joined into a builder call, for example modules A and B give
        // ".withModules(A, B)"; with no modules the value is empty so no call is written.
        variables.put("modules", requiredModules.isEmpty()
                ? ""
                : requiredModules
                .stream()
                .map(RequiredModule::getSimpleName)
                .collect(Collectors.joining(", ", ".withModules(", ")")));
        variables.put("task", odfTaskClass.getAnnotatedClass().getSimpleName().toString());
        // The robotics marker is emitted only when the task asks for RPA, and carries its fleet
        // name in the attribute.
        String roboticsMarker = odfTaskClass.isRpaRequired()
                ? String.format("<robotics-flow-marker fleet=\"%s\" />", odfTaskClass.getRoboticsFleetName())
                : "";
        variables.put("roboticsMarker", roboticsMarker);
        try (Writer writer = botTaskFile.openWriter()) {
            writer.write(template.withVariables(variables));
        }
    }

    private String getImports(OdfTaskClass odfTaskClass, List<RequiredModule> requiredModules) {
        // The task class is imported first, then each module; joining with a line break plus two
        // indents keeps later lines aligned, while the first takes its indentation from the
        // template.
        String delimiter = System.lineSeparator() + TAB_INDENT + TAB_INDENT;

        return Stream
                .concat(Stream.of(odfTaskClass.getFQN()), requiredModules.stream().map(RequiredModule::getFQN))
                .map(type -> "import " + type)
                .collect(Collectors.joining(delimiter));
    }
}
