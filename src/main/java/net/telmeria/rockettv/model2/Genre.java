/*
 * Models one messaging channel as a small mutable bean that is not Serializable. slug has a setter
 * but no getter, and selected defaults to false.
 */
package net.telmeria.rockettv.model2;

/**
 * A messaging channel: its id (name), name (slug) and whether it is active (selected).
 */
public class Genre {

    private String name;
    private String slug;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
