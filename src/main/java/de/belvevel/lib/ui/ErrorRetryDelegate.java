/*
 * Lets an error display ask its owner to redo the failed work.
 */
package de.belvevel.lib.ui;

public interface ErrorRetryDelegate {

    void onErrorRetry();
}
