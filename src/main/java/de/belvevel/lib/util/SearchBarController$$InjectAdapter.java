package de.belvevel.lib.util;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.belvevel.lib.util.web.WebViewController;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding is a collection of all the parameters necessary to produce an
 * instance to fulfill a dependency.
 *
 * <p>Bindings permit deferred dependencies. If a requested binding is not
 * immediately available, the binding's dependencies can be set later.
 *
 */
public final class SearchBarController$$InjectAdapter extends Binding<SearchBarController> implements Provider<SearchBarController>, MembersInjector<SearchBarController> {
  private Binding<WebViewController> webViewController;

  public SearchBarController$$InjectAdapter() {
    super("de.belvevel.lib.util.SearchBarController", "members/de.belvevel.lib.util.SearchBarController", false, SearchBarController.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Resolves the controller by its key at link time. The binding stays unsatisfied until the
    // linker has run.
    webViewController = (Binding<WebViewController>) linker.requestBinding("de.belvevel.lib.util.web.WebViewController", SearchBarController.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Registered as a members dependency only, since the constructor takes no arguments.
    injectMembersBindings.add(webViewController);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding. Dependencies
   * will have already been provisioned and injected into its members.
   */
  @Override
  public SearchBarController get() {
    // The constructor injects once through Injector, then injectMembers assigns the field a second
    // time from this binding.
    SearchBarController result = new SearchBarController();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields of {@code object}.
   */
  @Override
  public void injectMembers(SearchBarController object) {
    // Overwrites whatever the field held with the instance the linked binding provides.
    object.webViewController = webViewController.get();
  }
}
