/*
 * Dagger binding that supplies PhotoUploadHelper by calling its no-argument constructor; it
 * injects no members, because that constructor calls Injector.inject on itself.
 */
package de.belvevel.lib.photoupload;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class PhotoUploadHelper$$InjectAdapter extends Binding<PhotoUploadHelper> implements Provider<PhotoUploadHelper> {
    public PhotoUploadHelper$$InjectAdapter() {
        // The first key is the provision key and the second the members-injection key; false marks
        // the binding as not a singleton.
        super("de.belvevel.lib.photoupload.PhotoUploadHelper", "members/de.belvevel.lib.photoupload.PhotoUploadHelper", false, PhotoUploadHelper.class);
    }

    public PhotoUploadHelper get() {
        PhotoUploadHelper result = new PhotoUploadHelper();
        return result;
    }
}
