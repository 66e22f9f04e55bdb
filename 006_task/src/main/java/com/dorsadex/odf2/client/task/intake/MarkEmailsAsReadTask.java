/*
 * Intake processor for Email entities that loads a transaction's emails from the repository. It
 * "marks" each email as read by logging its subject and sleeping, and saves nothing back. Emails
 * are processed one after another, so each adds its own pause to the batch.
 */
package com.dorsadex.odf2.client.task.intake;

import com.dorsadex.odf2.client.model.Email;
import com.dorsadex.odf2.client.module.ClientOdfModule;
import com.dorsadex.odf2.client.repository.EmailRepository;
import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.multiprocess.task.intake.InputEntityProcessorTask;

import java.util.Collection;
import java.util.Random;
import java.util.UUID;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@BotTask
@Requires(ClientOdfModule.class)
public class MarkEmailsAsReadTask implements InputEntityProcessorTask<Email> {
  private static final Logger logger = LoggerFactory.getLogger(MarkEmailsAsReadTask.class);

  private final EmailRepository emailRepository;

  @Inject
  public MarkEmailsAsReadTask(EmailRepository emailRepository) {
    this.emailRepository = emailRepository;
  }

  @Override
  public Collection<Email> findInputEntities(UUID transactionId) {
    return emailRepository.findAll(transactionId);
  }

  @Override
  public void processInputEntities(Collection<Email> emails) {
    emails.forEach(this::markAsRead);
  }

  /**
   * Left empty, so processing changes no stored state.
   */
  @Override
  public void saveInputEntities(Collection<Email> emails) {
  }

  private void markAsRead(Email email) {
    logger.info("Email '{}' marked as read", email.getSubject());
    try {
      // Random.nextInt(500) returns 0 to 499, so each pause lasts 100 to 599 ms.
      Thread.sleep(100L + new Random().nextInt(500));
    } catch (InterruptedException e) {
      // Restores the interrupt flag so callers can see the interruption, while the remaining
      // emails are still processed.
      Thread.currentThread().interrupt();
    }
  }
}
