/*
 * Stand-in for the upload options of an obfuscated upload SDK that can't be had here. Own code,
 * written from its caller (UploadTask): extra query parameters, the body's MIME type, whether to
 * send a CRC32 of the body, a progress handler and a cancellation check.
 */
package com.b.a.b;

import java.util.Map;
import java.util.function.BooleanSupplier;

public final class i {
    final Map<String, String> params;
    final String mimeType;
    final boolean checkCrc;
    final g progress;
    final BooleanSupplier cancelled;

    public i(Map<String, String> params, String mimeType, boolean checkCrc, g progress,
             BooleanSupplier cancelled) {
        this.params = params;
        this.mimeType = mimeType;
        this.checkCrc = checkCrc;
        this.progress = progress;
        this.cancelled = cancelled;
    }
}
