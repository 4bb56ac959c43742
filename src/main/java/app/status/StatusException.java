/*
 * Checked exception whose message joins a Status's code and message with a colon.
 */
package app.status;

import com.google.android.gms.common.api.Status;

public class StatusException extends Exception {
    public StatusException(Status status) {
        // A null status message becomes empty, so code 8 with no message yields "8: ".
        super(status.getStatusCode() + ": " + (status.getStatusMessage() == null ? "" : status.getStatusMessage()));
    }
}
