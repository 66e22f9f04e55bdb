package com.dorsadex.odf2.service.s3;

import com.dorsadex.odf2.core.cdi.OdfModule;

/**
 * The S3 storage of the run.
 */
public class S3Module implements OdfModule {
}
