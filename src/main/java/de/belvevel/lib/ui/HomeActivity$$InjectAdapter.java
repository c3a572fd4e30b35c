/*
 * Dagger binding for HomeActivity. attach requests WebViewController and the superclass members
 * injector, and getDependencies lists both as members-injection dependencies. injectMembers sets
 * webViewController before filling the inherited fields.
 */
package de.belvevel.lib.ui;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.belvevel.lib.util.web.WebViewController;

import java.util.Set;

import javax.inject.Provider;

public final class HomeActivity$$InjectAdapter extends Binding<HomeActivity> implements Provider<HomeActivity>, MembersInjector<HomeActivity> {
    private Binding<WebViewController> webViewController;
    private Binding<BelvevelFragmentActivity> supertype;

    public HomeActivity$$InjectAdapter() {
        super("de.belvevel.lib.ui.HomeActivity", "members/de.belvevel.lib.ui.HomeActivity", false, HomeActivity.class);
    }

    public void attach(Linker linker) {
        this.webViewController = (Binding)linker.requestBinding("de.belvevel.lib.util.web.WebViewController", HomeActivity.class, this.getClass().getClassLoader());
        // The members/ key yields the members injector of BelvevelFragmentActivity, so fields
        // declared in the superclass are injected too.
        this.supertype = (Binding)linker.requestBinding("members/de.belvevel.lib.ui.BelvevelFragmentActivity", HomeActivity.class, this.getClass().getClassLoader(), false, true);
    }

    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this.webViewController);
        injectMembersBindings.add(this.supertype);
    }

    public HomeActivity get() {
        // The activity is created with new and injected at once; Android-started instances inject
        // themselves in onCreate.
        HomeActivity result = new HomeActivity();
        this.injectMembers(result);
        return result;
    }

    public void injectMembers(HomeActivity object) {
        object.webViewController = (WebViewController)this.webViewController.get();
        this.supertype.injectMembers(object);
    }
}
