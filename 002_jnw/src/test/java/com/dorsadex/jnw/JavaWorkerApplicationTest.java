/*
 * Runs the worker application end to end, one Spring Boot start per task, and reads each task's
 * output rows from the JSON lines it printed. The provider run yields one email, which is written
 * to a temporary file and fed to the processor. One processed row is written out as well, and both
 * files feed the notification task, whose row and log line are checked. A second test swaps in an
 * email service that asks for reprocessing and expects no rows, only the delay message.
 */
package com.dorsadex.jnw;

import static org.assertj.core.api.Assertions.assertThat;

import com.dorsadex.jnw.model.output.Email;
import com.dorsadex.jnw.service.EmailService;
import com.dorsadex.jnw.toolkit.annotation.processing.taskprocessor.ReprocessRequiredException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Primary;

@ExtendWith(OutputCaptureExtension.class)
class JavaWorkerApplicationTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * JUnit creates and removes this directory for each test; the task inputs are passed as paths
     * inside it.
     */
    @TempDir
    Path dir;

    @Test
    void documentsFlowFromProviderThroughProcessorToSenderNotification(CapturedOutput output) throws IOException {
        JsonNode emails = run(output, "--task=document-provider");
        assertThat(emails).hasSize(1);
        assertThat(emails.get(0).at("/sender/email").asText()).isEqualTo("test_sender@example.com");
        // The list sits in the Documents wrapper's documents field, so the second document is
        // found at /documents/documents/1.
        assertThat(emails.get(0).at("/documents/documents/1/s3Link").asText()).isEqualTo("test-folder/second-document");
        Path email = Files.writeString(dir.resolve("email.json"), emails.get(0).toString());

        JsonNode processed = run(output, "--task=document-processor", "--input=" + email);
        assertThat(processed).extracting(row -> row.at("/processedDocument/document/name").asText())
            .containsExactly("first-document", "second-document");
        assertThat(processed.get(1).at("/processedDocument/valid").asBoolean()).isTrue();
        assertThat(processed.get(1).at("/processedDocument/document/content").asText()).isEqualTo("pdf_content");
        Path document = Files.writeString(dir.resolve("document.json"), processed.get(1).toString());

        JsonNode notified = run(output, "--task=sender-notification",
            "--input=" + email, "--input=" + document);
        assertThat(notified).containsExactly(MAPPER.readTree(
            "{\"sender\":{\"name\":\"Test Sender\",\"email\":\"test_sender@example.com\"}}"));
        assertThat(output.getOut()).contains("A notification for Test Sender has been sent to test_sender@example.com"
            + " mailbox informing them that \"second-document\" document has been processed.");
    }

    @Test
    void reprocessRequestGivesNoRowsButTheDelayInWholeSeconds(CapturedOutput output) throws IOException {
        // Adding the class as an extra main source registers the @Primary bean, which Spring picks
        // over the regular email service.
        assertThat(run(output, "--task=document-provider",
            "--spring.main.sources=" + BusyEmailService.class.getName())).isEmpty();
        // A delay of 90 700 ms is reported as 90 s, so the fraction is dropped rather than rounded
        // up.
        assertThat(output.getOut()).contains("Task document-provider asks to be processed again after 90 s");
    }

    private JsonNode run(CapturedOutput output, String... args) throws IOException {
        // The captured output keeps growing across runs, so only text printed after this offset
        // belongs to this run.
        int start = output.getOut().length();
        SpringApplication.run(JavaWorkerApplication.class, args).close();
        // Lines that start with { are taken as rows and joined into one JSON array, so log lines
        // are skipped; a run with no rows gives [].
        return MAPPER.readTree(output.getOut().substring(start).lines()
            .filter(line -> line.startsWith("{"))
            .collect(Collectors.joining(",", "[", "]")));
    }

    @Primary
    static class BusyEmailService implements EmailService {

        @Override
        public List<Email> readEmails() {
            throw new ReprocessRequiredException(Duration.ofMillis(90_700));
        }
    }
}
