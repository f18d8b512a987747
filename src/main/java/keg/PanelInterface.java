package keg;

import java.awt.MenuBar;

/**
 * The menu side of an editing panel (CompoundInterface and GlycanInterface).
 */
public interface PanelInterface {
    public void about();
    public void preferences();
    public void quit();
    public MenuBar addMenus();
}
