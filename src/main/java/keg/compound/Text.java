/*
 * Holds a piece of text with its position, font, colour and an optional bounds rectangle used for
 * hit tests. setFont copies the font's family, style and size into separate fields, while the
 * individual font setters change only those fields and leave _font as it was. The position moves
 * by moveTo or moveBy, but the bounds are only changed by setBounds.
 */
package keg.compound;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

public class Text {
    ////////
    // constants
    private final Font DEFAULT_FONT = new Font( "Courier", Font.PLAIN, 14);
    private final Color DEFAULT_COLOR = Color.black;
    private Font _font;
    
    ////////
    // values
    private String _text = "";
    private int _x;
    private int _y;
    
    private String _fontFamily;
    private int _fontStyle;
    private int _fontSize;
    
    private Color _color;
    private Rectangle _bounds;

    //////////
    // constructors
    public Text()
    {
        _font = DEFAULT_FONT;
        _color = DEFAULT_COLOR;
        refrectParamFromFont();
        
        // set default position
        _x = 0;
        // Evaluates to _fontSize, 14 with the default font, placing the y coordinate one font size
        // below the top so the text starts inside the drawing area.
        _y = 0 - -_fontSize;
    }
    
    public Text( String text ){
        this();
        _text = text;
    }

    /**
     * Does nothing for a null font, leaving the family, style and size values as they were.
     */
    private void refrectParamFromFont()
    {
        if( _font != null ){
            _fontFamily = _font.getFamily();
            _fontStyle = _font.getStyle();
            _fontSize = _font.getSize();
        }
    }
    
    public void setFont(Font font)
    {
        _font = font;
        refrectParamFromFont();
    }
    
    public Font getFont()
    {
        return _font;
    }
    
    public int getX()
    {
        return _x;
    }
    
    public int getY()
    {
        return _y;
    }
    
    public void setText( String text ){
        _text = text;
    }
    
    public String getText(){
        return _text;
    }
    
    /**
     * Changes only the stored family, not _font, so getFont still returns the previous font.
     */
    public void setFontFamily( String fontFamily ){
        _fontFamily = fontFamily;
    }
    
    public String getFontFamily(){
        return _fontFamily;
    }
    
    public void setFontStyle( int fontStyle ){
        _fontStyle = fontStyle;
    }
    
    public int getFontStyle(){
        return _fontStyle;
    }
    
    public void setFontSize( int fontSize ) {
        _fontSize = fontSize;
    }

    public int getFontSize(){
        return _fontSize;
    }

    public void setColor( Color color ){
        _color = color;
    }
    
    public Color getColor() {
        return _color;
    }
    
    public void setBounds( Rectangle r ) {
        _bounds = r;
    }

    public Rectangle getBounds() {
        return _bounds;
    }

    /**
     * Without bounds set, no point counts as inside the text.
     */
    public boolean contains( Point p ){
        if( _bounds == null )
            return false;
        return _bounds.contains(p);
    }
    
    /**
     * Bounds are not moved with the text; the caller must call setBounds again for contains to
     * follow.
     */
    public void moveTo( Point dragP ) {
        _x = dragP.x;
        _y = dragP.y;
    }

    public void moveBy( int offsetX, int offsetY ) {
        _x += offsetX;
        _y += offsetY;
    }

}
