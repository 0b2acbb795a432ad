/**
 * Menu entry with a label: setSubmenu makes selecting it open a nested Menu, and setParent makes
 * it a back entry that closes the parent's open submenu.
 */
public class MenuItem {

    public Menu submenu;
    private Menu parent;
    public String label;
    public boolean hasSubmenu;
    public boolean back;
    public boolean enabled;

    public MenuItem(String label) {
        this.label = label;
        this.enabled = true;
    }

    public void setSubmenu(Menu submenu) {
        this.submenu = submenu;
        this.hasSubmenu = true;
    }

    public void setParent(Menu parent) {
        this.parent = parent;
        this.back = true;
    }

    public void goBack() {
        this.parent.close();
    }
}
