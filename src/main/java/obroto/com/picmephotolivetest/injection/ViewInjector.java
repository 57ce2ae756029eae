package obroto.com.picmephotolivetest.injection;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

import obroto.com.picmephotolivetest.injection.binding.ViewId;

/** Sets each field marked @ViewId to the view with that id. */
public class ViewInjector {
    private static final ViewInjector instance = new ViewInjector();

    public static ViewInjector getInstance() {
        return instance;
    }

    /** Looks the views up in the activity's content, after setContentView. */
    public void injectViewsInPlace(Activity activity) {
        injectViews(activity, activity.getWindow().getDecorView());
    }

    /** Looks the views up under root and puts them into target's fields. */
    public void injectViews(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewId id = field.getAnnotation(ViewId.class);
                if (id == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(target, root.findViewById(id.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(field.getName(), e);
                }
            }
        }
    }
}
