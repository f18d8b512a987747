/*
 * Holds shared constants and the single process-wide preference store. Most String constants are
 * property keys to pass to pref.get, grouped by what they configure: node labels, edges,
 * background, highlight, selection frame, grid and brackets. init must run before pref is read,
 * because pref stays null until then.
 */
package keg.glycan;

public class DEBT
{
  public static final String PRODUCT_NAME = "KEGDRAW/GLYCAN";
  public static final String PRODUCT_VERSION = "0.9.18";
  public static final String PRODUCT_EXTENSION = "";
  /**
   * Flags are kept as strings so they can be compared directly with text read from preferences.
   */
  public static final String ON = "1";
  public static final String OFF = "0";
  public static final String[] FONT_NAMES = { "Courier", "Helvetica", "TimesRoman" };

  /**
   * Orientation values. Like ON and OFF, they are strings so they can be compared with values
   * returned by pref.get.
   */
  public static final String VERTICAL = "1";
  public static final String HORIZONTAL = "2";

  /**
   * Keys for node labels. The LABEL_* and FORE_COLOR_* constants map to NODE_-prefixed entries in
   * the ini text, so searching for the constant name will not find the stored key.
   */
  public static final String TOLERANCE = "TOLERANCE";
  public static final String LABEL_FONT = "NODE_FONT";
  public static final String LABEL_SIZE = "NODE_SIZE";
  public static final String LABEL_STYLE = "NODE_STYLE";
  public static final String FORE_COLOR_R = "NODE_COLOR_R";
  public static final String FORE_COLOR_G = "NODE_COLOR_G";
  public static final String FORE_COLOR_B = "NODE_COLOR_B";

  /**
   * The NODE1 and NODE2 groups repeat the base label key set: font, size, style, and the red,
   * green and blue colour components.
   */
  public static final String NODE1_FONT = "NODE1_FONT";
  public static final String NODE1_SIZE = "NODE1_SIZE";
  public static final String NODE1_STYLE = "NODE1_STYLE";
  public static final String NODE1_COLOR_R = "NODE1_COLOR_R";
  public static final String NODE1_COLOR_G = "NODE1_COLOR_G";
  public static final String NODE1_COLOR_B = "NODE1_COLOR_B";

  public static final String NODE2_FONT = "NODE2_FONT";
  public static final String NODE2_SIZE = "NODE2_SIZE";
  public static final String NODE2_STYLE = "NODE2_STYLE";
  public static final String NODE2_COLOR_R = "NODE2_COLOR_R";
  public static final String NODE2_COLOR_G = "NODE2_COLOR_G";
  public static final String NODE2_COLOR_B = "NODE2_COLOR_B";

  /**
   * Each colour is stored as three separate keys, one each for its red, green and blue components.
   */
  public static final String BACK_COLOR_R = "BACK_COLOR_R";
  public static final String BACK_COLOR_G = "BACK_COLOR_G";
  public static final String BACK_COLOR_B = "BACK_COLOR_B";

  public static final String HIGHLIGHT_R = "HIGHLIGHT_R";
  public static final String HIGHLIGHT_G = "HIGHLIGHT_G";
  public static final String HIGHLIGHT_B = "HIGHLIGHT_B";

  public static final String SELECT_FRAME_R = "SELECT_FRAME_R";
  public static final String SELECT_FRAME_G = "SELECT_FRAME_G";
  public static final String SELECT_FRAME_B = "SELECT_FRAME_B";
  public static final String MARGIN_FRAME = "MARGIN_FRAME";

  /**
   * The STYLE_* keys read EDGE_-prefixed entries, so edge styling is configured under EDGE_ names.
   */
  public static final String STYLE_COLOR_R = "EDGE_COLOR_R";
  public static final String STYLE_COLOR_G = "EDGE_COLOR_G";
  public static final String STYLE_COLOR_B = "EDGE_COLOR_B";
  public static final String STYLE_FONT = "EDGE_FONT";
  public static final String STYLE_SIZE = "EDGE_SIZE";
  public static final String STYLE_STYLE = "EDGE_STYLE";

  /**
   * EDGE1 and EDGE2 repeat the base edge key set.
   */
  public static final String EDGE1_COLOR_R = "EDGE1_COLOR_R";
  public static final String EDGE1_COLOR_G = "EDGE1_COLOR_G";
  public static final String EDGE1_COLOR_B = "EDGE1_COLOR_B";
  public static final String EDGE1_FONT = "EDGE1_FONT";
  public static final String EDGE1_SIZE = "EDGE1_SIZE";
  public static final String EDGE1_STYLE = "EDGE1_STYLE";
  public static final String EDGE2_COLOR_R = "EDGE2_COLOR_R";
  public static final String EDGE2_COLOR_G = "EDGE2_COLOR_G";
  public static final String EDGE2_COLOR_B = "EDGE2_COLOR_B";
  public static final String EDGE2_FONT = "EDGE2_FONT";
  public static final String EDGE2_SIZE = "EDGE2_SIZE";
  public static final String EDGE2_STYLE = "EDGE2_STYLE";

  /**
   * Two grid layers, each with its own colour and type, share one GRID_SPACING key.
   */
  public static final String GRID_COLOR_R = "GRID_COLOR_R";
  public static final String GRID_COLOR_G = "GRID_COLOR_G";
  public static final String GRID_COLOR_B = "GRID_COLOR_B";
  public static final String GRID_TYPE = "GRID_TYPE";
  public static final String GRID2_COLOR_R = "GRID2_COLOR_R";
  public static final String GRID2_COLOR_G = "GRID2_COLOR_G";
  public static final String GRID2_COLOR_B = "GRID2_COLOR_B";
  public static final String GRID2_TYPE = "GRID2_TYPE";
  public static final String GRID_SPACING = "GRID_SPACING";

  public static final String FIXED_LENGTH = "FIXED_LENGTH";
  public static final String BLANCH_WIDTH = "BLANCH_WIDTH";
  public static final String BRACKET_FONT = "BRACKET_FONT";
  public static final String BRACKET_SIZE = "BRACKET_SIZE";
  public static final String BRACKET_STYLE = "BRACKET_STYLE";
  public static final String BRACKET_COLOR_R = "BRACKET_COLOR_R";
  public static final String BRACKET_COLOR_G = "BRACKET_COLOR_G";
  public static final String BRACKET_COLOR_B = "BRACKET_COLOR_B";

  /**
   * A single space, not an empty string.
   */
  public static final String MENU_NOCHANGE = " ";

  public static final int POPUP_LIMIT = 20;

  public static final String projectName = "KEG";

  /**
   * Null until init is called. Each init call replaces the store, and code holding the old
   * instance keeps reading the old values.
   */
  public static DEBTPreference pref = null;

  /**
   * The second argument is passed on as the path of the user ini file, which is read after the
   * bundled defaults.
   */
  public static void init(String defaultini, String classname)
  {
    pref = new DEBTPreference(defaultini, classname);
  }

  /**
   * With loadIni false no ini file is read, and any later get returns null.
   */
  public static void init(String defaultini, String classname, boolean loadIni) {
    pref = new DEBTPreference(defaultini, classname, loadIni);
  }
}
