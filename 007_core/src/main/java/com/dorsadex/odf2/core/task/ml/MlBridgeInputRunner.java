/*
 * Prepares the request for an ML engine. For a transaction in a supported in-progress status, it
 * loads the task's business entity and resolves the document text from the entity's external link.
 * It then writes the document, entity uuid, model id and failure flag as output columns. The
 * document is either the link value itself or, for http and https links, the response body fetched
 * with the HTTP client from the binding variable named http.
 */
package com.dorsadex.odf2.core.task.ml;

import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.TransactionOperation;
import com.dorsadex.odf2.core.dorsatix.BindingReader;
import com.dorsadex.odf2.core.dorsatix.TaskOutput;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.dorsatix.runtime.web.HttpInfo;

public class MlBridgeInputRunner implements OdfSingleResultTaskRunner<MlBridgeInputTask<?>> {

  public static final Predicate<CurrentTransaction> SUPPORTED_STATUS =
      TransactionStatus.anyAppliesTo(TransactionStatus.INTAKE_IN_PROGRESS, TransactionStatus.PROCESSING_IN_PROGRESS,
          TransactionStatus.SUBMISSION_IN_PROGRESS);

  private final CurrentTransaction currentTransaction;
  private final TransactionOperation transactionOperation;
  private final TaskOutput taskOutput;
  private final HttpInfo httpInfo;
  private final Logger logger;

  @Inject
  public MlBridgeInputRunner(
      CurrentTransaction currentTransaction,
      TransactionOperation transactionOperation,
      TaskOutput taskOutput,
      BindingReader bindingReader,
      Logger logger
  ) {
    this.currentTransaction = currentTransaction;
    this.transactionOperation = transactionOperation;
    this.taskOutput = taskOutput;
    // The binding variable is read once at construction and its client is reused for every fetch.
    this.httpInfo = bindingReader.getRequiredVariable("http", HttpInfo.class);
    this.logger = logger;
  }

  @Override
  public SingleResult run(MlBridgeInputTask<?> task) {
    return runParametrized(task);
  }

  private <T extends BusinessEntity> SingleResult runParametrized(MlBridgeInputTask<T> task) {
    if (!SUPPORTED_STATUS.test(currentTransaction)) {
      return transactionOperation.unchangedTransactionOutput();
    }

    // Column writes run inside doWithCurrentTransaction, which produces the single result; the
    // _sys_entity_id column is what MlBridgeOutputRunner later reads back from its task input.
    return transactionOperation.doWithCurrentTransaction(() -> {
      T entity = task.getEntity(currentTransaction.getRequiredId());
      taskOutput.setColumn("document", getDocumentContent(entity.getExternalLink()));
      taskOutput.setColumn("_sys_entity_id", entity.getUuid().toString());
      taskOutput.setColumn("model_id", task.getModelId(entity));
      taskOutput.setColumn("go_forward_on_failure", String.valueOf(task.goForwardOnFailure()));
    });
  }

  private String getDocumentContent(String textLink) {
    if (StringUtils.isEmpty(textLink)) {
      throw new OdfException("The field with document link is empty.");
    }

    if (!textLink.startsWith("http://") && !textLink.startsWith("https://")) {
      return textLink;
    }

    return getContent(textLink);
  }

  private String getContent(String textLink) {
    GetMethod method = new GetMethod(textLink);
    try {
      httpInfo.client.executeMethod(method);
      // Only status 200 is accepted; any other code, including other 2xx codes, is logged with the
      // response body and raised as an OdfException.
      if (method.getStatusCode() != HttpURLConnection.HTTP_OK) {
        String errorMessage = String.format(
            "Unable to retrieve document content by link: %s. Response code: %d. Response body: %s",
            textLink, method.getStatusCode(), method.getResponseBodyAsString()
        );
        logger.error(errorMessage);

        throw new OdfException(errorMessage);
      }

      return method.getResponseBodyAsString();
    } catch (IOException e) {
      throw new OdfException(String.format("Unable to get response by link: %s", textLink), e);
    }
  }
}
