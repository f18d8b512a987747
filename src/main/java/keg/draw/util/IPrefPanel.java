package keg.draw.util;

/**
 * A page of PreferencesDialog.
 */
public interface IPrefPanel {
    public String getTitle();
    public void setParam();
    public void open();
}
