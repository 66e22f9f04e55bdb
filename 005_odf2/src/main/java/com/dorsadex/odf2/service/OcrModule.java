/*
 * Provides the OCR client that tasks get under the OcrSdk12 qualifier, built from the default
 * services' OCR SDK 12 server and one S3 bucket. The Requires annotation brings in S3Module, which
 * supplies the S3Service this provider takes. Being a singleton, one client and one bucket serve
 * the whole run.
 */
package com.dorsadex.odf2.service;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.settings.OdfConfigurationItem;
import com.dorsadex.odf2.service.ocr.OcrSdk12;
import com.dorsadex.odf2.service.ocr.OcrSdk12Service;
import com.dorsadex.odf2.service.ocr.OcrService;
import com.dorsadex.odf2.service.s3.S3Module;
import com.dorsadex.odf2.service.s3.S3Service;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

/**
 * OCR of the run's documents. The OCR tasks also get the S3 storage, where their documents are.
 */
@Requires(S3Module.class)
public class OcrModule implements OdfModule {

    /**
     * The OCR SDK 12 server of the default services; documents and results pass through the bucket
     * configured as {@code odf.ocr.s3.bucket}.
     */
    @Provides
    @Singleton
    @OcrSdk12
    public OcrService ocrService(
            @com.dorsadex.odf2.core.dorsatix.service.ocr.OcrSdk12 com.dorsadex.odf2.core.dorsatix.service.ocr.OcrService server,
            S3Service s3Service, Configuration configuration) {
        // The bucket is named once here, so every submit and every result of this client uses that
        // same bucket.
        return new OcrSdk12Service(server,
                s3Service.getBucket(configuration.getRequiredProperty(OdfConfigurationItem.OCR_S3_BUCKET)));
    }
}
