package com.dorsadex.odf.processor;

import com.dorsadex.odf.api.domain.Document;
import com.dorsadex.odf.api.domain.Transaction;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Provides ability to convert one document to another which will replace original document
 */
public abstract class DocumentConverter implements TransactionProcessor {

	/**
	 * Converts all matched (by {@link #getDocumentFilter()}) documents to new ones (by {@link #convertDocument(Document)})
	 * and updates transaction with converted documents
	 *
	 * @param transaction for processing
	 * @return converted {@link Transaction}
	 */
	@Override
	public Transaction transform(Transaction transaction) {
		return convertMatchingDocuments(transaction);
	}

	protected Transaction convertMatchingDocuments(Transaction transaction) {
		// Collecting into a HashSet converts each equal document only once, while removeAll below
		// still drops every equal copy from the docs.
		Set<Document> matchingDocuments = transaction.getDocs().stream()
				.filter(getDocumentFilter())
				.collect(Collectors.toCollection(HashSet::new));

		// Originals are removed before results are added, so a converted document equal to an
		// original stays in the docs.
		transaction.getDocs().removeAll(matchingDocuments);
		// One document may yield several documents, or none when the set is empty.
		Set<Document> convertedDocuments = matchingDocuments.stream()
				.flatMap(doc -> convertDocument(doc).stream())
				.collect(Collectors.toCollection(HashSet::new));
		transaction.getDocs().addAll(convertedDocuments);

		return transaction;
	}

	/**
	 * Provides filter to select documents which should be converted
	 *
	 * @return {@link Document} predicate
	 */
	protected abstract Predicate<Document> getDocumentFilter();

	/**
	 * Converts {@link Document} to another one
	 *
	 * @param doc {@link Document} for conversion
	 * @return converted {@link Document}
	 */
	protected abstract Set<Document> convertDocument(Document doc);
}
