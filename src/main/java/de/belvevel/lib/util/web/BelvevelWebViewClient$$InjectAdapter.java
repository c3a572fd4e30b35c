/*
 * Dagger members injector for BelvevelWebViewClient. attach looks up the SearchBarController and
 * WebViewController bindings through the linker by key. getDependencies reports both as
 * members-injection dependencies. injectMembers copies each binding's instance into the client's
 * fields. attach must run before injectMembers, because the two binding fields stay null until
 * then.
 */
package de.belvevel.lib.util.web;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.belvevel.lib.util.SearchBarController;

import java.util.Set;

public final class BelvevelWebViewClient$$InjectAdapter extends Binding<BelvevelWebViewClient>
                        implements MembersInjector<BelvevelWebViewClient> {
  private Binding<SearchBarController> searchBarController;
  private Binding<WebViewController> webViewController;

  public BelvevelWebViewClient$$InjectAdapter() {
    // There is no provide key and the binding is not a singleton, so this adapter only fills
    // members of an instance that already exists.
    super(null, "members/de.belvevel.lib.util.web.BelvevelWebViewClient", false, BelvevelWebViewClient.class);
  }

  @Override
  public void attach(Linker linker) {
    searchBarController = (Binding<SearchBarController>) linker.requestBinding("de.belvevel.lib.util.SearchBarController", BelvevelWebViewClient.class, getClass().getClassLoader());
    webViewController = (Binding<WebViewController>) linker.requestBinding("de.belvevel.lib.util.web.WebViewController", BelvevelWebViewClient.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(searchBarController);
    injectMembersBindings.add(webViewController);
  }

  @Override
  public void injectMembers(BelvevelWebViewClient object) {
    object.searchBarController = searchBarController.get();
    object.webViewController = webViewController.get();
  }

}
