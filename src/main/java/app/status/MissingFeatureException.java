/*
 * Unchecked exception that keeps the unavailable Feature; its message is "Missing " followed by
 * the feature's string form.
 */
package app.status;

import com.google.android.gms.common.Feature;

public final class MissingFeatureException extends UnsupportedOperationException {          public final Feature feature;      public MissingFeatureException(Feature feature) {      this.feature = feature;   }       @Override     public final String getMessage() {      return "Missing " + feature;  }}
