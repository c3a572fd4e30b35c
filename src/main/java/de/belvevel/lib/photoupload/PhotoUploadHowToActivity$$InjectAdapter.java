/*
 * Dagger binding for PhotoUploadHowToActivity. attach asks the linker for the WebViewController
 * binding and for the members injector of BelvevelFragmentActivity. getDependencies reports both
 * as members-injection dependencies. injectMembers sets the webViewController field and then lets
 * the superclass binding fill the inherited fields.
 */
package de.belvevel.lib.photoupload;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.belvevel.lib.ui.BelvevelFragmentActivity;
import de.belvevel.lib.util.web.WebViewController;

import java.util.Set;

import javax.inject.Provider;

public final class PhotoUploadHowToActivity$$InjectAdapter extends Binding<PhotoUploadHowToActivity> implements Provider<PhotoUploadHowToActivity>, MembersInjector<PhotoUploadHowToActivity> {
    private Binding<WebViewController> webViewController;
    private Binding<BelvevelFragmentActivity> supertype;

    public PhotoUploadHowToActivity$$InjectAdapter() {
        super("de.belvevel.lib.photoupload.PhotoUploadHowToActivity", "members/de.belvevel.lib.photoupload.PhotoUploadHowToActivity", false, PhotoUploadHowToActivity.class);
    }

    public void attach(Linker linker) {
        this.webViewController = (Binding)linker.requestBinding("de.belvevel.lib.util.web.WebViewController", PhotoUploadHowToActivity.class, this.getClass().getClassLoader());
        // The members/ key requests the superclass's members injector rather than a provider, so
        // inherited @Inject fields are filled as well.
        this.supertype = (Binding)linker.requestBinding("members/de.belvevel.lib.ui.BelvevelFragmentActivity", PhotoUploadHowToActivity.class, this.getClass().getClassLoader(), false, true);
    }

    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this.webViewController);
        injectMembersBindings.add(this.supertype);
    }

    public PhotoUploadHowToActivity get() {
        // get builds the activity with new and injects it at once; the running activity instead
        // injects itself through Injector.inject in onCreate.
        PhotoUploadHowToActivity result = new PhotoUploadHowToActivity();
        this.injectMembers(result);
        return result;
    }

    public void injectMembers(PhotoUploadHowToActivity object) {
        object.webViewController = (WebViewController)this.webViewController.get();
        // The field of this class is set first, then the superclass fields are filled on the same
        // object.
        this.supertype.injectMembers(object);
    }
}
