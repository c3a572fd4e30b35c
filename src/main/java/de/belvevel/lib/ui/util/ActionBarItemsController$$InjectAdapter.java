/*
 * Connects Dagger's object graph to ActionBarItemsController by field injection. attach looks up
 * one binding per injected controller by its key string, getDependencies reports those bindings as
 * members-injection dependencies, and injectMembers copies each binding's value into the target's
 * package-visible fields. attach must run before injectMembers, because the three binding fields
 * stay null until then.
 */
package de.belvevel.lib.ui.util;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.belvevel.lib.basket.BasketCountViewController;
import de.belvevel.lib.login.SessionController;
import de.belvevel.lib.util.web.WebViewController;

import java.util.Set;

/**
 * A resolved binding for {@link ActionBarItemsController}.
 */
public final class ActionBarItemsController$$InjectAdapter
        extends Binding<ActionBarItemsController>
        implements MembersInjector<ActionBarItemsController> {
    private Binding<BasketCountViewController> basketCountViewController;
    private Binding<SessionController> sessionController;
    private Binding<WebViewController> webViewController;

    public ActionBarItemsController$$InjectAdapter() {
        // A null provide key means this binding only injects members into an existing instance and
        // never constructs one; the members key names the target class.
        super(null, "members/de.belvevel.lib.ui.util.ActionBarItemsController", NOT_SINGLETON, ActionBarItemsController.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key string must equal the fully qualified name under which a module binds that
        // type, or linking fails for that dependency.
        basketCountViewController = (Binding<BasketCountViewController>) linker.requestBinding("de.belvevel.lib.basket.BasketCountViewController", ActionBarItemsController.class, getClass().getClassLoader());
        sessionController = (Binding<SessionController>) linker.requestBinding("de.belvevel.lib.login.SessionController", ActionBarItemsController.class, getClass().getClassLoader());
        webViewController = (Binding<WebViewController>) linker.requestBinding("de.belvevel.lib.util.web.WebViewController", ActionBarItemsController.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The bindings go into the members set rather than getBindings because they are read only
        // when fields are injected.
        injectMembersBindings.add(basketCountViewController);
        injectMembersBindings.add(sessionController);
        injectMembersBindings.add(webViewController);
    }

    @Override
    public void injectMembers(ActionBarItemsController object) {
        object.basketCountViewController = basketCountViewController.get();
        object.sessionController = sessionController.get();
        object.webViewController = webViewController.get();
    }

}
