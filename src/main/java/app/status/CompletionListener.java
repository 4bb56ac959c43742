/*
 * Callback contract that receives a Result once some operation completes.
 */
package app.status;

import model.Result;

public interface CompletionListener {
    void onComplete(Result result);
}
