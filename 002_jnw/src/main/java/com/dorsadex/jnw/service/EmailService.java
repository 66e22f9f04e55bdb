/*
 * Contract for fetching pending emails, each pairing a sender with documents.
 */
package com.dorsadex.jnw.service;

import com.dorsadex.jnw.model.output.Email;

import java.util.List;

public interface EmailService {

    List<Email> readEmails();
}
