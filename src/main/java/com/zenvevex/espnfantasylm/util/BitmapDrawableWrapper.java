/*
 * Creates a BitmapDrawable, preferring the constructor that takes Resources as well as the Bitmap,
 * found once by reflection. It falls back to the Bitmap-only constructor when that lookup or the
 * reflective call fails.
 */
package com.zenvevex.espnfantasylm.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class BitmapDrawableWrapper {
	
    private static Class<?> _bitmapDrawableDef = null;
    private static Class<?>[] _resArgsClass = {Resources.class, Bitmap.class};
    private static Constructor<?> _resConstructor = null;

    static {
         try {
              _bitmapDrawableDef = Class.forName("android.graphics.drawable.BitmapDrawable");
              _resConstructor = _bitmapDrawableDef.getConstructor(_resArgsClass );
         } catch (ClassNotFoundException e) {
              e.printStackTrace();
         } catch (NoSuchMethodException e) {}
    }

    public static BitmapDrawable getBitmapDrawable(Resources res, Bitmap bitmap) {
        BitmapDrawable bitmapDrawable = null;

        if (_resConstructor != null) {
             try {
                     bitmapDrawable = (BitmapDrawable) _resConstructor.newInstance(res, bitmap);
             } catch (IllegalArgumentException e) {
                     e.printStackTrace();
             } catch (InstantiationException e) {
                     e.printStackTrace();
             } catch (IllegalAccessException e) {
                     e.printStackTrace();
             } catch (InvocationTargetException e) {
                     e.printStackTrace();
             }
        }

       // Reached when the reflective constructor is missing or one of the caught reflection errors
       // occurred; the drawable is then built without the Resources.
       if (bitmapDrawable == null) {
             bitmapDrawable = new BitmapDrawable(bitmap);
       }

             return bitmapDrawable;
    }
}
