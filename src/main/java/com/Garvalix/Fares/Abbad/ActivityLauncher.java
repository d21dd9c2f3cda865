package com.Garvalix.Fares.Abbad;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ActivityLauncher - Launches activities and handles navigation between activities.
 */
public final class ActivityLauncher {
    /**
     * Starts the intent through ActivityTracker.
     */
    public static void startActivityWithIntent(final Activity activity, final Intent intent) {
        // prepare is always called right before launch, here and in launchActivityByName.
        ActivityTracker.prepare();
        ActivityTracker.launch(activity, new IntentLauncher(activity, intent));
    }

    /**
     * Launches an activity by class name string, or runs a shortcut intent method.
     *
     * For regular activities: creates an Intent and starts it.
     * For shortcuts: invokes the "runIntent" method on the class.
     */
    public static void launchActivityByName(final Activity activity,
            final String shortcutName, final String className) {
        // shortcutName is resolved against the package name. For example, package
        // com.Garvalix.Fares.Abbad with Audio86961 gives com.Garvalix.Fares.Abbad.Audio86961. className
        // appears only in the not-found message.
        final String fullName = activity.getPackageName() + "." + shortcutName;
        try {
            final Class<Activity> targetClass = Activity.class;
            final Class cls = Class.forName(fullName);
            if (targetClass.isAssignableFrom(cls)) {
                // Regular activity - start it with an intent.
                final Intent intent = new Intent(activity, cls);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityTracker.prepare();
                ActivityTracker.launch(activity, new IntentLauncher(activity, intent));
            } else {
                // Shortcut handler - instantiate and invoke runIntent method.
                final Object instance = cls.newInstance();
                // Every declared method named runIntent is invoked with the activity, overloads
                // included. If one cannot take an Activity, invoke throws
                // IllegalArgumentException, which is not caught here.
                for (final Method method : cls.getDeclaredMethods()) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(instance, activity);
                        } catch (InvocationTargetException e) {
                            // Method invocation target exception - silently ignore.
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            final String message = "Unknown class '" + fullName + "' for '" + className + "' activity.";
        } catch (InstantiationException | IllegalAccessException e) {
            // Instantiation or access exception - silently ignore.
        }
    }
}
