/*
 * Binds the three child views of a ClassifyAdapter.ViewHolder from a source view and can clear
 * them later. bind looks up each id through the Finder, casts the view to the field's type and
 * assigns it, then returns an Unbinder that holds the target. Calling unbind on that Unbinder sets
 * the same three fields back to null.
 */
package com.welmerex.mobileark.ui.adapter.remind;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmerex.mobileark.ui.widget.SelectableRoundedImageView;
import com.welmerex.mplus.R;

public class ClassifyAdapter$ViewHolder$$ViewBinder<T extends ClassifyAdapter.ViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created before the lookups and keeps the target until unbind is called.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails when the id is absent, and the quoted field name is the text used
        // in that error.
        view = finder.findRequiredView(source, R.id.image_view_app_icon_square, "field 'imageViewAppIconSquare'");
        target.imageViewAppIconSquare = finder.castView(view, R.id.image_view_app_icon_square, "field 'imageViewAppIconSquare'");
        view = finder.findRequiredView(source, R.id.text_view_app_name, "field 'textViewAppName'");
        target.textViewAppName = finder.castView(view, R.id.text_view_app_name, "field 'textViewAppName'");
        view = finder.findRequiredView(source, R.id.text_view_unread, "field 'textViewUnread'");
        target.textViewUnread = finder.castView(view, R.id.text_view_unread, "field 'textViewUnread'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends ClassifyAdapter.ViewHolder> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind throws, because the first one already cleared target.
            if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
            this.unbind(this.target);
            this.target = null;
        }

        /**
         * Subclasses can override this to clear more fields; it runs before target is dropped.
         */
        protected void unbind(T target) {
            target.imageViewAppIconSquare = null;
            target.textViewAppName = null;
            target.textViewUnread = null;
        }
    }
}
