package com.jaltator.vos;

/**
 * A module of the main screen: one tab and the fragment shown for it.
 */
public class Module {

    private int id;
    private String name;
    /**
     * 1 for a module shown as a fragment.
     */
    private int type;
    private int icon;
    private Class<?> fragment;

    public Module(String name, int type, int icon) {
        this.name = name;
        this.type = type;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /**
     * A drawable resource id.
     */
    public int getIcon() {
        return icon;
    }

    public Class<?> getFragment() {
        return fragment;
    }

    public void setFragment(Class<?> fragment) {
        this.fragment = fragment;
    }
}
