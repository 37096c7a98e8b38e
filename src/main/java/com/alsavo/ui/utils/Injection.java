/*
 * Uses reflection to set each @InjectByName field, declared in the target's class or any
 * superclass below Object, to the view under root whose R.id constant has the field's name.
 * init(Activity) searches the whole window.
 */
package com.alsavo.ui.utils;

import android.app.Activity;
import android.view.View;

import com.alsavo.ui.R;

import java.lang.reflect.Field;

/**
 * Fills the @InjectByName fields of an object (and its superclasses) with views found by R.id name.
 */
public class Injection {

	public static void init(Activity activity) {
		init(activity, activity.getWindow().getDecorView());
	}

	public static void init2(Object target, View root) {
		init(target, root);
	}

	public static void init(Object target, View root) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!f.isAnnotationPresent(InjectByName.class)) {
					continue;
				}
				try {
					// A field name with no matching R.id constant throws IllegalStateException; an
					// id with no view under root sets the field to null.
					int id = R.id.class.getField(f.getName()).getInt(null);
					f.setAccessible(true);
					f.set(target, root.findViewById(id));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("No view id " + f.getName(), e);
				}
			}
		}
	}
}
