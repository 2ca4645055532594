// The view binding of res/layout/sumup_header_bar.xml, written as the view binding compiler writes it.
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenvevo.designlib.circuitui.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the header bar's root and its seven child views, each found once by ID, so callers use
 * these fields instead of repeated lookups.
 */
public final class SumupHeaderBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView actionItem;

  @NonNull
  public final ImageView chevronNavigationIcon;

  @NonNull
  public final ImageView homeNavigationIcon;

  @NonNull
  public final ImageView navigationIcon;

  @NonNull
  public final ImageView overflowMenuItem;

  @NonNull
  public final TextView superscriptTitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so instances come only from bind or inflate, which have already checked that every
   * view exists.
   */
  private SumupHeaderBarBinding(@NonNull View rootView, @NonNull ImageView actionItem,
      @NonNull ImageView chevronNavigationIcon, @NonNull ImageView homeNavigationIcon,
      @NonNull ImageView navigationIcon, @NonNull ImageView overflowMenuItem,
      @NonNull TextView superscriptTitleText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.actionItem = actionItem;
    this.chevronNavigationIcon = chevronNavigationIcon;
    this.homeNavigationIcon = homeNavigationIcon;
    this.navigationIcon = navigationIcon;
    this.overflowMenuItem = overflowMenuItem;
    this.superscriptTitleText = superscriptTitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupHeaderBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime, so a null parent is rejected here with
    // the parameter name as the message.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Passing parent attaches the inflated layout to it. The call's return value is not kept; bind
    // then searches parent itself, which makes parent the binding's root.
    inflater.inflate(R.layout.sumup_header_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static SumupHeaderBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup first stores its ID in id, so a break out of this labeled block leaves id naming
    // the missing view. Lookups stop at the first view that is absent.
    missingId: {
      id = R.id.action_item;
      ImageView actionItem = ViewBindings.findChildViewById(rootView, id);
      if (actionItem == null) {
        break missingId;
      }

      id = R.id.chevron_navigation_icon;
      ImageView chevronNavigationIcon = ViewBindings.findChildViewById(rootView, id);
      if (chevronNavigationIcon == null) {
        break missingId;
      }

      id = R.id.home_navigation_icon;
      ImageView homeNavigationIcon = ViewBindings.findChildViewById(rootView, id);
      if (homeNavigationIcon == null) {
        break missingId;
      }

      id = R.id.navigation_icon;
      ImageView navigationIcon = ViewBindings.findChildViewById(rootView, id);
      if (navigationIcon == null) {
        break missingId;
      }

      id = R.id.overflow_menu_item;
      ImageView overflowMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (overflowMenuItem == null) {
        break missingId;
      }

      id = R.id.superscript_title_text;
      TextView superscriptTitleText = ViewBindings.findChildViewById(rootView, id);
      if (superscriptTitleText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all seven views were found.
      return new SumupHeaderBarBinding(rootView, actionItem, chevronNavigationIcon,
          homeNavigationIcon, navigationIcon, overflowMenuItem, superscriptTitleText, titleText);
    }
    // getResourceName gives the full name in the form package:id/entry, so the message shows which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
