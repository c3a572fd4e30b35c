/*
 * Dagger binding that fills the three @Inject fields of BelvevelJavaScriptInterface. attach asks
 * the Linker for the bindings of BasketCountViewController, SessionController and
 * WebViewController. getDependencies reports them as members-injection dependencies, and
 * injectMembers copies each binding's instance into the matching package-private field. attach
 * must run before injectMembers, since the binding fields start out null.
 */
package de.belvevel.lib.util.web;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.belvevel.lib.basket.BasketCountViewController;
import de.belvevel.lib.login.SessionController;

import java.util.Set;

/**
 * A binding for {@code de.belvevel.lib.util.web.BelvevelJavaScriptInterface}.
 */
public final class BelvevelJavaScriptInterface$$InjectAdapter extends Binding<BelvevelJavaScriptInterface> implements MembersInjector<BelvevelJavaScriptInterface> {
  private Binding<BasketCountViewController> basketCountViewController;
  private Binding<SessionController> sessionController;
  private Binding<WebViewController> webViewController;

  public BelvevelJavaScriptInterface$$InjectAdapter() {
    // The null provide key and the "members/" key make this binding inject fields only, never
    // construct the object; false means it is not a singleton.
    super(null, "members/de.belvevel.lib.util.web.BelvevelJavaScriptInterface", false, BelvevelJavaScriptInterface.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request passes BelvevelJavaScriptInterface as the requesting type and this adapter's
    // class loader for the lookup.
    basketCountViewController = (Binding<BasketCountViewController>) linker.requestBinding("de.belvevel.lib.basket.BasketCountViewController", BelvevelJavaScriptInterface.class, getClass().getClassLoader());
    sessionController = (Binding<SessionController>) linker.requestBinding("de.belvevel.lib.login.SessionController", BelvevelJavaScriptInterface.class, getClass().getClassLoader());
    webViewController = (Binding<WebViewController>) linker.requestBinding("de.belvevel.lib.util.web.WebViewController", BelvevelJavaScriptInterface.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(basketCountViewController);
    injectMembersBindings.add(sessionController);
    injectMembersBindings.add(webViewController);
  }

  @Override
  public void injectMembers(BelvevelJavaScriptInterface object) {
    object.basketCountViewController = basketCountViewController.get();
    object.sessionController = sessionController.get();
    object.webViewController = webViewController.get();
  }

}
