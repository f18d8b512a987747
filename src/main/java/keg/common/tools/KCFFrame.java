/*
 * One shared, read-only text window for KCF text. show creates it on first use, sets the title and
 * text, and raises it. The constructor restores the window's size and position from
 * PropertiesManager, and hide saves them back. Pressing Meta+W disposes the window.
 */
package keg.common.tools;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import keg.KegFrame;
import keg.draw.util.PropertiesManager;

public class KCFFrame extends javax.swing.JFrame implements KeyListener{
  /**
   * Text containing this marker is shown as an empty area instead of the data.
   */
  private static String emptyGlycanKeyword="\nNODE        0\n";
  private static KCFFrame frame;
  private Container buffer_panel;  
  private TextArea kcf_area;

  private KCFFrame(){
    setDefaultCloseOperation(javax.swing.JFrame.HIDE_ON_CLOSE);
    buffer_panel = getContentPane();
    buffer_panel.setLayout(new java.awt.BorderLayout());
    kcf_area = new TextArea();
    kcf_area.setFont(new Font("Courier",0,12));
    kcf_area.setEditable(false);
    buffer_panel.add(kcf_area, BorderLayout.CENTER);
    kcf_area.addKeyListener(this);
    
    pack();

    int w =KegFrame.s2i(PropertiesManager.getProperties("KCFWindow_W"));
    // A stored width or height of 0 falls back to a 400 by 300 window.
    if(w==0) w=400;
    int h =KegFrame.s2i(PropertiesManager.getProperties("KCFWindow_H"));
    if(h==0) h=300;
    setSize(w,h);
    setLocation( KegFrame.s2i(PropertiesManager.getProperties("KCFWindow_X")),KegFrame.s2i(PropertiesManager.getProperties("KCFWindow_Y")));
  }
  
  /**
   * Component.setVisible(false) reaches hide, so closing the window under HIDE_ON_CLOSE also saves
   * its geometry.
   */
  @Override
  public void hide(){
    Point p=getLocation();
    PropertiesManager.setProperties("KCFWindow_X", String.valueOf(p.x));
    PropertiesManager.setProperties("KCFWindow_Y", String.valueOf(p.y));

    Dimension d = getSize();
    PropertiesManager.setProperties("KCFWindow_W", String.valueOf(d.width));
    PropertiesManager.setProperties("KCFWindow_H", String.valueOf(d.height));
    super.hide();
  }

  public void keyTyped(KeyEvent event){}
  public void keyPressed(KeyEvent event){}
  public void keyReleased(KeyEvent event){
    char c = event.getKeyChar();
    boolean isMeata= event.isMetaDown();
    if(isMeata){
      if(c=='w') dispose();
    }
  }

  private void setText(String data){
   kcf_area.setText(data);
  }

  public static KCFFrame show(String title,String data){
    if(frame == null){
      frame = new KCFFrame();
    }
    // Each call reuses the single frame, replacing its title and text.
    frame.setTitle("KegDraw/"+title+" text data");
    
    data = data.indexOf(emptyGlycanKeyword)> -1 ? "" : data ;
    frame.setText(data);
    frame.show();
    frame.toFront();
    return frame;
  }

}
