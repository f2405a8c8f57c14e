/*
 * Looks up a resource id by name at runtime: the HTResType value is turned into Android's type
 * name and passed, with the app's package, to Resources.getIdentifier.
 */
package com.zaltevel.common;

import android.content.Context;
import android.content.res.Resources;

/**
 * 资源ID转换
 */
public class HTResourcesHelper {

    public static int getResourcesId(final Context context,
                                     final String resName, HTResType resType) {
        Resources resources = context.getResources();
        String type = getResourcesTypeString(resType);

        // getIdentifier returns 0 when nothing matches; for example, ("ic_logo", Drawable) looks
        // for drawable/ic_logo and gives 0 if it is absent.
        return resources.getIdentifier(resName, type,
                context.getPackageName());
    }

    /**
     * 资源分类
     *
     * Drawable:图片 layout:布局 String:字符串 Style:控件风格 id:ID Color:颜色
     * Array:数组
     */
    public enum HTResType {
        /**
         * Each constant needs a case in getResourcesTypeString; a constant without one gives a
         * null type.
         */
        Drawable, Layout, String, Style, Id, Color, Array
    }

    /**
     * The strings must match Android resource type names. A null resType throws
     * NullPointerException at the switch.
     */
    private static String getResourcesTypeString(HTResType resType) {
        String type = null;
        switch (resType) {
            case Drawable:
                type = "drawable";
                break;
            case Layout:
                type = "layout";
                break;
            case String:
                type = "string";
                break;
            case Style:
                type = "style";
                break;
            case Id:
                type = "id";
                break;
            case Color:
                type = "color";
                break;
            case Array:
                type = "array";
            default:
                break;
        }
        return type;
    }
}
