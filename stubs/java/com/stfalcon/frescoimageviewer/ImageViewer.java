// Stand-in for com.stfalcon.frescoimageviewer.ImageViewer: show() opens a full-screen dialog with a
// pager of the images, loaded by Fresco's SimpleDraweeView.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ImageViewer {
    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private GenericDraweeHierarchyBuilder hierarchy;
        private boolean hideStatusBar;
        private int startPosition;
        private OnImageChangeListener listener;

        public Builder(Context context, List<T> images) {
            this.context = context;
            this.images = images;
        }

        public Builder<T> setCustomDraweeHierarchyBuilder(GenericDraweeHierarchyBuilder hierarchy) {
            this.hierarchy = hierarchy;
            return this;
        }

        public Builder<T> hideStatusBar(boolean hide) {
            hideStatusBar = hide;
            return this;
        }

        public Builder<T> setStartPosition(int position) {
            startPosition = position;
            return this;
        }

        public Builder<T> setImageChangeListener(OnImageChangeListener listener) {
            this.listener = listener;
            return this;
        }

        public Dialog show() {
            Dialog dialog = new Dialog(context, hideStatusBar
                    ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                    : android.R.style.Theme_Black_NoTitleBar);
            Context themed = dialog.getContext();
            ViewPager pager = new ViewPager(themed);
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return images.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Each page is a plain SimpleDraweeView, unlike the library's viewer, which
                    // uses a zoomable drawee view and can be dismissed by a swipe; here the images
                    // cannot be zoomed, and no swipe closes the dialog.
                    SimpleDraweeView view = new SimpleDraweeView(themed);
                    if (hierarchy != null) view.setHierarchy(hierarchy.build());
                    view.setImageURI(Uri.parse(String.valueOf(images.get(position))));
                    container.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            pager.setCurrentItem(startPosition, false);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (listener != null) listener.onImageChange(position);
                }
            });
            dialog.setContentView(pager);
            dialog.show();
            return dialog;
        }
    }
}
