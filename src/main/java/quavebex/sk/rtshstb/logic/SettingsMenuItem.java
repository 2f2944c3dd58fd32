/*
 * Immutable value for one settings menu row: an image resource id for the icon, plus the title and
 * description text shown by SettingsMenuArrayAdapter.
 */
package quavebex.sk.rtshstb.logic;

public class SettingsMenuItem {
    private int imageResource;
    private String category;
    private String categoryDesc;

    public SettingsMenuItem(int imageResource, String category, String categoryDesc) {
        this.imageResource = imageResource;
        this.category = category;
        this.categoryDesc = categoryDesc;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryDesc() {
        return categoryDesc;
    }
}
