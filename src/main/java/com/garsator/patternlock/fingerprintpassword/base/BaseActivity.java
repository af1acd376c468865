/*
 * Base for screens. In onCreate it sets the content view from the subclass's onLayout, binds views
 * with ButterKnife, runs the initToolbar hook, and then records the default display's metrics and
 * size. It maps the Up button to a back press. On low memory and on destroy it asks the app
 * process, through reflection, to trim memory. A static block enables vector drawables from
 * resources for every subclass.
 */
package com.garsator.patternlock.fingerprintpassword.base;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import butterknife.ButterKnife;

import java.lang.reflect.Method;


public abstract class BaseActivity extends AppCompatActivity {

        /**
         * Filled in onCreate only after initLayout, so during layout binding and initToolbar it
         * still holds zeros.
         */
        public DisplayMetrics displayMetrics = new DisplayMetrics();
        /**
         * Null until onCreate has run initLayout and read the display.
         */
        public Point size;

        /**
         * Returns the layout resource id that initLayout hands to setContentView.
         */
        public abstract int onLayout();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Layout comes first so bound views exist before anything else in onCreate, and
            // metrics are read afterwards.
            initLayout();

            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);
            size = new Point();
            display.getSize(size);
        }

        /**
         * Empty by default and called right after binding, so an override can use the bound views.
         */
        public void initToolbar() {

        }

        // Asks the application thread via reflection to trim memory
        public void clearMemory() {
            try {
                // Looks up the current ActivityThread and its application thread, then calls
                // scheduleTrimMemory with TRIM_MEMORY_COMPLETE; any missing class, method or
                // failed call is printed and swallowed so callers never see an error.
                final Class<?> activityThreadClass =
                        Class.forName("android.app.ActivityThread");
                final Class<?> iApplicationThreadClass =
                        Class.forName("android.app.IApplicationThread");
                final Method currentActivityThreadMethod =
                        activityThreadClass.getMethod("currentActivityThread");
                final Method getApplicationThreadMethod =
                        activityThreadClass.getMethod("getApplicationThread");

                // Passing null works because currentActivityThread is a static method.
                final Object currentActivityThread =
                        currentActivityThreadMethod.invoke(null);
                final Object applicationThread =
                        getApplicationThreadMethod.invoke(currentActivityThread);
                // The method is looked up on the interface type but invoked on the concrete
                // application thread object.
                Method scheduleTrimMemoryMethod = iApplicationThreadClass.getMethod("scheduleTrimMemory", int.class);

                scheduleTrimMemoryMethod.invoke(applicationThread, ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        public void initLayout(){
            try {
                // The int result is boxed to Integer here.
                Object layout = onLayout();

                if (layout instanceof Integer) {
                    setContentView((int) layout);
                } else {
                    try {
                        setContentView((View) layout);
                    } catch (Exception e) {
                        throw new UnsupportedOperationException("Unsupported: " + layout.getClass().getName());
                    }
                }

                // Binding must follow setContentView, since the views are looked up in the content
                // just set.
                ButterKnife.bind(this);
                initToolbar();
            } catch (Exception e) {
                // Without its content and bound views the screen cannot work, so creation fails.
                throw new IllegalStateException("Cannot set up the layout of " + getClass().getName(), e);
            }

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // android.R.id.home is the toolbar's Up button; it acts as back and the event is
            // consumed by returning true.
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onLowMemory() {
            // Trim is requested before the framework's own low-memory handling.
            clearMemory();
            super.onLowMemory();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Here the trim runs after the framework's destroy work.
            clearMemory();
        }

        public void startActivity(Class<?> clazz) {
            // Explicit intent for the given activity class, started from this activity.
            startActivity(new Intent(this, clazz));
        }


        static {
            // Runs once when the class loads, before any subclass's onCreate.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }

}
