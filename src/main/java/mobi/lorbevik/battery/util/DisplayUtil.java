/*
 * Thin wrappers over the context's display metrics for screen size and conversion between dp and
 * px.
 */
package mobi.lorbevik.battery.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtil {
    /**
     * 获取屏幕高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static DisplayMetrics getDisplayMetrics(Context context){
        return context.getResources().getDisplayMetrics();
    }


    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        // A null context returns -1 instead of a width.
        if (context == null)
            return -1;
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 根据给定的dip值返回对应的px
     *
     * @param context
     * @param dip
     * @return
     */
    public static int dipToPx(Context context, int dip) {
        // A null context returns 0. The result is truncated: 3 dp at density 1.5 is 4.5, which
        // becomes 4.
        if (context == null)
            return 0;
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    public static int pxToDip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up: 301 px at density 2.0 is 150.5, which
        // gives 151 dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
