package de.belvevel.lib.util;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.belvevel.lib.login.SessionController;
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
public final class SectionsUtil$$InjectAdapter extends Binding<SectionsUtil> implements Provider<SectionsUtil>, MembersInjector<SectionsUtil> {
  private Binding<SessionController> sessionController;

  private Binding<WebViewController> webViewController;

  public SectionsUtil$$InjectAdapter() {
    super("de.belvevel.lib.util.SectionsUtil", "members/de.belvevel.lib.util.SectionsUtil", false, SectionsUtil.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Both fields are resolved by their keys, with SectionsUtil as the requesting class for error
    // reporting.
    sessionController = (Binding<SessionController>) linker.requestBinding("de.belvevel.lib.login.SessionController", SectionsUtil.class, getClass().getClassLoader());
    webViewController = (Binding<WebViewController>) linker.requestBinding("de.belvevel.lib.util.web.WebViewController", SectionsUtil.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members-injection dependencies, which lets the graph check cycles through them.
    injectMembersBindings.add(sessionController);
    injectMembersBindings.add(webViewController);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding. Dependencies
   * will have already been provisioned and injected into its members.
   */
  @Override
  public SectionsUtil get() {
    // Constructing the object already runs Injector.inject, and the fields are then assigned again
    // from these bindings.
    SectionsUtil result = new SectionsUtil();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields of {@code object}.
   */
  @Override
  public void injectMembers(SectionsUtil object) {
    // Each get() returns whatever instance the linked binding provides, scoped or new.
    object.sessionController = sessionController.get();
    object.webViewController = webViewController.get();
  }
}
