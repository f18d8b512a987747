/*
 * Records drawing calls into a QuickTime Pict on an offscreen QDGraphics and puts the finished
 * picture on a clipboard as image/x-pict data. The constructor opens the QuickTime session, the
 * graphics and the picture. The draw methods shift their coordinates by the rectangle's origin and
 * paint. setPictImage closes the picture and the session and hands the bytes to the clipboard.
 * Calls must follow that order: after setPictImage, or after a failed constructor, gw and pict are
 * null, so draws do nothing and setPictImage returns early.
 */
package keg.common.tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.swing.JFrame;

import quicktime.QTSession;
import quicktime.qd.OpenCPicParams;
import quicktime.qd.Pict;
import quicktime.qd.QDColor;
import quicktime.qd.QDException;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.image.ImageDescription;

/**
 * Copy & Paste
 *
 */
public class CnP implements ClipboardOwner, ActionListener{
  Pict pict;
  QDGraphics gw;
  private Clipboard clipboard;
  /**
   * Top-left corner of the constructor's rectangle; every draw method subtracts it, so callers can
   * pass coordinates in their own space.
   */
  private int x,y;

  /**
   * Shared by all instances and set in main; actionPerformed reacts only to events from this item.
   */
  protected static MenuItem copyMI;

  public CnP(Clipboard cb, Rectangle max){
    clipboard = cb;
    x = max.x;
    y = max.y;
    boolean opened = false;
    try{
      // On success this session stays open until setPictImage closes it.
      QTSession.open();
      opened = true;

      QDRect qdrect = new QDRect(-5,-5,max.width+5,max.height+5);
      // The image description takes its height and width from qdrect, so the offscreen image and
      // the picture frame match.
      ImageDescription imagedescription = new ImageDescription(1380401729);
      imagedescription.setHeight(qdrect.getHeight());
      imagedescription.setWidth(qdrect.getWidth());
      gw = new QDGraphics(imagedescription,0);


      OpenCPicParams opencpicparams = new OpenCPicParams(qdrect);
      pict = Pict.open(gw, opencpicparams);
    }catch(Exception e)
    {
      // A failure at any step leaves both fields null, which turns the draw methods and
      // setPictImage into no-ops. The session is closed only if it was opened.
      gw = null;
      pict = null;
      if(opened) QTSession.close();
    }
  }

  private void drawDemo(){
    drawLine(20,20,30,100,Color.green);
    drawLine(20,20,50,120,Color.blue);
    drawString("QDGraphics",10,150,Color.red,new Font("Helvetica",Font.BOLD,12));
    drawRect(0,170,40,30,Color.magenta);
    drawOval(100,170,40,30,Color.magenta);
  }

  public void setPictImage(){
    CnP_PictImageSelection imageSelection=null;
    if(pict==null) return;
    try{
      // A failed close is only printed; the bytes are still read and placed on the clipboard.
      pict.close();
    }catch(QDException e){
      e.printStackTrace();
    }
    imageSelection = new CnP_PictImageSelection(pict.getBytes());
    // Clearing the fields makes later draws no-ops and makes a second call return at the null
    // check. The session opened by the constructor is closed here.
    pict = null;
    gw = null;
    QTSession.close();

    CnP_PictImageSelection selection = imageSelection;
    if (selection != null) clipboard.setContents(selection, this);
  }


  public void drawLine(int x1, int y1, int x2, int y2, Color color){
    x1 -= x;y1 -= y;x2 -= x;y2 -= y;
    if(gw==null) return;
    try{
      gw.penSize(1,1);
      gw.moveTo(x1,y1);
      gw.setForeColor(convertAWT2QD(color));
      gw.lineTo(x2,y2);
    }catch(QDException e){e.printStackTrace();}
  }

  /**
   * Only pure black (0,0,0) maps to white; every other color maps to black, and alpha is ignored.
   */
  public static QDColor convertAWT2QD(Color color)
  {
    if(color.getBlue() == 0 && color.getRed() == 0 && color.getGreen() == 0)
    {
      return QDColor.white;
    } else
    {
      return QDColor.black;
    }
  }

  public void drawOval(int left, int top, int width, int height, Color color){
    left -= x;top -= y;
    if(gw==null) return;
    try{
      gw.penSize(1,1);
      gw.setForeColor(convertAWT2QD(color));
      QDRect qdrect = new QDRect(left,top,width,height);
      gw.paintOval(qdrect);
    }catch(QDException e){e.printStackTrace();}
  }

  public void drawRect(int left, int top, int width, int height, Color color){
    left -= x;top -= y;
    if(gw==null) return;
    try{
      gw.penSize(1,1);
      gw.setForeColor(convertAWT2QD(color));
      QDRect qdrect = new QDRect(left,top,width,height);
      gw.paintRect(qdrect);
    }catch(QDException e){e.printStackTrace();}
  }
  public void drawString(String s,int left, int top, Color color, Font font)
  {
    left -= x;top -= y;
    if(gw==null) return;
    try
    {
      gw.setForeColor(convertAWT2QD(color));
      // Only the font's size is applied; its face and style are not passed on.
      gw.textSize(font.getSize());
      gw.moveTo(left, top);
      // The length passed is the byte count of s in the platform default charset, not its
      // character count.
      gw.drawText(s, 0, s.getBytes().length);
    }catch(QDException e)
    {
      e.printStackTrace();
    }
  }

   public void lostOwnership(Clipboard aClipboard, Transferable contents){
   }

   /**
    * Demo: shows a frame with an Edit menu, draws the sample shapes and copies them to the system
    * clipboard at once.
    */
   public static void main(String[] args){
     JFrame mi = new JFrame("Copy Test");
     mi.setSize(200, 150);
     mi.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
     mi.setVisible(true);

    MenuBar mb=new MenuBar();
    Menu editMenu = new Menu("Edit");
    mb.add(editMenu);
    editMenu.add(copyMI = new MenuItem("Copy", new MenuShortcut(KeyEvent.VK_C)));

    Rectangle max = new Rectangle(0,0,200,300);
    CnP cnp = new CnP(Toolkit.getDefaultToolkit().getSystemClipboard(),max);
    copyMI.addActionListener(cnp);
    mi.setMenuBar(mb);

    cnp.drawDemo();
    cnp.setPictImage();
    cnp = null;
  }


  public void actionPerformed(ActionEvent event){
    Object obj = event.getSource();
    if(obj.equals(copyMI)){setPictImage();}
  }

  /**
   * Clipboard payload offering the picture bytes under one flavor; each getTransferData call
   * returns a new stream over the same array.
   */
  class CnP_PictImageSelection implements Transferable{
    // Data
    private byte[] data;

    // Flavors
    private DataFlavor PictFlavor;
    private DataFlavor flavors[];

    public CnP_PictImageSelection(byte[] data){

      // create types
      if (PictFlavor == null) {
        try {
          PictFlavor = new DataFlavor("image/x-pict");
        } catch (Exception culfe) {
          culfe.printStackTrace();
        }
      }

      // create flavors
      flavors = new DataFlavor[] {PictFlavor};

      this.data = data;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) { return flavor.equals(PictFlavor); }

    public synchronized DataFlavor[] getTransferDataFlavors() { return flavors; }

    public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
      if (flavor.equals(PictFlavor))
        return new ByteArrayInputStream(data);
      else
        throw new UnsupportedFlavorException(flavor);
    }
  }
}
