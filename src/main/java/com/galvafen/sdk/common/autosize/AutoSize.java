/*
 * Overrides density, densityDpi and scaledDensity in an Activity's and its Application's
 * DisplayMetrics so that a fixed design width or height in dp spans the screen's pixels. init
 * records the pixel screen size, the design sizes and the device's original metrics. It must run
 * before adapter, resetAdapter or cancel, which read that static state. adapter builds width- and
 * height-based targets once and reuses them, resetAdapter builds a fresh target from a given dp
 * size, and cancel writes back the recorded originals. Every write goes through setDensity, which
 * also patches a reflected mTmpMetrics object when Resources is one of two named subclasses.
 */
package com.galvafen.sdk.common.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.galvafen.sdk.common.utils.DensityUtils;

import java.lang.reflect.Field;

@SuppressWarnings("ALL")
public class AutoSize {

    private static AutoSize mAutoSize;
    /**
     * Device metrics captured by the most recent init, before any override is applied.
     */
    private static DisplayMetricsInfo primordialInfo;
    /**
     * Width- and height-based targets, built on the first adapter call and reused afterwards even
     * if init later changes the design sizes.
     */
    private static DisplayMetricsInfo adaWInfo;
    private static DisplayMetricsInfo adaHInfo;

    private float sizeInDpW;
    private float sizeInDpH;
    /**
     * Pixel width at index 0 and height at index 1, taken at init time and shared by adapter and
     * resetAdapter.
     */
    private static float[] mScreen;

    private static float sNoncompatDensity;
    private static float sNoncompatScaledDensity;
    private static Field mTmpMetricsField;

    public static AutoSize getInstance(){
        if (mAutoSize == null) {
            synchronized (AutoSize.class) {
                if (mAutoSize == null) {
                    mAutoSize = new AutoSize();
                }
            }
        }
        return mAutoSize;
    }

    /**
     * When usePhoneSize is set, the design width is picked from the screen diagonal: below 5.6
     * uses smallScreenSizeInDpW, below 6 scales it by 1.2, and otherwise uses sizeInDpW; for
     * example 5.8 with smallScreenSizeInDpW 320 gives 384.
     */
    public void init(final Application ac, float sizeInDpW, float sizeInDpH, float smallScreenSizeInDpW, boolean usePhoneSize) {
        if(!usePhoneSize){
            init(ac, sizeInDpW, sizeInDpH);
        } else {
            double pingMu = getPingMuSize(ac);
            if(pingMu < 5.6){
                init(ac, smallScreenSizeInDpW, sizeInDpH);
            } else if(pingMu <6){
                init(ac, (float) (smallScreenSizeInDpW * 1.2), sizeInDpH);
            } else {
                init(ac, sizeInDpW, sizeInDpH);
            }
        }
    }

    /**
     * Divides each pixel dimension by the matching xdpi or ydpi to get inches and returns the
     * diagonal; for example 1080×1920 at 480 dpi gives sqrt(2.25² + 4²) ≈ 4.59.
     */
    public static double getPingMuSize(Context c) {
        int[] size = DensityUtils.getScreenSize(c);
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        double x = Math.pow(size[0] / displayMetrics.xdpi, 2);
        double y = Math.pow(size[1] / displayMetrics.ydpi, 2);
        return Math.sqrt(x + y);
    }


    private void init(final Application ac, float sizeInDpW, float sizeInDpH) {
        this.sizeInDpW = sizeInDpW;
        this.sizeInDpH = sizeInDpH;

        mScreen = getScreenSize(ac);// 当前缩放方案下的屏幕宽高
        DisplayMetrics displayMetrics = ac.getResources().getDisplayMetrics();
        // 存储原始的density, densityDpi与scaledDensity用于判断是否进行过缩放与取消缩放使用
        primordialInfo = new DisplayMetricsInfo(displayMetrics.density,
                displayMetrics.densityDpi, displayMetrics.scaledDensity);

        // 针对Miui横竖屏切换的的兼容处理
        if ("MiuiResources".equals(ac.getResources().getClass()
                .getSimpleName())
                || "XResources".equals(ac.getResources().getClass()
                .getSimpleName())) {
            // The field is looked up only for these two Resources subclasses; a failed lookup
            // leaves it null, so only the standard metrics get written.
            try {
                mTmpMetricsField = Resources.class
                        .getDeclaredField("mTmpMetrics");
                mTmpMetricsField.setAccessible(true);
            } catch (Exception e) {
                mTmpMetricsField = null;
            }
        }

    }



    /**
     * 取消过密度适配，恢复为初始的 设备density
     */
    public static void cancel(Activity ac) {
        setDensity(ac, primordialInfo.density, primordialInfo.densityDpi,
                primordialInfo.scaledDensity);
    }


