/*
 * Builds a loading indicator from MainActivity.appConfig.navigationLoader, and also provides a
 * location permission check. The main constructor reads the loader type. For a circular loader or
 * a progress bar it only hands the settings to loaderCallback. For a Lottie animation it builds a
 * sized, shaped and coloured overlay around a looping animation and adds it to
 * MainActivity.rootLayout. It then passes the overlay to overlayCallback and the settings to
 * loaderCallback. A missing config entry, a missing type or an unknown type ends the constructor
 * with no callback. The other constructors only check arguments or create objects they do not
 * keep, so an instance holds no state.
 */
package app;

import a8.r8_2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.web2native.MainActivity;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import pritavan.uz.R;

public final class LoadingOverlay {

    /**
     * Both callbacks run synchronously inside this constructor, so the caller receives the overlay
     * before the constructor returns.
     */
    public LoadingOverlay(MainActivity mainActivity, LoaderCallback overlayCallback, LoaderCallback loaderCallback) {
        String lowerSize;
        Intrinsics.checkNotNullParameter(mainActivity, "mainActivity");
        // MainActivity.appConfig must be non-null here, or reading navigationLoader throws
        // NullPointerException.
        NavigationLoader nav = MainActivity.appConfig.navigationLoader;
        RelativeLayout overlayLayout = new RelativeLayout(mainActivity);
        LottieAnimationView lottieAnimationView = new LottieAnimationView(mainActivity);
        if (nav != null) {
            if (nav.type != null) {
                String loaderType = nav.type;
                if (loaderType != null) {
                    // Matches the loader type by hash first, then by equals
                    switch (loaderType.hashCode()) {
                        case -1751630926:
                            // A string that only shares the hash ends here without calling back.
                            if (!loaderType.equals("CircularLoader")) {
                                return;
                            }
                            loaderCallback.invoke(nav);
                            return;
                        case -1495589242:
                            if (!loaderType.equals("ProgressBar")) {
                                return;
                            }
                            loaderCallback.invoke(nav);
                            return;
                        case 1494222469:
                            if (loaderType.equals("LottieAnimation")) {
                                RelativeLayout.LayoutParams layoutParams = null;
                                // With no size, layoutParams stays null and every later "full"
                                // check fails. The overlay is then passed to addView with null
                                // params, and the animation keeps its own params.
                                if (nav.size != null) {
                                    Locale locale = Locale.ROOT;
                                    Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                                    // Lowercasing with Locale.ROOT makes the size match
                                    // case-insensitive whatever the device locale, so "Large" and
                                    // "LARGE" both give 500 by 500.
                                    String lowerCase = nav.size.toLowerCase(locale);
                                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                                    switch (lowerCase.hashCode()) {
                                        case 3154575:
                                            if (lowerCase.equals("full")) {
                                                // A full loader covers the parent in both
                                                // dimensions.
                                                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                                break;
                                            }
                                            break;
                                        case 102742843:
                                            if (lowerCase.equals("large")) {
                                                // Plain int sizes are pixels, so these loader sizes
                                                // are not scaled by screen density, unlike the
                                                // corner radius below.
                                                layoutParams = new RelativeLayout.LayoutParams(500, 500);
                                                break;
                                            }
                                            break;
                                        case 109548807:
                                            if (lowerCase.equals("small")) {
                                                layoutParams = new RelativeLayout.LayoutParams(200, 200);
                                                break;
                                            }
                                            break;
                                    }
                                    // Any other size falls back to a medium loader
                                    if (layoutParams == null) {
                                        layoutParams = new RelativeLayout.LayoutParams(300, 300);
                                    }
                                }
                                if (layoutParams != null) {
                                    layoutParams.addRule(RelativeLayout.ABOVE);
                                }
                                if (layoutParams != null) {
                                    // Centers the overlay in its parent; both rules are added only
                                    // when a size produced params.
                                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                }
                                // Elevation 10 draws the overlay above sibling views in rootLayout
                                // that have a lower elevation.
                                overlayLayout.setElevation(10.0f);
                                GradientDrawable gradientDrawable = new GradientDrawable();
                                String sizeForShape = nav.size;
                                if (sizeForShape != null) {
                                    Locale locale = Locale.ROOT;
                                    Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                                    lowerSize = sizeForShape.toLowerCase(locale);
                                    Intrinsics.checkNotNullExpressionValue(lowerSize, "toLowerCase(...)");
                                } else {
                                    lowerSize = null;
                                }
                                boolean circular = false;
                                // A full-size loader is always a rectangle. Otherwise the shape is
                                // an oval only when nav.shape lowercases to "circular"; any other
                                // value, or null, gives a rectangle.
                                if (!Intrinsics.areEqual(lowerSize, "full")) {
                                    if (nav.shape != null) {
                                        String shape = nav.shape;
                                        if (shape == null) {
                                            shape = "RECTANGLE";
                                        }
                                        Locale locale = Locale.ROOT;
                                        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                                        String lowerShape = shape.toLowerCase(locale);
                                        Intrinsics.checkNotNullExpressionValue(lowerShape, "toLowerCase(...)");
                                        circular = Intrinsics.areEqual(lowerShape, "circular");
                                    } else {
                                        circular = false;
                                    }
                                }
                                gradientDrawable.setShape(circular ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
                                String radiusSize = null;
                                String sizeForRadius = nav.size;
                                if (sizeForRadius != null) {
                                    Locale locale = Locale.ROOT;
                                    Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                                    radiusSize = sizeForRadius.toLowerCase(locale);
                                    Intrinsics.checkNotNullExpressionValue(radiusSize, "toLowerCase(...)");
                                }
                                // 15dp rounded corners unless the loader fills the screen
                                gradientDrawable.setCornerRadius((float) ((int) ((Intrinsics.areEqual(radiusSize, "full") ? 0 : 15) * mainActivity.getResources().getDisplayMetrics().density + 0.5f)));
                                String color = nav.color;
                                if (color == null) {
                                    color = "";
                                }
                                // When nb.i_2.F holds for color, the fill is transparent.
                                // Otherwise Color.parseColor must accept the string, or it throws
                                // IllegalArgumentException.
                                gradientDrawable.setColor(nb.i_2.F(color) ? Color.TRANSPARENT : Color.parseColor(color));
                                overlayLayout.setBackground(gradientDrawable);
                                lottieAnimationView.setVisibility(View.VISIBLE);
                                // The animation comes from the raw resource loader_animation and
                                // repeats without end.
                                lottieAnimationView.setAnimation(R.raw.loader_animation);
                                lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                                lottieAnimationView.f();
                                String sizeForParams = nav.size;
                                if (sizeForParams != null) {
                                    Locale locale = Locale.ROOT;
                                    Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                                    lowerSize = sizeForParams.toLowerCase(locale);
                                    Intrinsics.checkNotNullExpressionValue(lowerSize, "toLowerCase(...)");
                                }
                                // Only a full size gives the animation the match-parent params.
                                // For the fixed sizes, only the overlay is sized and the animation
                                // keeps its defaults.
                                if (Intrinsics.areEqual(lowerSize, "full")) {
                                    lottieAnimationView.setLayoutParams(layoutParams);
                                }
                                overlayLayout.removeView(lottieAnimationView);
                                overlayLayout.addView(lottieAnimationView);
                                MainActivity.rootLayout.removeView(overlayLayout);
                                // The overlay goes into the shared root layout with the params
                                // chosen above.
                                MainActivity.rootLayout.addView(overlayLayout, layoutParams);
                                // Runs before loaderCallback, so the overlay is already attached
                                // when the settings are handed on.
                                overlayCallback.invoke(overlayLayout);
                                loaderCallback.invoke(nav);
                                return;
                            }
                            return;
                        // Any other type leaves the switch, and the constructor ends without a
                        // callback.
                        default:
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Creates three objects and keeps none of them; no field is set.
     */
    public LoadingOverlay() {
        new j2.a_2();
        new j2.b_2();
        new r8_2(12);
    }


    /**
     * Only checks that both arguments are non-null; neither one is stored.
     */
    public LoadingOverlay(Activity activity, a8.b1_2 settingsLauncher) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(settingsLauncher, "settingsLauncher");
    }


    /**
     * Only checks that activity is non-null.
     */
    public LoadingOverlay(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    /**
     * Either coarse or fine location is enough.
     */
    public static boolean hasLocationPermission(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Coarse location is checked first; fine location is consulted only when coarse does not
        // return PERMISSION_GRANTED.
        return c3.e_2.a(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED || c3.e_2.a(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }
}
