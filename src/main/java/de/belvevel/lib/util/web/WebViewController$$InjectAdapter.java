/*
 * Dagger binding that both constructs and injects WebViewController. get calls the no-argument
 * constructor and then injectMembers, which sets sessionController from the binding that attach
 * requested from the Linker, so attach must run before get.
 */
package de.belvevel.lib.util.web;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.belvevel.lib.login.SessionController;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code de.belvevel.lib.util.web.WebViewController}.
 */
public final class WebViewController$$InjectAdapter extends Binding<WebViewController> implements Provider<WebViewController>, MembersInjector<WebViewController> {
  private Binding<SessionController> sessionController;

  public WebViewController$$InjectAdapter() {
    // Having a provide key as well as the "members/" key lets the graph supply instances; false
    // marks it as not a singleton, and each get builds a new object.
    super("de.belvevel.lib.util.web.WebViewController", "members/de.belvevel.lib.util.web.WebViewController", false, WebViewController.class);
  }

  @Override
  public void attach(Linker linker) {
    sessionController = (Binding<SessionController>) linker.requestBinding("de.belvevel.lib.login.SessionController", WebViewController.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(sessionController);
  }

  @Override
  public WebViewController get() {
    WebViewController result = new WebViewController();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(WebViewController object) {
    object.sessionController = sessionController.get();
  }

}
