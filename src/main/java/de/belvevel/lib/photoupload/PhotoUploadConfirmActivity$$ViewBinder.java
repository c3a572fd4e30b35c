/*
 * ButterKnife binder that finds the caption text, confirm button and preview image of the
 * confirmation layout and assigns them to the activity. It fails on any absent id with the quoted
 * field description, and unbind clears all three references.
 */
package de.belvevel.lib.photoupload;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Auto generated code by butterknife. 
 */
public class PhotoUploadConfirmActivity$$ViewBinder<T extends PhotoUploadConfirmActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, de.belvevel.R.id.upload_caption_text, "field 'captionTextView'");
    target.captionTextView = finder.castView(view, de.belvevel.R.id.upload_caption_text, "field 'captionTextView'");
    view = finder.findRequiredView(source, de.belvevel.R.id.upload_confirm_button, "field 'confirmButton'");
    target.confirmButton = finder.castView(view, de.belvevel.R.id.upload_confirm_button, "field 'confirmButton'");
    view = finder.findRequiredView(source, de.belvevel.R.id.img_preview, "field 'imageView'");
    target.imageView = finder.castView(view, de.belvevel.R.id.img_preview, "field 'imageView'");
  }

  @Override public void unbind(T target) {
    // After this the fields are null and must not be touched.
    target.captionTextView = null;
    target.confirmButton = null;
    target.imageView = null;
  }
}
