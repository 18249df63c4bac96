/*
 * Builds an Intent for an activity class, substituting a class named with an "Extended" suffix
 * when one loads, so com.a.Foo becomes com.a.FooExtended; otherwise the given class is used
 * unchanged.
 */
package com.zenvevex.espnfantasylm.util;

import android.content.Context;
import android.content.Intent;

public class ActivityUtil {

	private static Class getActivityClass(Class activityClass) {
		Class newActivityClass = activityClass;
		String extName = activityClass.getName() + "Extended";
		try {
			newActivityClass = Class.forName(extName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return newActivityClass;
	}
	
    public static Intent createIntent(Context context, @SuppressWarnings("rawtypes") Class clazz) {
    	Class activityClass = getActivityClass(clazz);
        return new Intent(context, activityClass);
    }
}
