/*
 * A plain settings holder: Lombok generates getters and a constructor taking endpoint, user,
 * password, Exchange version and retry strategy, in that order. The retry strategy governs every
 * request the client makes.
 */
package com.dorsadex.odf.mail.ews;

import com.dorsadex.odf.mail.util.RetryStrategy;

import lombok.AllArgsConstructor;
import lombok.Getter;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

/**
 * Access to one user's Exchange mailbox: the EWS endpoint URL, e.g.
 * {@code https://mail.example.com/EWS/Exchange.asmx}, the user's credentials and the server version.
 */
@Getter
@AllArgsConstructor
public class EwsEmailClientConfiguration {
	private final String endpoint;
	private final String user;
	private final String password;
	private final ExchangeVersion exchangeVersion;
	private final RetryStrategy retryStrategy;
}
