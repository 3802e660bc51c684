package cn.tallatra.frame.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.data.UserInfo;

import java.lang.reflect.Field;

/**
 * The class-level @Inject gives the layout; @Inject fields get their views from it, and click=true
 * views get this fragment as their click listener. init() runs once the views are set.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public WhawkApplication app;
    public UserInfo userInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        app = WhawkApplication.application;
        userInfo = WhawkApplication.userInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Class<?> clazz = getClass();
        Inject layout = clazz.getAnnotation(Inject.class);
        View root = inflater.inflate(layout.value(), container, false);
        try {
            // Only fields declared on the concrete class are filled.
            for (Field field : clazz.getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class)) {
                    Inject inject = field.getAnnotation(Inject.class);
                    int id = inject.value();
                    if (id > 0) {
                        View view = root.findViewById(id);
                        if (view == null) {
                            System.out.println(clazz.getName() + "'s " + field.getName() + " is null(error)");
                        }
                        field.setAccessible(true);
                        field.set(this, view);
                        if (inject.click() && view != null) {
                            view.setOnClickListener(this);
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        init();
        return root;
    }

    /**
     * Reloads the page's data; callers invoke it when the page should refresh. Empty by default.
     */
    public void lazyLoad() {
    }

    protected void toast(String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }

    public void jump2Activity(Class<?> tClass) {
        startActivity(new Intent(getActivity(), tClass));
    }

    /**
     * Runs after the layout and the injected views are set.
     */
    protected abstract void init();
}
