/*
 * View manager that builds client views by reflection, treating the requested URL string as the
 * name of a class to load.
 */
package com.mx.garralia;

import com.mx.braretro.ClientView;
import com.mx.braretro.MenuSelectListener;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientViewListener;
import com.mx.braretro.ViewManager;

import java.lang.reflect.Constructor;

final class ReflectPluginFactory extends ViewManager {
    private MxBrowserActivity activity2;

    ReflectPluginFactory(MxBrowserActivity activity, MxActivity browser, MenuSelectListener listener,
            MxClientViewListener listener2) {
        super(browser, listener, listener2);
        activity2 = activity;
    }

    public final ClientView createClientView(String url) {
        return createPlugin(url);
    }

    /**
     * The class is loaded through the activity's class loader and must have a public (MxActivity,
     * TabEventListener2) constructor, which receives the activity for both arguments. Any failure,
     * including a result of the wrong type, is logged and null is returned.
     */
    private BrowserTab createPlugin(String plugin) {
        BrowserTab view = null;
        try {
            Class clazz = activity2.getClassLoader().loadClass(plugin);
            Constructor constructor = clazz.getConstructor(new Class[] {
                MxActivity.class, TabEventListener2.class
            });
            view = (BrowserTab) constructor.newInstance(new Object[] {
                activity2, activity2
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