    public void adapter(Activity ac, boolean isW) {
        if(ac == null){
            return;
        }
        Application ap = ac.getApplication();
        DisplayMetrics displayMetrics = ap.getResources().getDisplayMetrics();

        // Both targets come from the Application's metrics as they are on the first call. For
        // example 1080 px over 360 dp gives density 3.0 and densityDpi 480. With an original
        // density of 2.75 and scaledDensity of 3.1625, the target scaledDensity is 3.45.
        if(adaWInfo == null || adaHInfo == null){
            // The scaledDensity/density ratio keeps the user's font scale in the target
            // scaledDensity.
            sNoncompatDensity = ap.getResources().getDisplayMetrics().density;
            sNoncompatScaledDensity = displayMetrics.scaledDensity;
            float density = mScreen[0] / sizeInDpW; // 以宽度进行适配
            float targetScaledDensity = sNoncompatScaledDensity
                    / sNoncompatDensity * density;
            // The int cast truncates, so a density of 2.9999 yields densityDpi 479.
            adaWInfo = new DisplayMetricsInfo(density, (int)(DisplayMetrics.DENSITY_DEFAULT * density),targetScaledDensity);

            density = mScreen[1] / sizeInDpH; // 以高度进行适配
            targetScaledDensity = sNoncompatScaledDensity
                    / sNoncompatDensity * density;
            adaHInfo = new DisplayMetricsInfo(density, (int)(DisplayMetrics.DENSITY_DEFAULT * density),targetScaledDensity);
        }
        if(isW){
            setDensity(ac, adaWInfo.density, adaWInfo.densityDpi, adaWInfo.scaledDensity);
        } else {
            setDensity(ac, adaHInfo.density, adaHInfo.densityDpi, adaHInfo.scaledDensity);
        }
    }

    /**
     * Unlike adapter, this recomputes on every call, with width as the dp size along the chosen
     * axis; for example mScreen[1] of 1920 with width 640 and isW false gives density 3.0.
     */
    public void resetAdapter(Activity ac, int width,boolean isW) {
        if(ac == null){
            return;
        }
        Application ap = ac.getApplication();
        DisplayMetrics displayMetrics = ap.getResources().getDisplayMetrics();
        sNoncompatDensity = ap.getResources().getDisplayMetrics().density;
        sNoncompatScaledDensity = displayMetrics.scaledDensity;
        float density = mScreen[0] / width ; // 以宽度进行适配
        if(!isW){
           density = mScreen[1] / width ;
        }
        float targetScaledDensity = sNoncompatScaledDensity
                / sNoncompatDensity * density;

        setDensity(ac, density, (int)(DisplayMetrics.DENSITY_DEFAULT * density), targetScaledDensity);
    }

    public static float[] getScreenSize(Context c) {
        float[] screenSize = new float[2];
        WindowManager wm = (WindowManager) c
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenSize[0] = metrics.widthPixels * 1.0f;
        screenSize[1] = metrics.heightPixels * 1.0f;
        return screenSize;
    }

    /**
     * Returns null when the field was never resolved or reading it throws, and callers then skip
     * this object.
     */
    private static DisplayMetrics getMetricsOnMiui(Resources resources) {
        if (mTmpMetricsField == null) {
            return null;
        }
        DisplayMetrics result = null;
        try {
            result = (DisplayMetrics) mTmpMetricsField.get(resources);
        } catch (Exception e) {

        }
        return result;

    }

    /**
     * 设置density, densityDpi与scaledDensity的值
     *
     * @param ac            Activity
     * @param df            设备的density
     * @param dpi           设备densityDpi则会改变的值
     * @param scaledDensity 与df同比变化的值
     */
    private static void setDensity(Activity ac, float df, int dpi, float scaledDensity) {
        // The DisplayMetrics objects are changed in place, so later dp and sp conversions through
        // these Resources see the new values.
        DisplayMetrics activityDm = ac.getResources().getDisplayMetrics();
        setDensity(activityDm, df, dpi, scaledDensity);

        DisplayMetrics appDm = ac.getApplication().getResources()
                .getDisplayMetrics();
        setDensity(appDm, df, dpi, scaledDensity);

        DisplayMetrics activityDmOnMiui = getMetricsOnMiui(ac.getResources());
        DisplayMetrics appDmOnMiui = getMetricsOnMiui(ac.getApplication()
                .getResources());

        if (activityDmOnMiui != null) {
            setDensity(activityDmOnMiui, df, dpi, scaledDensity);
        }

        if (appDmOnMiui != null) {
            setDensity(appDmOnMiui, df, dpi, scaledDensity);
        }

    }

    private static void setDensity(DisplayMetrics dm, float df, int dpi,
                                   float scaledDensity) {
        dm.density = df;
        dm.densityDpi = dpi;
        dm.scaledDensity = scaledDensity;
    }


}
