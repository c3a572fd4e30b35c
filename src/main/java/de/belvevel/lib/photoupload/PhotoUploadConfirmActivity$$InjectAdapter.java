/*
 * Dagger binding that creates PhotoUploadConfirmActivity instances and injects their fields.
 * attach fetches bindings for Picasso and PhotoUploadHelper and the BelvevelFragmentActivity
 * members key from the Linker, and getDependencies reports them for linking. get constructs the
 * activity through its no-argument constructor and calls injectMembers, which sets the two own
 * fields before the supertype binding fills in the inherited ones.
 */
package de.belvevel.lib.photoupload;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.belvevel.lib.ui.BelvevelFragmentActivity;

import java.util.Set;

import javax.inject.Provider;

/**
 * Auto generated code by dagger. 
 */
public final class PhotoUploadConfirmActivity$$InjectAdapter extends Binding<PhotoUploadConfirmActivity> implements Provider<PhotoUploadConfirmActivity>, MembersInjector<PhotoUploadConfirmActivity> {
  /**
   * These stay null until attach runs, so get and injectMembers require attach to have been
   * called.
   */
  private Binding<Picasso> picasso;
  private Binding<PhotoUploadHelper> photoUploadHelper;
  private Binding<BelvevelFragmentActivity> supertype;

  public PhotoUploadConfirmActivity$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so each get yields a new activity.
    super("de.belvevel.lib.photoupload.PhotoUploadConfirmActivity", "members/de.belvevel.lib.photoupload.PhotoUploadConfirmActivity", false, PhotoUploadConfirmActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    picasso = (Binding<Picasso>) linker.requestBinding("com.squareup.picasso.Picasso", PhotoUploadConfirmActivity.class, getClass().getClassLoader());
    photoUploadHelper = (Binding<PhotoUploadHelper>) linker.requestBinding("de.belvevel.lib.photoupload.PhotoUploadHelper", PhotoUploadConfirmActivity.class, getClass().getClassLoader());
    supertype = (Binding<BelvevelFragmentActivity>) linker.requestBinding("members/de.belvevel.lib.ui.BelvevelFragmentActivity", PhotoUploadConfirmActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings stays empty because construction needs no injected arguments.
    injectMembersBindings.add(picasso);
    injectMembersBindings.add(photoUploadHelper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PhotoUploadConfirmActivity get() {
    PhotoUploadConfirmActivity result = new PhotoUploadConfirmActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PhotoUploadConfirmActivity object) {
    object.picasso = picasso.get();
    object.photoUploadHelper = photoUploadHelper.get();
    supertype.injectMembers(object);
  }

}
