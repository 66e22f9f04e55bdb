/*
 * Common mailbox operations written against the shared message model. Fetches return streams of
 * converted messages. Operations on a message that already exists identify it by the server id it
 * carries, so they work only with messages read from a server.
 */
package com.dorsadex.odf.mail;

import java.util.stream.Stream;

/**
 * A mailbox client: fetches messages of a folder, sends, removes, marks and moves messages.
 */
public interface Odf2EmailClient {

    Stream<OdfEmailMessage> fetchMessages(EmailFolder folder, FetchOptions fetchOptions);

    Stream<OdfEmailMessage> fetchMessagesBySubject(EmailFolder folder, String subject, FetchOptions fetchOptions);

    Stream<OdfEmailMessage> fetchUnreadMessages(EmailFolder folder, FetchOptions fetchOptions);

    Stream<OdfEmailMessage> fetchUnreadMessagesBySubject(EmailFolder folder, String subject, FetchOptions fetchOptions);

    void removeMessage(OdfEmailMessage message);

    void sendMessage(OdfEmailMessage message);

    void markMessageAsRead(OdfEmailMessage message);

    void markMessageAsUnread(OdfEmailMessage message);

    void moveMessage(OdfEmailMessage message, EmailFolder destination);
}
