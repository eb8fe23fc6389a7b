/*
 * Wires the twenty widgets of a search result row into the fields of a
 * SearchBaseAdpater.ViewHolder and later clears them again. bind looks up each id in the source
 * view, casts it to the field's declared widget type and returns an InnerUnbinder that wraps the
 * same holder. Calling unbind on that object nulls every field bind set and drops its own
 * reference, so one bind is followed by at most one unbind.
 */
package com.welmerex.mobileark.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmerex.mobileark.ui.widget.NineGridImageView;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mplus.R;

/**
 * The class name is the holder's nested name plus "$$ViewBinder", which is how ButterKnife.bind in
 * the ViewHolder constructor finds it at run time, so renaming either class breaks that lookup.
 */
public class SearchBaseAdpater$ViewHolder$$ViewBinder<T extends SearchBaseAdpater.ViewHolder> implements ViewBinder<T> {
  /**
   * Every id is required: findRequiredView fails if the row layout lacks it, and castView fails if
   * it is a different widget class. The quoted string names the field in those error messages.
   * Lookups run in field declaration order and stop at the first failure, which leaves the later
   * fields unset.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup; since createUnbinder is protected, a subclass can
    // return its own InnerUnbinder subtype here.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // One untyped View variable is reused for every lookup; only the cast result is stored on the
    // holder.
    View view;
    view = (View) finder.findRequiredView(source, R.id.contact_alpha, "field 'contactAlpha'");
    target.contactAlpha = (TextView) finder.castView(view, R.id.contact_alpha, "field 'contactAlpha'");
    view = (View) finder.findRequiredView(source, R.id.contact_type, "field 'contactType'");
    target.contactType = (TextView) finder.castView(view, R.id.contact_type, "field 'contactType'");
    view = (View) finder.findRequiredView(source, R.id.contact_type_lay, "field 'contactTypeLay'");
    target.contactTypeLay = (LinearLayout) finder.castView(view, R.id.contact_type_lay, "field 'contactTypeLay'");
    view = (View) finder.findRequiredView(source, R.id.contact_img, "field 'contactImg'");
    target.contactImg = (ImageView) finder.castView(view, R.id.contact_img, "field 'contactImg'");
    view = (View) finder.findRequiredView(source, R.id.contact_header, "field 'contactHeader'");
    target.contactHeader = (RoundCornerTextView) finder.castView(view, R.id.contact_header, "field 'contactHeader'");
    view = (View) finder.findRequiredView(source, R.id.group_img, "field 'groupImg'");
    target.groupImg = (NineGridImageView) finder.castView(view, R.id.group_img, "field 'groupImg'");
    view = (View) finder.findRequiredView(source, R.id.group_search_num, "field 'groupSearchNum'");
    target.groupSearchNum = (TextView) finder.castView(view, R.id.group_search_num, "field 'groupSearchNum'");
    view = (View) finder.findRequiredView(source, R.id.contact_name, "field 'contactName'");
    target.contactName = (TextView) finder.castView(view, R.id.contact_name, "field 'contactName'");
    view = (View) finder.findRequiredView(source, R.id.contact_department, "field 'contactDepartment'");
    target.contactDepartment = (TextView) finder.castView(view, R.id.contact_department, "field 'contactDepartment'");
    view = (View) finder.findRequiredView(source, R.id.name_lay, "field 'nameLay'");
    target.nameLay = (RelativeLayout) finder.castView(view, R.id.name_lay, "field 'nameLay'");
    view = (View) finder.findRequiredView(source, R.id.content_head_contact_name, "field 'contentHeadContactName'");
    target.contentHeadContactName = (RoundCornerTextView) finder.castView(view, R.id.content_head_contact_name, "field 'contentHeadContactName'");
    view = (View) finder.findRequiredView(source, R.id.content_contact_img, "field 'contentContactImg'");
    target.contentContactImg = (ImageView) finder.castView(view, R.id.content_contact_img, "field 'contentContactImg'");
    view = (View) finder.findRequiredView(source, R.id.content_contact_im_message_time, "field 'contentContactImMessageTime'");
    target.contentContactImMessageTime = (TextView) finder.castView(view, R.id.content_contact_im_message_time, "field 'contentContactImMessageTime'");
    view = (View) finder.findRequiredView(source, R.id.content_contact_name, "field 'contentContactName'");
    target.contentContactName = (TextView) finder.castView(view, R.id.content_contact_name, "field 'contentContactName'");
    view = (View) finder.findRequiredView(source, R.id.content_contact_department, "field 'contentContactDepartment'");
    target.contentContactDepartment = (TextView) finder.castView(view, R.id.content_contact_department, "field 'contentContactDepartment'");
    view = (View) finder.findRequiredView(source, R.id.chat_content, "field 'chatContent'");
    target.chatContent = (TextView) finder.castView(view, R.id.chat_content, "field 'chatContent'");
    view = (View) finder.findRequiredView(source, R.id.mobark_immessage_centerlayout, "field 'mobarkImmessageCenterlayout'");
    target.mobarkImmessageCenterlayout = (RelativeLayout) finder.castView(view, R.id.mobark_immessage_centerlayout, "field 'mobarkImmessageCenterlayout'");
    view = (View) finder.findRequiredView(source, R.id.content_contact_time, "field 'contentContactTime'");
    target.contentContactTime = (TextView) finder.castView(view, R.id.content_contact_time, "field 'contentContactTime'");
    view = (View) finder.findRequiredView(source, R.id.content_lay, "field 'contentLay'");
    target.contentLay = (RelativeLayout) finder.castView(view, R.id.content_lay, "field 'contentLay'");
    view = (View) finder.findRequiredView(source, R.id.search_item, "field 'searchItem'");
    target.searchItem = (RelativeLayout) finder.castView(view, R.id.search_item, "field 'searchItem'");
    return unbinder;
  }

  /**
   * The default just wraps the target, and whatever this returns is what bind hands back to its
   * caller.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SearchBaseAdpater.ViewHolder> implements Unbinder {
    /**
     * Non-null from construction until the first unbind; null afterwards marks the bindings as
     * cleared.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Being final, this always runs the guard and the reset around the overridable unbind(T). A
     * second call finds target null and throws IllegalStateException instead of clearing twice.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Reset after the fields are nulled so this unbinder no longer references the holder once
      // its views are released.
      target = null;
    }

    /**
     * Nulls exactly the twenty fields bind assigned, in the same order; an override that skips
     * super leaves them holding their views.
     */
    protected void unbind(T target) {
      target.contactAlpha = null;
      target.contactType = null;
      target.contactTypeLay = null;
      target.contactImg = null;
      target.contactHeader = null;
      target.groupImg = null;
      target.groupSearchNum = null;
      target.contactName = null;
      target.contactDepartment = null;
      target.nameLay = null;
      target.contentHeadContactName = null;
      target.contentContactImg = null;
      target.contentContactImMessageTime = null;
      target.contentContactName = null;
      target.contentContactDepartment = null;
      target.chatContent = null;
      target.mobarkImmessageCenterlayout = null;
      target.contentContactTime = null;
      target.contentLay = null;
      target.searchItem = null;
    }
  }
}
