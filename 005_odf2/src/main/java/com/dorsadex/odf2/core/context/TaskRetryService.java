package com.dorsadex.odf2.core.context;

/**
 * Asks the platform to run the task again later.
 */
public interface TaskRetryService {
}
