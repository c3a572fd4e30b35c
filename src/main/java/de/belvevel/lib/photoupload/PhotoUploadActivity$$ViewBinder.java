/*
 * ButterKnife binder that looks up the six views of the upload screen by resource id and stores
 * them in the activity's fields, then clears them again on unbind. bind must run after the layout
 * has been set on source, because every lookup is required.
 */
package de.belvevel.lib.photoupload;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Auto generated code by butterknife. 
 */
public class PhotoUploadActivity$$ViewBinder<T extends PhotoUploadActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent from the
    // layout, so one missing view stops the whole bind. castView converts the view to the field's
    // declared type.
    view = finder.findRequiredView(source, de.belvevel.R.id.txt_title, "field 'editTextTitle'");
    target.editTextTitle = finder.castView(view, de.belvevel.R.id.txt_title, "field 'editTextTitle'");
    view = finder.findRequiredView(source, de.belvevel.R.id.txt_username, "field 'editTextUsername'");
    target.editTextUsername = finder.castView(view, de.belvevel.R.id.txt_username, "field 'editTextUsername'");
    view = finder.findRequiredView(source, de.belvevel.R.id.img_preview, "field 'imageView'");
    target.imageView = finder.castView(view, de.belvevel.R.id.img_preview, "field 'imageView'");
    view = finder.findRequiredView(source, de.belvevel.R.id.btn_submit, "field 'submitBtn'");
    target.submitBtn = finder.castView(view, de.belvevel.R.id.btn_submit, "field 'submitBtn'");
    view = finder.findRequiredView(source, de.belvevel.R.id.check_terms, "field 'termsCheckbox'");
    target.termsCheckbox = finder.castView(view, de.belvevel.R.id.check_terms, "field 'termsCheckbox'");
    view = finder.findRequiredView(source, de.belvevel.R.id.txt_terms, "field 'textTerms'");
    target.textTerms = finder.castView(view, de.belvevel.R.id.txt_terms, "field 'textTerms'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields lets the views be released, so the fields must not be used after unbind.
    target.editTextTitle = null;
    target.editTextUsername = null;
    target.imageView = null;
    target.submitBtn = null;
    target.termsCheckbox = null;
    target.textTerms = null;
  }
}
