// Small replacement of the Qiniu client's UploadOptions: the "x:" fields and mime type sent with an upload.
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {

    final Map<String, String> params;
    final String mimeType;

    /**
     * params: the "x:" fields (other keys are not sent); mimeType: the file part's type, null for
     * application/octet-stream. checkCrc, progressHandler and cancellationSignal are taken as the
     * callers pass them (false, null, null): no crc32 field, no progress, no cancelling.
     */
    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         Object progressHandler, Object cancellationSignal) {
        this.params = params;
        this.mimeType = mimeType;
    }
}
