/*
 * Turns a Play services Status into a checked exception that reuses StatusException's
 * code-and-message text.
 */
package app.status;

import com.google.android.gms.common.api.Status;

public final class ApiStatusException extends StatusException {
    public ApiStatusException(Status status) {
        super(status);
    }
}
