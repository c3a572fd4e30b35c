/*
 * Dagger binding for SplashActivity. attach asks the linker for SessionController, UserController
 * and the members injector of BelvevelFragmentActivity. getDependencies reports all three as
 * members-injection dependencies. injectMembers fills both controller fields and then the
 * inherited ones.
 */
package de.belvevel.lib.ui;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.belvevel.lib.login.SessionController;
import de.belvevel.lib.login.UserController;

import java.util.Set;

import javax.inject.Provider;

public final class SplashActivity$$InjectAdapter extends Binding<SplashActivity> implements Provider<SplashActivity>, MembersInjector<SplashActivity> {
    private Binding<SessionController> sessionController;
    private Binding<UserController> userController;
    private Binding<BelvevelFragmentActivity> supertype;

    public SplashActivity$$InjectAdapter() {
        super("de.belvevel.lib.ui.SplashActivity", "members/de.belvevel.lib.ui.SplashActivity", false, SplashActivity.class);
    }

    public void attach(Linker linker) {
        this.sessionController = (Binding)linker.requestBinding("de.belvevel.lib.login.SessionController", SplashActivity.class, this.getClass().getClassLoader());
        this.userController = (Binding)linker.requestBinding("de.belvevel.lib.login.UserController", SplashActivity.class, this.getClass().getClassLoader());
        // The members/ key requests the superclass's members injector rather than a provider of
        // it.
        this.supertype = (Binding)linker.requestBinding("members/de.belvevel.lib.ui.BelvevelFragmentActivity", SplashActivity.class, this.getClass().getClassLoader(), false, true);
    }

    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this.sessionController);
        injectMembersBindings.add(this.userController);
        injectMembersBindings.add(this.supertype);
    }

    public SplashActivity get() {
        // Built with new and injected at once; Android-created instances inject themselves in
        // onCreate instead.
        SplashActivity result = new SplashActivity();
        this.injectMembers(result);
        return result;
    }

    public void injectMembers(SplashActivity object) {
        // Both controllers are set before the superclass binding runs, so all three injections act
        // on the same object.
        object.sessionController = (SessionController)this.sessionController.get();
        object.userController = (UserController)this.userController.get();
        this.supertype.injectMembers(object);
    }
}
