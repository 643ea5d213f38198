/*
 * Keeps one process-wide registry of the app's dynamic themes. createInstance must run once before
 * getInstance or from, and it builds a Theme for each style in sEvviNexStyles, caching that
 * style's colors by style id. The color getters read whichever Theme getTheme selects, where an
 * override takes precedence over the current theme. from wraps a context in that theme's style so
 * inflated views resolve its attributes.
 */
package com.evvinex.caredroid;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.walmart.caredroid.R;

import java.util.HashMap;

public class CareDroidTheme {

  /**
   * This array decides which Theme objects exist. The default style must stay in it because the
   * constructor and reset look it up by id.
   */
  public static final int[] sEvviNexStyles = new int[]{
      R.style.Theme_CZ_Dynamic_Default,
      R.style.Theme_CZ_Dynamic_EvviNex1,
      R.style.Theme_CZ_Dynamic_EvviNex2,
      R.style.Theme_CZ_Dynamic_EvviNex3,
      R.style.Theme_CZ_Dynamic_EvviNex4,
      R.style.Theme_CZ_Dynamic_EvviNex5,
      R.style.Theme_CZ_Dynamic_EvviNex6,
      R.style.Theme_CZ_Dynamic_EvviNex7,
      R.style.Theme_CZ_Dynamic_EvviNex8,
      R.style.Theme_CZ_Dynamic_EvviNex9,
      R.style.Theme_CZ_Dynamic_EvviNex10,
      R.style.Theme_CZ_Dynamic_EvviNex11,
      R.style.Theme_CZ_Dynamic_EvviNex12
  };

  public static CareDroidTheme sInstance;
  public static final Object sLock = new Object();

  /**
   * A second call throws rather than replacing the instance, so every caller shares the themes
   * built the first time.
   */
  public static void createInstance(Context context) {
    synchronized (sLock) {
      if (sInstance != null)
        throw new IllegalStateException("CareDroidTheme instance already created.");
      sInstance = new CareDroidTheme(context);
    }
  }

  /**
   * Runs only in layout editor previews. The exception from a repeated create is swallowed, so
   * each previewed view can call this.
   */
  public static void createInstanceForEditMode(View view) {
    if (view.isInEditMode()) {
      try {
        CareDroidTheme.createInstance(view.getContext());
      } catch (Exception ignore) {

      }
    }
  }

  public static CareDroidTheme getInstance() {
    synchronized (sLock) {
      if (sInstance == null)
        throw new IllegalStateException("CareDroidTheme is not created. Did you call createInstance?");
    }
    return sInstance;
  }

  /**
   * Keyed by style resource id and filled once in the constructor.
   */
  public final HashMap<Integer, Theme> mThemes = new HashMap<>();
  public Context mApplicationContext;
  public Theme mCurrentTheme;
  /**
   * When non-null, this hides mCurrentTheme from every color getter and from from.
   */
  public Theme mOveriddenTheme;

  public CareDroidTheme(Context context) {
    mApplicationContext = context.getApplicationContext();

    for (int styleResId : sEvviNexStyles) {
      mThemes.put(styleResId, new Theme(mApplicationContext, styleResId));
    }

    mCurrentTheme = mThemes.get(R.style.Theme_CZ_Dynamic_Default);
  }

  public int getColorError() {
    return getTheme().mColorError;
  }

  public int getColorPrimary() {
    return getTheme().mColorPrimary;
  }

  public int getColorPrimaryVariant() {
    return getTheme().mColorPrimaryVariant;
  }

  public int getColorSecondary() {
    return getTheme().mColorSecondary;
  }

  public Theme getDefaultTheme() {
    return mThemes.get(R.style.Theme_CZ_Dynamic_Default);
  }

  public Theme getTheme() {
    return mOveriddenTheme == null ? mCurrentTheme : mOveriddenTheme;
  }

  /**
   * Leaves mOveriddenTheme alone, so an override still wins after reset.
   */
  public void reset() {
    synchronized (sLock) {
      mCurrentTheme = getDefaultTheme();
    }
  }

  public static LayoutInflater from(Context context) {
    final Theme currentTheme = CareDroidTheme.getInstance().getTheme();
    // The wrapper's theme applies on top of the given context's theme, and the cloned inflater
    // passes it to the views it inflates.
    final Context  contextThemeWrapper = new ContextThemeWrapper(context, currentTheme.mThemeId);
    LayoutInflater inflater = LayoutInflater.from(context);
    return inflater.cloneInContext(contextThemeWrapper);
  }

  public static final class Theme {

    public final Context mContext;
    public int mThemeId;

    public int mColorPrimary;
    public int mColorPrimaryVariant;
    public int mColorSecondary;
    public int mColorError;

    public int mStatusBarColor;
    public int mBackgroundFillColor;

    public Theme(final Context context, int themeResId) {
      mThemeId = themeResId;
      mContext = context;

      getColor(context, themeResId, R.attr.colorSuggested);
      mColorPrimary = getColor(mContext, themeResId, R.attr.colorPrimary);
      mColorPrimaryVariant = getColor(mContext, themeResId, R.attr.colorPrimaryVariant);
      mColorSecondary = getColor(mContext, themeResId, R.attr.colorSecondary);
      mColorError = getColor(mContext, themeResId, R.attr.colorError);

      mStatusBarColor = mContext.getResources().getColor(R.color.statusbar_background);
      mBackgroundFillColor = mContext.getResources().getColor(R.color.color_background);

      mContext.getResources().getColor(R.color.toolbar_background);
      mContext.getResources().getColor(R.color.color_inactive);
    }

    /**
     * Resolves the attribute to a color resource id within the style, then loads that color. An
     * attribute holding a raw color rather than a reference yields id 0, which getColor cannot
     * load. The TypedArray is recycled before the value is returned.
     */
    public static int getColor(final Context context, int styleResId, int attributeResId) {
      TypedArray ta = context.getTheme().obtainStyledAttributes(styleResId, new int[]{
          attributeResId
      });
      int colorResource = ta.getResourceId(0, 0);
      int color = context.getResources().getColor(colorResource);
      ta.recycle();
      return color;
    }
  }
}
