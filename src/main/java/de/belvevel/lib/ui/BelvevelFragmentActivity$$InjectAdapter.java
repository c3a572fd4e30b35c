/*
 * Injects six collaborators into the package-visible fields of a BelvevelFragmentActivity through
 * Dagger's runtime binding API. The linker first calls attach, which looks up each dependency by
 * its fully qualified class-name key. getDependencies then reports those bindings so the graph can
 * be checked, and injectMembers copies each binding's value into the activity. The binding fields
 * are shared state filled only by attach, so injectMembers would throw a NullPointerException if
 * it ran first.
 */
package de.belvevel.lib.ui;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.belvevel.lib.login.SessionController;
import de.belvevel.lib.photoupload.PhotoUploadHelper;
import de.belvevel.lib.ui.util.ActionBarItemsController;
import de.belvevel.lib.util.SearchBarController;
import de.belvevel.lib.util.SectionsUtil;
import de.belvevel.lib.util.web.WebViewController;

import java.util.Set;

/**
 * Dagger members injector for {@link BelvevelFragmentActivity}.
 */
public final class BelvevelFragmentActivity$$InjectAdapter extends Binding<BelvevelFragmentActivity> implements MembersInjector<BelvevelFragmentActivity> {
  /**
   * Resolved binding for each injected field of the activity; null until attach runs.
   */
  private Binding<ActionBarItemsController> actionBarItemsController;
  private Binding<SearchBarController> searchBarController;
  private Binding<SectionsUtil> sectionsUtil;
  private Binding<SessionController> sessionController;
  private Binding<WebViewController> webViewController;
  private Binding<PhotoUploadHelper> photoUploadHelper;

  public BelvevelFragmentActivity$$InjectAdapter() {
    // A null provide key and the "members/" key make this binding inject fields only, never create
    // activities; false marks it non-singleton.
    super(null, "members/de.belvevel.lib.ui.BelvevelFragmentActivity", false, BelvevelFragmentActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The class loader of this adapter is passed so the linker can load the generated adapters for
    // each requested key.
    actionBarItemsController = (Binding<ActionBarItemsController>) linker.requestBinding("de.belvevel.lib.ui.util.ActionBarItemsController", BelvevelFragmentActivity.class, getClass().getClassLoader());
    searchBarController = (Binding<SearchBarController>) linker.requestBinding("de.belvevel.lib.util.SearchBarController", BelvevelFragmentActivity.class, getClass().getClassLoader());
    sectionsUtil = (Binding<SectionsUtil>) linker.requestBinding("de.belvevel.lib.util.SectionsUtil", BelvevelFragmentActivity.class, getClass().getClassLoader());
    sessionController = (Binding<SessionController>) linker.requestBinding("de.belvevel.lib.login.SessionController", BelvevelFragmentActivity.class, getClass().getClassLoader());
    webViewController = (Binding<WebViewController>) linker.requestBinding("de.belvevel.lib.util.web.WebViewController", BelvevelFragmentActivity.class, getClass().getClassLoader());
    photoUploadHelper = (Binding<PhotoUploadHelper>) linker.requestBinding("de.belvevel.lib.photoupload.PhotoUploadHelper", BelvevelFragmentActivity.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six bindings go to the members-injection set because they are field dependencies, not
    // constructor arguments; getBindings stays untouched.
    injectMembersBindings.add(actionBarItemsController);
    injectMembersBindings.add(searchBarController);
    injectMembersBindings.add(sectionsUtil);
    injectMembersBindings.add(sessionController);
    injectMembersBindings.add(webViewController);
    injectMembersBindings.add(photoUploadHelper);
  }

  @Override
  public void injectMembers(BelvevelFragmentActivity object) {
    // Each get() returns the binding's current instance, assigned in the same order as attach
    // requested them.
    object.actionBarItemsController = actionBarItemsController.get();
    object.searchBarController = searchBarController.get();
    object.sectionsUtil = sectionsUtil.get();
    object.sessionController = sessionController.get();
    object.webViewController = webViewController.get();
    object.photoUploadHelper = photoUploadHelper.get();
  }
}
