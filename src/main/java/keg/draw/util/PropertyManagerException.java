package keg.draw.util;

/**
 * Thrown by PropertiesManager.loadProperties when no config file is set.
 */
public class PropertyManagerException extends Exception {
    public PropertyManagerException(){
    }
}
