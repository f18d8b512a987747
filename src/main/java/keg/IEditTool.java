package keg;

/**
 * Marks the editing panels (CompoundPanel and GlycanPanel).
 */
public interface IEditTool {
}
