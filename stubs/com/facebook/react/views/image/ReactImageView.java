// Stand-in for React Native's ReactImageView (React Native host, not served here): Fresco's drawee
// view with a plain hierarchy; image loading is the host's and not part of it.
package com.facebook.react.views.image;

import android.content.Context;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.GenericDraweeView;

public class ReactImageView extends GenericDraweeView {
    public ReactImageView(Context context) {
        super(context, new GenericDraweeHierarchyBuilder(context.getResources()).build());
    }
}
