package com.dorsadex.odf2.core.orm.model;

/**
 * An entity that brought a transaction in, such as a received document.
 */
public abstract class InputEntity extends OdfTransactionalEntity {
}
