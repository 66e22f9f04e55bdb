/*
 * Lets each mail server client translate messages both ways between the shared model and its own
 * API type.
 */
package com.dorsadex.odf.mail;

/**
 * Converts between the ODF message model and the message type N of one mail server API.
 */
public interface MessageConverter<N> {

    N toNativeMessage(OdfEmailMessage message);

    OdfEmailMessage toOdfMessage(N nativeMessage);
}
