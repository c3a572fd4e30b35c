/*
 * Concrete subclass of the abstract web client; its constructor passes the activity up and runs
 * member injection again after the parent's.
 */
package de.belvevel.lib.util.web;

import de.belvevel.lib.Injector;
import de.belvevel.lib.ui.BelvevelFragmentActivity;

public class BelvevelWebViewClientImpl extends BelvevelWebViewClient {
    public BelvevelWebViewClientImpl(BelvevelFragmentActivity mainActivity) {
        super(mainActivity);
        Injector.inject(this);
    }
}
