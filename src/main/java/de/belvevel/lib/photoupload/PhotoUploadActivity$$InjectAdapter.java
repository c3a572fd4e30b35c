/*
 * Dagger binding that creates PhotoUploadActivity instances and fills in their injected fields.
 * attach must run first: it asks the Linker for bindings of Picasso, SessionController,
 * PhotoUploadHelper and UserController, plus the members binding of BelvevelFragmentActivity, and
 * stores them in the fields. getDependencies reports all five as members-injection dependencies so
 * the graph can link them. get builds an activity with its no-argument constructor and hands it to
 * injectMembers, which sets this class's four fields and then lets the supertype binding inject
 * the inherited ones.
 */
package de.belvevel.lib.photoupload;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.belvevel.lib.login.SessionController;
import de.belvevel.lib.login.UserController;
import de.belvevel.lib.ui.BelvevelFragmentActivity;

import java.util.Set;

import javax.inject.Provider;

/**
 * Auto generated code by dagger. 
 */
public final class PhotoUploadActivity$$InjectAdapter extends Binding<PhotoUploadActivity> implements Provider<PhotoUploadActivity>, MembersInjector<PhotoUploadActivity> {
  /**
   * Each binding stays null until attach runs, and get and injectMembers dereference them, so
   * neither may be called earlier.
   */
  private Binding<Picasso> picasso;
  private Binding<SessionController> sessionController;
  private Binding<PhotoUploadHelper> photoUploadHelper;
  private Binding<UserController> userController;
  private Binding<BelvevelFragmentActivity> supertype;

  public PhotoUploadActivity$$InjectAdapter() {
    // Registers under the plain class key for provision and the members/ key for field injection.
    // The false argument marks it as not a singleton, so each get returns a new instance.
    super("de.belvevel.lib.photoupload.PhotoUploadActivity", "members/de.belvevel.lib.photoupload.PhotoUploadActivity", false, PhotoUploadActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    picasso = (Binding<Picasso>) linker.requestBinding("com.squareup.picasso.Picasso", PhotoUploadActivity.class, getClass().getClassLoader());
    sessionController = (Binding<SessionController>) linker.requestBinding("de.belvevel.lib.login.SessionController", PhotoUploadActivity.class, getClass().getClassLoader());
    photoUploadHelper = (Binding<PhotoUploadHelper>) linker.requestBinding("de.belvevel.lib.photoupload.PhotoUploadHelper", PhotoUploadActivity.class, getClass().getClassLoader());
    userController = (Binding<UserController>) linker.requestBinding("de.belvevel.lib.login.UserController", PhotoUploadActivity.class, getClass().getClassLoader());
    // The superclass members binding lets BelvevelFragmentActivity fields be injected too.
    supertype = (Binding<BelvevelFragmentActivity>) linker.requestBinding("members/de.belvevel.lib.ui.BelvevelFragmentActivity", PhotoUploadActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing goes into getBindings because the constructor takes no arguments, so every
    // dependency serves field injection only.
    injectMembersBindings.add(picasso);
    injectMembersBindings.add(sessionController);
    injectMembersBindings.add(photoUploadHelper);
    injectMembersBindings.add(userController);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PhotoUploadActivity get() {
    PhotoUploadActivity result = new PhotoUploadActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PhotoUploadActivity object) {
    object.picasso = picasso.get();
    object.sessionController = sessionController.get();
    object.photoUploadHelper = photoUploadHelper.get();
    object.userController = userController.get();
    // The subclass's own fields are set first, and the inherited ones are injected last.
    supertype.injectMembers(object);
  }

}
