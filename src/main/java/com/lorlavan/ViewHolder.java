/*
 * Caches child-view lookups for one parent view and carries a Bundle of extra values with it.
 * getHolder stores the holder as the parent's tag, so later calls on the same view return the same
 * holder and its cached views. Each typed getter casts what getView finds, first in the
 * SparseArray cache and then through findViewById. The put and get pairs read and write the
 * private Bundle.
 */
package com.lorlavan;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * This class wraps a view for easy view access.
 */
public class ViewHolder {
    private Bundle args = new Bundle();
    /**
     * Maps resource ids to views already found. Entries are never removed, so a view stays cached
     * for the life of the holder.
     */
    private SparseArray<View> views = new SparseArray<View>();
    public View parent;

    public ViewHolder(View parent) {
        this.parent = parent;
    }

    /**
     * Like each typed getter, this throws ClassCastException if the view with that id is of
     * another type.
     */
    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) getView(id);
    }

    public Button getButton(int id) {
        return (Button) getView(id);
    }

    public CheckBox getCheckBox(int id) {
        return (CheckBox) getView(id);
    }

    public RadioButton getRadioButton(int id) {
        return (RadioButton) getView(id);
    }

    public Spinner getSpinner(int id) {
        return (Spinner) getView(id);
    }

    /**
     * Each id searches the view tree at most once. A missing id throws a RuntimeException that
     * names the id rather than returning null.
     */
    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = parent.findViewById(id);
            if (view == null) {
                throw new RuntimeException("No view was found for resource id "
                        + id);
            }
            views.put(id, view);
        }
        return view;
    }

    /**
     * The parent's tag must be empty or already a ViewHolder; any other tag makes the cast throw.
     */
    public static ViewHolder getHolder(View parent) {
        if (parent.getTag() == null) {
            parent.setTag(new ViewHolder(parent));
        }
        return (ViewHolder) parent.getTag();
    }

    public String getString(String key) {
        return args.getString(key);
    }

    public void putString(String key, String value) {
        args.putString(key, value);
    }

    /**
     * Like the other Bundle getters, this returns a default when the key is absent: 0, false, 0f,
     * 0L, or null for strings.
     */
    public int getInt(String key) {
        return args.getInt(key);
    }

    public void putInt(String key, int value) {
        args.putInt(key, value);
    }

    public boolean getBoolean(String key) {
        return args.getBoolean(key);
    }

    /**
     * The value is a boxed Boolean, so passing null throws NullPointerException when it is
     * unboxed.
     */
    public void putBoolean(String key, Boolean value) {
        args.putBoolean(key, value);
    }

    public float getFloat(String key) {
        return args.getFloat(key);
    }

    public void putFloat(String key, float value) {
        args.putFloat(key, value);
    }

    public long getLong(String key) {
        return args.getLong(key);
    }

    public void putLong(String key, long value) {
        args.putLong(key, value);
    }
}
