public class MenuItem {

    public Menu submenu;
    private Menu parent;
    public String label;
    public boolean hasSubmenu;
    public boolean back;
    public boolean enabled;

    public MenuItem(String inputString) {
        this.label = inputString;
        this.enabled = true;
    }

    public void setSubmenu(Menu inputMenu) {
        this.submenu = inputMenu;
        this.hasSubmenu = true;
    }

    public void setParent(Menu inputMenu) {
        this.parent = inputMenu;
        this.back = true;
    }

    public void goBack() {
        this.parent.close();
    }
}
