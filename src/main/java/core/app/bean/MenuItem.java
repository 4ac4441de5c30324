/*
 * Immutable holder for one settings-page option: its position, display name and image path, all
 * fixed at construction.
 */
package core.app.bean;

/**
 * 设置页的选项(主题)
 */
public class MenuItem {

    private int index;
    private String name;
    private String imagePath;

    public MenuItem(int index, String name, String imagePath) {
        this.index = index;
        this.name = name;
        this.imagePath = imagePath;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }
}
