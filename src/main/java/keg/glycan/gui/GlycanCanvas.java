package keg.glycan.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Timer;

import keg.KegDraw;
import keg.KegFrame;
import keg.OKCancelWithCheckBoxDialog;
import keg.common.math.VecMath2D;
import keg.common.math.Vector2D;
import keg.draw.util.PropertiesManager;
import keg.glycan.Bracket;
import keg.glycan.ChemConteiner;
import keg.glycan.ChemObject;
import keg.glycan.Connection;
import keg.glycan.DEBT;
import keg.glycan.EditMode;
import keg.glycan.Glycan;
import keg.glycan.Reaction;
import keg.glycan.Unit;

/**
 *  Canvas class. This class contains all functions of drawing and editing for Glycan.
 */
public class GlycanCanvas extends Panel implements ActionListener, MouseListener, MouseMotionListener, KeyListener,WindowListener{

	/** This constant indicates OS is Mac or not. */
	private static boolean MAC_OS_X =  (System.getProperty("mrj.version") != null);

	/** Glycan panel. */
	GlycanPanel		parentG = null;
	/** Glycan data storage. */
	ChemConteiner		conteiner = null;		//表示データの格納先

	/** Text color of monosaccharide name. */
	public Color		foreC = Color.black;	//文字色2
	/** Text color of monosaccharide name. */
	public Color		fore1C = Color.black;	//文字色2
	/** Text color of monosaccharide name. */
	public Color		fore2C = Color.black;	//文字色2

	/** Line color of connection. */
	public Color		lineC = Color.black;	//線の色
	/** Line color of connection. */
	public Color		line1C = Color.black;	//線の色
	/** Line color of connection. */
	public Color		line2C = Color.black;	//線の色

	/** Style text color of connection. */
	public Color		styleC = Color.black;	//スタイル文字色
	/** Style text color of connection. */
	public Color		style1C = Color.black;	//スタイル文字色
	/** Style text color of connection. */
	public Color		style2C = Color.black;	//スタイル文字色

	/** Text color of reactant monosaccharide. */
	Color		reactantC = Color.blue;	//反応物子線の選択色
	/** Text color of product monosaccharide. */
	Color		productC = Color.red;	//生成物子線の選択色
	/** Background color. */
	public Color		backC = Color.white;	//背景色
	/** Text color of bracket. */
	public Color		bC = Color.black;	//ブラケット色1
	/** Text color of bracket. */
	public Color		blC = Color.black;	//ブラケットラベル色2
	/** Highlight color. */
	public Color		highC = Color.magenta;	//選択色
	/** Selected frame color. */
	public Color		select_frameC = Color.darkGray;	//選択枠線色

	/** Grid color. */
	public Color		gridC = Color.lightGray;		//グリッド色
	/** Secondary grid color. */
	public Color		grid2C = Color.gray;	//副グリッド色

	/** Monosaccharide font. */
	public Font		lFont;			//糖名フォント
	/** Text font. */
	public Font		lFont1;			//テキストフォント
	/** Text font. */
	public Font		lFont2;			//テキストフォント

	/** Connection font. */
	public Font		lFontSUP;		//結合フォント
	/** Connection font. */
	public Font		lFont1SUP;		//結合フォント
	/** Connection font. */
	public Font		lFont2SUP;		//結合フォント

	int			font_margin;		//文字体 (現状非使用)

	/** Bracket font. */
	public Font		bFont;			//ブラケットフォント

	/**
	 * vHeight and vWidth are rewritten by update on every repaint (twice the canvas size, capped
	 * at 1920 by 1200). They are used as the scrollbar maxima and by paintGlycan as the box that
	 * units are pushed back into.
	 */
	int			vHeight;		//仮想スクリーンの高さ
	int			vWidth;			//仮想スクリーンの幅
	/**
	 * h0 and v0 are the scroll offsets. They are added to mouse positions before nearUnit and the
	 * bracket lookups, and every paint call subtracts them from model positions.
	 */
	int			h0 = 0;			//オフセットX（仮想スクリーン）
	int			v0 = 0;			//オフセットY（仮想スクリーン）
	/**
	 * Passed to every DX/DY call and hit test, and used as the grid-snapping step: with 10, a
	 * point is rounded to the nearest multiple of 10 after h0 or v0 is added.
	 */
	int			dispscale;		//表示スケール
	/** Length of monosaccharide connection. */
	public int			fixed_length = 5;
	/** Length of middle monosaccharide connection(link branch structure). */
	public int			blanch_width = 2;

	/** null area of monosaccharide with the mouse pointer.*/
	public int			tolerance = 3;		//判定エリア

	/** Edit mode. */
	public EditMode editmode;

	/** Grid type. */
	public int grid_type = 0;
	/** Secondary Grid type. */
	public int grid2_type = 0;
	/** Grid spacing. */
	public int grid_spacing = 10;

	/**
	 * Scratch colour components that initParam fills before calling normalizeRGB and new Color.
	 */
	int			r, g, b;
	/**
	 * Scratch font name, size and style, reused by initParam for each font preference in turn.
	 */
	String		fName;
	int			lfSize, fSize, fStyle;
	/** Font height. */
	public int			fHeight;
	/** Decreased font height. */
	public int			fHeight_discount = 2;	//フォントの高さ
	/**
	 * Label box size left behind by the last paintUnit call; paintUnit recomputes it for each
	 * unit, so other code should not rely on it between calls.
	 */
	int			fHalfW, fHalfH, fWidth;

	int[]		xPoints = new int[5];	//多角形の描画用配列
	int[]		yPoints = new int[5];	//多角形の描画用配列

	final static public int RIGHT_SIDE = 1; //ブラケット選択処理用定数
	final static public int LEFT_SIDE  = 2; //ブラケット選択処理用定数

	/** Choice box of monosaccharide name. */
	public TextField	glycan_text;
	/** Choice box of monosaccharide name. */
	public PopupMenu	glycan_choice;
	/** Choice box of monosaccharide name. */
	public Menu	glycan_choice1;
	/** Choice box of monosaccharide name. */
	public Menu	glycan_choice2;

	/** Array of choice items. */
	public MenuItem[] glycan_words;
	/** Array of choice items. */
	public MenuItem[] glycan_words1;
	/** Array of choice items. */
	public MenuItem[] glycan_words2;

	/** Choice box of connection style. */
	public TextField	edge_text;
	/** Choice box of connection style. */
	public PopupMenu	edge_choice;
	/** Choice box of connection style. */
	public Menu	edge_choice1;
	/** Choice box of connection style. */
	public Menu	edge_choice2;

	/** Array of choice items. */
	public MenuItem[] edge_words;
	/** Array of choice items. */
	public MenuItem[] edge_words1;
	/** Array of choice items. */
	public MenuItem[] edge_words2;

	/**
	 * Popup position saved when glycan_choice or edge_choice is shown; action later moves a text
	 * field here when the "other" item is picked.
	 */
	int			menuX, menuY;
	/** Choice box of bracket label. */
	public TextField	bracket_text;

	/** Handle size. */
	int	handlesize = 5;
	/** Selection rectangle pattern. */
	Rectangle selectRegion = new Rectangle(-1, -1, 0, 0);
	/**
	 * Pointer state shared by the mouse handlers: x0/y0 hold the press point, which some handlers
	 * grid-snap or move onto a unit; x1/y1 hold the last drag point, so the XOR preview can be
	 * erased; nx/ny hold the pressed unit's screen position, used for grid snapping during a move.
	 */
	int x0, y0, x1, y1, nx, ny;
	/** Vector of polygon points. */
	Vector lasso_points = new Vector();

	/** Vector of target units to draw resaonance frames. */
	private ArrayList targetUnits = new ArrayList();

	/** GlycanCanvas constructor. */
	public GlycanCanvas(){
		// Only the preferences are loaded. Without a GlycanPanel, no listeners, text fields or
		// popup menus are created and editmode stays null, so paths that touch editmode or the
		// text fields need the other constructor.
		setLayout(null);
		initParam();
	}

	/** GlycanCanvas constructor.
	 * @param gp glycan panel
	 * @param editmode editmode
	 */
	public GlycanCanvas(GlycanPanel gp, EditMode editmode){
		// Order matters: parentG must be set before initComponent reads the templates from it, and
		// initParam must create the fonts before initComponent hands them to the menus.
		this.editmode = editmode;
		parentG = gp;
		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		// Listening on the frame lets windowActivated set activeFlag, so mousePressed can swallow
		// the click that activated the window.
		parentG.kegF.addWindowListener(this);
		setLayout(null);
		initParam();
		initComponent();
		show();
	}

	/** Initialize parameters. */
	private void  initParam(){

		// Each preference group has its own try block. A missing or non-numeric value makes
		// Integer.parseInt throw; the exception is printed and the field keeps its initializer
		// value, without affecting the other groups.
		try{
			r = Integer.parseInt(DEBT.pref.get("NODE_COLOR_R"));
			g = Integer.parseInt(DEBT.pref.get("NODE_COLOR_G"));
			b = Integer.parseInt(DEBT.pref.get("NODE_COLOR_B"));
			// normalizeRGB wraps each component into 0..255 in steps of 256, e.g. 300 becomes 44
			// and -1 becomes 255, so new Color never receives an out-of-range value.
			normalizeRGB();
			foreC = new Color(r, g, b);
		} catch (Exception e) {System.out.println(e);}

		try{
			r = Integer.parseInt(DEBT.pref.get("NODE1_COLOR_R"));
			g = Integer.parseInt(DEBT.pref.get("NODE1_COLOR_G"));
			b = Integer.parseInt(DEBT.pref.get("NODE1_COLOR_B"));
			normalizeRGB();
			fore1C = new Color(r, g, b);
		} catch (Exception e) {System.out.println(e);}

		try{
			r = Integer.parseInt(DEBT.pref.get("NODE2_COLOR_R"));
			g = Integer.parseInt(DEBT.pref.get("NODE2_COLOR_G"));
			b = Integer.parseInt(DEBT.pref.get("NODE2_COLOR_B"));
			normalizeRGB();
			fore2C = new Color(r, g, b);
		} catch (Exception e) {System.out.println(e);}

		try{
			r = Integer.parseInt(DEBT.pref.get("BRACKET_COLOR_R"));	//色
			g = Integer.parseInt(DEBT.pref.get("BRACKET_COLOR_G"));	//色
			b = Integer.parseInt(DEBT.pref.get("BRACKET_COLOR_B"));	//色
			normalizeRGB();
			bC = new Color(r, g, b);
			// The bracket label colour follows the bracket colour; no separate preference is read
			// for it.
			blC = bC;
		} catch (Exception e) {System.out.println(e);}

		try{
			r = Integer.parseInt(DEBT.pref.get("BACK_COLOR_R"));	//背景色
			g = Integer.parseInt(DEBT.pref.get("BACK_COLOR_G"));	//背景色
			b = Integer.parseInt(DEBT.pref.get("BACK_COLOR_B"));	//背景色
			normalizeRGB();
			backC = new Color(r, g, b);
		} catch (Exception e) {System.out.println(e);}


		try{
			r = Integer.parseInt(DEBT.pref.get("EDGE_COLOR_R"));	//結合色
			g = Integer.parseInt(DEBT.pref.get("EDGE_COLOR_G"));	//結合色
			b = Integer.parseInt(DEBT.pref.get("EDGE_COLOR_B"));	//結合色
			normalizeRGB();
			lineC = new Color(r, g, b);
			// The connection style-text colour takes the line colour of the same edge type; the
			// blocks for types 1 and 2 do the same.
			styleC = lineC;
		} catch (Exception e) {System.out.println(e);}

		try{
			r = Integer.parseInt(DEBT.pref.get("EDGE1_COLOR_R"));	//結合色
			g = Integer.parseInt(DEBT.pref.get("EDGE1_COLOR_G"));	//結合色
			b = Integer.parseInt(DEBT.pref.get("EDGE1_COLOR_B"));	//結合色
			normalizeRGB();
			line1C = new Color(r, g, b);
			style1C = line1C;
		} catch (Exception e) {System.out.println(e);}

		try{
			r = Integer.parseInt(DEBT.pref.get("EDGE2_COLOR_R"));	//結合色
			g = Integer.parseInt(DEBT.pref.get("EDGE2_COLOR_G"));	//結合色
			b = Integer.parseInt(DEBT.pref.get("EDGE2_COLOR_B"));	//結合色
			normalizeRGB();
			line2C = new Color(r, g, b);
			style2C = line2C;
		} catch (Exception e) {System.out.println(e);}


		try{
			r = Integer.parseInt(DEBT.pref.get("HIGHLIGHT_R"));	//ハイライト色
			g = Integer.parseInt(DEBT.pref.get("HIGHLIGHT_G"));	//ハイライト色
			b = Integer.parseInt(DEBT.pref.get("HIGHLIGHT_B"));	//ハイライト色
			normalizeRGB();
			highC = new Color(r, g, b);
		} catch (Exception e) {System.out.println(e);}

		try{
			r = Integer.parseInt(DEBT.pref.get("SELECT_FRAME_R"));	//選択枠線色
			g = Integer.parseInt(DEBT.pref.get("SELECT_FRAME_G"));	//選択枠線色
			b = Integer.parseInt(DEBT.pref.get("SELECT_FRAME_B"));	//選択枠線色
			normalizeRGB();
			select_frameC = new Color(r, g, b);
		} catch (Exception e) {System.out.println(e);}


		try{
			r = Integer.parseInt(DEBT.pref.get("GRID_COLOR_R"));	//グリッド色
			g = Integer.parseInt(DEBT.pref.get("GRID_COLOR_G"));	//グリッド色
			b = Integer.parseInt(DEBT.pref.get("GRID_COLOR_B"));	//グリッド色
			normalizeRGB();
			gridC = new Color(r, g, b);
		} catch (Exception e) {System.out.println(e);}

		try{
			r = Integer.parseInt(DEBT.pref.get("GRID2_COLOR_R"));	//副グリッド色
			g = Integer.parseInt(DEBT.pref.get("GRID2_COLOR_G"));	//副グリッド色
			b = Integer.parseInt(DEBT.pref.get("GRID2_COLOR_B"));	//副グリッド色
			normalizeRGB();
			grid2C = new Color(r, g, b);
		} catch (Exception e) {System.out.println(e);}

		// Only the words line, dot and cross, in any letter case, set the grid style to 0, 1 or 2.
		// A missing or different value keeps the current style, which drawGrid uses to choose its
		// drawing loop.
		String wstr = DEBT.pref.get("GRID_TYPE");
		if(wstr!=null){
			if(wstr.toLowerCase().equals("line"))
				grid_type = 0;
			else if(wstr.toLowerCase().equals("dot"))
				grid_type = 1;
			else if(wstr.toLowerCase().equals("cross"))
				grid_type = 2;
		}

		wstr = DEBT.pref.get("GRID2_TYPE");
		if(wstr!=null){
			if(wstr.toLowerCase().equals("line"))
				grid2_type = 0;
			else if(wstr.toLowerCase().equals("dot"))
				grid2_type = 1;
			else if(wstr.toLowerCase().equals("cross"))
				grid2_type = 2;
		}

		// Values below 1 fall back to 10, so the loops in drawGrid always advance; a non-number
		// leaves the value at 10.
		try{
			grid_spacing = Integer.parseInt(DEBT.pref.get("GRID_SPACING"));	//グリッド間隔
			if(grid_spacing < 1)
				grid_spacing = 10;
		} catch (Exception e) {System.out.println(e);}

		try{
			// fixed_length, multiplied by dispscale, is the step between units created in chain,
			// click and template modes; values below 1 revert to 5.
			fixed_length = Integer.parseInt(DEBT.pref.get("FIXED_LENGTH"));	//固定長さ
			if(fixed_length < 1)
				fixed_length = 5;
		} catch (Exception e) {System.out.println(e);}

		try{
			// blanch_width, multiplied by dispscale, is the vertical offset of branch units placed
			// by click and template modes; values below 1 revert to 2.
			blanch_width =Integer.parseInt(DEBT.pref.get("BLANCH_WIDTH"));
			if(blanch_width < 1)
				blanch_width = 2;
		}catch (Exception e){System.out.println(e);}

		// Always true, so the PNG-output check alone decides whether node and bracket fonts drop
		// to plain style.
		boolean fontFlag = true;
		//結合フォント
		try{
			// EDGE_FONT is an index into DEBT.FONT_NAMES; an out-of-range index throws inside the
			// try and leaves lFontSUP as it was.
			fName = DEBT.FONT_NAMES[ Integer.parseInt(DEBT.pref.get("EDGE_FONT")) ];
			lfSize = Integer.parseInt(DEBT.pref.get("EDGE_SIZE"));
			fStyle = Integer.parseInt(DEBT.pref.get("EDGE_STYLE"));
			lFontSUP = new Font(fName, fStyle, lfSize);
		}catch (Exception e){System.out.println(e);}

		//結合フォント
		try {
			fName = DEBT.FONT_NAMES[Integer.parseInt(DEBT.pref.get("EDGE1_FONT"))];
			lfSize = Integer.parseInt(DEBT.pref.get("EDGE1_SIZE"));
			fStyle = Integer.parseInt(DEBT.pref.get("EDGE1_STYLE"));
			lFont1SUP = new Font(fName, fStyle, lfSize);
		}catch (Exception e){System.out.println(e);}

		//結合フォント
		try {
			fName = DEBT.FONT_NAMES[Integer.parseInt(DEBT.pref.get("EDGE2_FONT"))];
			lfSize = Integer.parseInt(DEBT.pref.get("EDGE2_SIZE"));
			fStyle = Integer.parseInt(DEBT.pref.get("EDGE2_STYLE"));
			lFont2SUP = new Font(fName, fStyle, lfSize);
		}catch (Exception e){System.out.println(e);}

		//ブラケットフォント
		try {
			fName = DEBT.FONT_NAMES[Integer.parseInt(DEBT.pref.get("BRACKET_FONT"))];
			lfSize = Integer.parseInt(DEBT.pref.get("BRACKET_SIZE"));
			fStyle = Integer.parseInt(DEBT.pref.get("BRACKET_STYLE"));
			// When KegDraw reports PNG output, the bracket and node fonts are forced to
			// Font.PLAIN; the three edge fonts above keep their stored style.
			if(fontFlag && KegDraw.isPrintPngFileFlag())
				fStyle = Font.PLAIN;
			bFont = new Font(fName, fStyle, lfSize);
		}catch (Exception e){System.out.println(e);}

		//糖名フォント
		try{
			fName = DEBT.FONT_NAMES[ Integer.parseInt(DEBT.pref.get("NODE_FONT")) ];
			lfSize = Integer.parseInt(DEBT.pref.get("NODE_SIZE"));
			fStyle = Integer.parseInt(DEBT.pref.get("NODE_STYLE"));
			if(fontFlag && KegDraw.isPrintPngFileFlag())
				fStyle = Font.PLAIN;
			lFont = new Font(fName, fStyle, lfSize);
		}catch (Exception e){System.out.println(e);}

		//テキストフォント
		try {
			fName = DEBT.FONT_NAMES[Integer.parseInt(DEBT.pref.get("NODE1_FONT"))];
			lfSize = Integer.parseInt(DEBT.pref.get("NODE1_SIZE"));
			fStyle = Integer.parseInt(DEBT.pref.get("NODE1_STYLE"));
			if(fontFlag && KegDraw.isPrintPngFileFlag())
				fStyle = Font.PLAIN;
			lFont1 = new Font(fName, fStyle, lfSize);
		}catch (Exception e){System.out.println(e);}

		//テキストフォント
		try {
			fName = DEBT.FONT_NAMES[Integer.parseInt(DEBT.pref.get("NODE2_FONT"))];
			lfSize = Integer.parseInt(DEBT.pref.get("NODE2_SIZE"));
			fStyle = Integer.parseInt(DEBT.pref.get("NODE2_STYLE"));
			if(fontFlag && KegDraw.isPrintPngFileFlag())
				fStyle = Font.PLAIN;
			lFont2 = new Font(fName, fStyle, lfSize);
		}catch (Exception e){System.out.println(e);}

		try{
			// Unlike the spacing values, there is no range check here. The stored number is passed
			// as the hit radius to nearUnit, nearConnection and the bracket lookups.
			tolerance =Integer.parseInt(DEBT.pref.get("TOLERANCE"));	// クリック判定感度
		}catch (Exception e){System.out.println(e);}
	}

	/** Initialize components relate to Glycan. */
	private void initComponent() {
		Vector v;

		// The three text fields start hidden and zero-sized. Mouse handlers and action size, place
		// and show one when typed input is needed, and cancelUnitLabel hides them all again.
		glycan_text = new TextField(8);
		glycan_text.setBackground(Color.white);
		glycan_text.setForeground(Color.black);
		add("Center", glycan_text);
		glycan_text.hide();
		glycan_text.resize(0, 0);

		glycan_choice = new PopupMenu();
		glycan_choice.setFont(lFont);
		v = parentG.getGlycanTemplate();
		// In the template Vector, the last two entries are submenu titles; entry 0 and the entries
		// in between become top-level items, so the array holds size()-2 items. For example, six
		// entries give four items and two submenus. At least three entries are needed for index 0
		// and index size()-3 to exist.
		glycan_words = new MenuItem[v.size()-2];

		// Item 0 gets no font of its own, so it shows in the popup's lFont.
		glycan_words[0] = new MenuItem((String)v.elementAt(0));
		glycan_choice.add(glycan_words[0]);

		glycan_choice1 = new Menu((String)v.elementAt(v.size()-2));
		glycan_choice1.setFont(lFont1);
		glycan_choice2 = new Menu((String)v.elementAt(v.size()-1));
		glycan_choice2.setFont(lFont2);

				for (int i = 1; i < v.size()-2; i++) {
					glycan_words[i] = new MenuItem((String)v.elementAt(i));
					glycan_words[i].setFont(lFont);
					glycan_choice.add(glycan_words[i]);
				}
				glycan_words[v.size()-3].setFont(new Font(lFont.getName(), Font.ITALIC, lFont.getSize()));
				glycan_choice.add(glycan_choice1);
				glycan_choice.add(glycan_choice2);

			// Submenu items are kept in glycan_words1/2 so that action can tell by identity which
			// list was used and set unit type 1 or 2.
			v = parentG.getGlycanTemplate1();
			glycan_words1 = new MenuItem[v.size()];

			for (int i = 0; i < v.size(); i++) {
				glycan_words1[i] = new MenuItem((String)v.elementAt(i));
				glycan_words1[i].setFont(lFont1);
				glycan_choice1.add(glycan_words1[i]);
			}

			v = parentG.getGlycanTemplate2();
			glycan_words2 = new MenuItem[v.size()];

			for (int i = 0; i < v.size(); i++) {
				glycan_words2[i] = new MenuItem((String)v.elementAt(i));
				glycan_words2[i].setFont(lFont2);
				glycan_choice2.add(glycan_words2[i]);
			}

		add(glycan_choice);

		// The edge popup follows the same layout rule. In action, edge_words, edge_words1 and
		// edge_words2 lead to connection types 0, 1 and 2.
		edge_text = new TextField(8);
			edge_text.setBackground(Color.white);
			edge_text.setForeground(Color.black);
			add("Center", edge_text);
			edge_text.hide();
			edge_text.resize(0, 0);

			edge_choice = new PopupMenu();
			edge_choice.setFont(lFontSUP);
			v = parentG.getEdgeTemplate();
			edge_words = new MenuItem[v.size()-2];

			edge_words[0] = new MenuItem((String)v.elementAt(0));
			edge_choice.add(edge_words[0]);

			edge_choice1 = new Menu((String)v.elementAt(v.size()-2));
			edge_choice1.setFont(lFont1SUP);
			edge_choice2 = new Menu((String)v.elementAt(v.size()-1));
			edge_choice2.setFont(lFont2SUP);

			for (int i = 1; i < v.size()-2; i++) {
				edge_words[i] = new MenuItem((String)v.elementAt(i));
				edge_words[i].setFont(lFontSUP);
				edge_choice.add(edge_words[i]);
			}
			edge_words[v.size()-3].setFont(new Font(lFontSUP.getName(), Font.ITALIC, lFontSUP.getSize()));
			edge_choice.add(edge_choice1);
			edge_choice.add(edge_choice2);

			v = parentG.getEdgeTemplate1();
			edge_words1 = new MenuItem[v.size()];

			for (int i = 0; i < v.size(); i++) {
				edge_words1[i] = new MenuItem((String)v.elementAt(i));
				edge_words1[i].setFont(lFont1SUP);
				edge_choice1.add(edge_words1[i]);
			}

			v = parentG.getEdgeTemplate2();
			edge_words2 = new MenuItem[v.size()];

			for (int i = 0; i < v.size(); i++) {
				edge_words2[i] = new MenuItem((String)v.elementAt(i));
				edge_words2[i].setFont(lFont2SUP);
				edge_choice2.add(edge_words2[i]);
			}

		add(edge_choice);

		// bracket_text is shown by mouseDownBracket over an existing bracket label and read back
		// in action.
		bracket_text = new TextField(8);
		bracket_text.setBackground(Color.white);
		bracket_text.setForeground(Color.black);
		add("Center", bracket_text);
		bracket_text.hide();
		bracket_text.resize(0, 0);
	}

	/** Set display scale. */
	public void setDispScale(int scale){
		// editmode is null when the canvas was built with the no-argument constructor, hence the
		// check.
		dispscale = scale;
		if(editmode!=null)
			editmode.setScale(dispscale);
	}

	/** Set size of virtual screen.
	 * @param d dimension
	 */
	public void setVirtualScreen(Dimension d){
		setVirtualScreen(d.width, d.height);
	}

	/** Set size of virtual screen.
	 * @param w width
	 * @param h height
	 */
	public void setVirtualScreen(int w, int h){
		vHeight = h;
		vWidth = w;
	}

	/** Get virtual screen. */
	public Dimension getVirtualScreen(){
		return new Dimension(vWidth, vHeight);
	}

	/** Set h0 for scrollbar.
	 * @param h0 h0
	 */
	public void setHoffset(int h0){
		this.h0 = h0;
	}

	/** Set v0 for scrollbar.
	 * @param v0 v0
	 */
	public void setVoffset(int v0){
		this.v0 = v0;
	}

	/** Get h0 for scrollbar. */
	public int getHoffset(){
		return h0;
	}

	/** Get v0 for scrollbar. */
	public int getVoffset(){
		return v0;
	}

	/** Make sure RGB. */
	private void normalizeRGB(){
		while(r > 255) r -= 256;
		while(r < 0) r += 256;
		while(g > 255) g -= 256;
		while(g < 0) g += 256;
		while(b > 255) b -= 256;
		while(b < 0) b += 256;
	}

	/** Set conteiner as chemical container.
	 * @param r chemical container
	 */
	public void setConteiner(ChemConteiner r){
		// Any ChemConteiner is accepted, but getConteiner and most edit handlers cast it to
		// Reaction, so in practice it must be a Reaction.
		conteiner = r;
		if(editmode!=null)
			editmode.clear();
		repaint();
	}

	/** Get conteiner as reaction data.
	 * @return reaction
	 */
	public Reaction getConteiner(){
		return (Reaction)conteiner;
	}

	/**
	 * Dispatches a press to the handler for editmode.operation. Operations 12 to 14 share
	 * mouseDownTemplateDraw, which branches on the value; any other value runs only the common
	 * tail.
	 */
	public boolean mouseDown(MouseEvent evt, int x, int y){

		// The hover mark was drawn in XOR by mouseMove, so painting it once more removes it before
		// the press changes anything.
		if(editmode.near_object!=null){
			if(editmode.near_object instanceof Unit)
				paintUnitMark((Unit)editmode.near_object);
			else if(editmode.near_object instanceof Connection)
				paintConnectionMark((Connection)editmode.near_object);
		}
		editmode.near_object = null;
		boolean ret = false;
		switch(editmode.operation){
		case 1:
			// Each branch stops the 600 ms long-press timer that mousePressed has just started.
			stopTimer();
			ret = mouseDownDraw(x, y, evt.isShiftDown(), evt.isControlDown());
			break;
		// Operations 2 and 3 both begin with mouseDownSelect; they differ in mouseUp, where
		// operation 2 offers to delete what was selected.
		case 2:
			stopTimer();
			ret =mouseDownSelect(x, y, evt.isShiftDown(), evt.isControlDown());
			break;
		case 3:
			stopTimer();
			ret =mouseDownSelect(x, y, evt.isShiftDown(), evt.isControlDown());
			break;
		case 4:
			stopTimer();
			ret =mouseDownLabel(x, y, evt.isShiftDown(), evt.isControlDown());
			break;
		case 7:
			stopTimer();
			ret =mouseDownSwap(x, y);
			break;
		case 8:
			stopTimer();
			ret =mouseDownBracket(x, y);
			break;
		case 9:
			stopTimer();
			ret =mouseDownChain(x, y);
			break;
		case 11:
			stopTimer();
			ret =mouseDownClickDraw(x, y);
			break;
		case 12:
		case 13:
		case 14:
			stopTimer();
			ret =mouseDownTemplateDraw(x, y, editmode.operation);
			break;
		}
		// checkMI, resetArea and repaint run for every operation, including those with no handler
		// here.
		parentG.checkMI();
		setVisible(true);
		editmode.resetArea();
		repaint();
		return ret;
	}

	/** Mouse down event of draw mode.
	 * Draw a single edge.
	 * @param dx x
	 * @param dy y
	 * @param shift_flag shift flag
	 * @param control_flag control flag
	 * @return flag
	 */
	synchronized boolean mouseDownDraw(int dx, int dy, boolean shift_flag, boolean control_flag){
		Unit unit;
		Connection connection;
		Dimension dd;
		String wstr = "";
		String wstr1 = "";
		String wstr2 = "";
		int pos;
		Unit unit1, unit2;

		// The press point is both the start (x0/y0) and the last drawn end (x1/y1), so the first
		// XOR erase in mouseDragDraw draws a zero-length line.
		x1 = dx;
		x0 = dx;
		y1 = dy;
		y0 = dy;
		// nearUnit gets the mouse position plus the scroll offsets, while nearConnection below
		// gets the raw mouse position. This matches paintConnection, which stores connection end
		// points after subtracting h0 and v0.
		unit = conteiner.nearUnit(dx+h0, dy+v0, dispscale, tolerance, true);
		editmode.unit = null;
		editmode.connection = null;
		editmode.status = 1;

		if (unit != null) {
			//単糖が見つかった場合
			cancelUnitLabel();
			editmode.status = 1;
			// Starting on a unit anchors the line at that unit's DX/DY minus the scroll offsets,
			// and mouseUpDraw then connects from this unit instead of creating one.
			x0 = unit.DX(dispscale)-h0;
			y0 = unit.DY(dispscale)-v0;
			editmode.unit = unit;
		} else {
			//単糖が無い場合
			connection = conteiner.nearConnection(dx, dy, dispscale, tolerance);
			editmode.connection = connection;
			if (connection != null) {
				//結合線が見つかった場合
				cancelUnitLabel();
				// With status 7, mouseDragDraw draws nothing, mouseUpDraw returns because
				// editmode.connection is set, and mouseUp leaves the status in place while the
				// popup or field is open.
				editmode.status = 7;
				if (shift_flag) {
								wstr1="";
								wstr2="";
							//同じスタイル文字のセット（SHIFT-DOWN)
							pos = editmode.connection_style.indexOf("-");
							if(pos>0){
								wstr1 = editmode.connection_style.substring(0, pos);
							}else if(pos==0){
								wstr1 = "";
							}else{
								wstr1 = editmode.connection_style.trim();
							}
							if(pos>=0 && pos<editmode.connection_style.length()){
								wstr2 = editmode.connection_style.substring(pos+1);
								pos = wstr2.indexOf("-");
								if(pos>=0){
									wstr2 = wstr2.substring(0, pos).trim();
								}
							}

							unit1 = editmode.connection.getUnit1();
							unit2 = editmode.connection.getUnit2();
							// Shift-click gives the first part to whichever end has the smaller
							// DX, or the smaller DY when DX ties. This is simpler than
							// getConnectionOrder, which looks at the root and at connection counts
							// on a tie.
							if( ( unit1.DX(dispscale) <  unit2.DX(dispscale) ) ||
									( ( unit1.DX(dispscale) ==  unit2.DX(dispscale) ) && ( unit1.DY(dispscale) <  unit2.DY(dispscale) ) ) ){
								editmode.connection.setStyleS1(wstr1);
								editmode.connection.setStyleS2(wstr2);
							}else{
								editmode.connection.setStyleS2(wstr1);
								editmode.connection.setStyleS1(wstr2);
							}
							editmode.flag_edit = true;
				} else if(control_flag) {
					// CTRL_DOWN
						unit1 = connection.getUnit1();
						unit2 = connection.getUnit2();

						// Builds the text to edit in the same order that getConnectionOrder
						// decides. A smaller DX for unit1 puts StyleS1 first; on a DX tie, the
						// root and the connection counts decide, and away from the root the root's
						// hasChild values decide.
						if (unit1.DX(dispscale) < unit2.DX(dispscale)) {
							wstr = connection.getStyleS1() + "-" + connection.getStyleS2();
						} else if (unit1.DX(dispscale) > unit2.DX(dispscale)) {
							wstr = connection.getStyleS2() + "-" + connection.getStyleS1();
						} else {
							Unit unitr = connection.getGlycan().getRoot();
							if (unitr == unit1 || unitr == unit2) {
								if (unit1.DY(dispscale) < unit2.DY(dispscale)) {
									if (unit1.numConnection() > 1 && unit2.numConnection() == 1) {
										wstr = connection.getStyleS2() + "-" + connection.getStyleS1();
									} else {
										wstr = connection.getStyleS1() + "-" + connection.getStyleS2();
									}
								} else {
									if (unit2.numConnection() > 1 && unit1.numConnection() == 1) {
										wstr = connection.getStyleS1() + "-" + connection.getStyleS2();
									} else {
										wstr = connection.getStyleS2() + "-" + connection.getStyleS1();
									}
								}
							} else {
								if (unitr.hasChild(unit1) < unitr.hasChild(unit2)) {
									wstr = connection.getStyleS2() + "-" + connection.getStyleS1();
								} else {
									wstr = connection.getStyleS1() + "-" + connection.getStyleS2();
								}
							}
						}
						//ANNOTATION テキスト入力を開始する
						 edge_text.setText(wstr);
						 edge_text.resize(edge_text.preferredSize());
						 dd = size();
						 Dimension dt = edge_text.size();
						 // Places the field 4 pixels left of the pointer and vertically centred,
						 // then clamps it inside the canvas. On a 300-pixel-wide canvas, an
						 // 80-pixel field opened at x 280 starts at 276 and is pulled back to 220.
						 x1 = dx - 4;
						 y1 = dy - dt.height/2;
						 if (x1 < 0) x1 = 0;
						 if (y1 < 0) y1 = 0;
						 if (x1 + dt.width > dd.width) x1 = dd.width - dt.width;
						 if (y1 + dt.height > dd.height) y1 = dd.height - dt.height;
						 edge_text.move(x1, y1);
						 edge_text.show();
						 edge_text.requestFocus();
				 } else {
					// ANNOTATION POPUPメニューを開始する
						 menuX = dx;
						 menuY = dy;
						 // The popup reaches action through menu events; menuX/menuY keep the spot
						 // so that choosing "other" can open edge_text there.
						 edge_choice.show(this, menuX, menuY);
				 }
			} else {
				//ANNOTATION マウスの近くに単糖も結合線も無い場合
				//単糖名・結合線テキストの作成を取り消す
				cancelUnitLabel();
				//新しい単糖・結合線の作成
				editmode.status = 1;
				if (editmode.gridmode == true){
					// Grid snapping rounds to the nearest multiple of dispscale in scrolled
					// coordinates: with dispscale 10 and no scroll, 23 becomes 20 and 26 becomes
					// 30.
					x0 = (x0+h0+dispscale/2)/dispscale*dispscale-h0;
					y0 = (y0+v0+dispscale/2)/dispscale*dispscale-v0;
					x1 =x0;
					y1 =y0;
				}
			}
			repaint();
		}
		return false;
	}

	/** Start to draw chain.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseDownChain(int dx, int dy){

		x1 = dx;
		x0 = dx;
		y1 = dy;
		y0 = dy;

		// As in draw mode, pressing on a unit makes it the first link of the chain. Otherwise the
		// press point, possibly grid-snapped, is where mouseUpChain creates the first unit.
		Unit unit = conteiner.nearUnit(dx+h0, dy+v0, dispscale, tolerance, true);
		editmode.unit = null;
		editmode.connection = null;
		editmode.status = 1;

		if(unit!=null){
			//単糖が見つかった場合
			cancelUnitLabel();
			editmode.status = 1;
			x0 = unit.DX(dispscale)-h0;
			y0 = unit.DY(dispscale)-v0;
			editmode.unit = unit;
		}else{
			//単糖が無い場合
			cancelUnitLabel();
			editmode.status = 1;
			if(editmode.gridmode == true){
				x0 = (x0+h0+dispscale/2)/dispscale*dispscale-h0;
				y0 = (y0+v0+dispscale/2)/dispscale*dispscale-v0;
				x1 =x0;
				y1 =y0;
			}
		}

		//単糖以外のマウス近くにいる場合
		if (unit == null) {
			// A small XOR circle marks where the new first unit will go. With no start unit,
			// mouseDragChain's first circle is at x0, so its first redraw erases this mark.
			Graphics g = this.getGraphics();
			g.setColor(foreC);
			g.setXORMode(backC); //色の反転
			g.drawOval(x0-3,y0-3,6,6);
		}

		return false;
	}

	/** Click mode mouse down.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseDownClickDraw(int dx, int dy){
		Unit unit1 = null, unit2 = null;
		String symbol = "";
		Glycan glycan1, glycan2;

		x1 = dx;
		x0 = dx;
		y1 = dy;
		y0 = dy;

		//単糖の取得 displayscaleに合わせて誤差が変化する
		editmode.unit = conteiner.nearUnit(dx+h0, dy+v0, dispscale, tolerance, true);
		editmode.connection = null;
		editmode.status = 1;
		// Three cases decide the two end points. Empty space gives a new unit at the possibly
		// snapped press point and a second one fixed_length*dispscale to its left. A unit with no
		// connections keeps the second point to the left of the click. A connected unit searches
		// for a free direction.
		if(editmode.unit==null){
			//単糖では無い
			if(editmode.gridmode == true){
				dx = (dx+h0+dispscale/2)/dispscale*dispscale-h0;
				dy = (dy+v0+dispscale/2)/dispscale*dispscale-v0;
			}
			x0 = dx;
			y0 = dy;
			// With dispscale 10 and fixed_length 5, the second unit is placed 50 pixels left of
			// the first.
			dx = dx-fixed_length*dispscale;

		}else{
			// 単糖が存在
			if(editmode.unit.numConnection()==0){
				//単糖で連結が無い場合
				x0 = editmode.unit.DX(dispscale);
				y0 = editmode.unit.DY(dispscale);
				dx = dx-fixed_length*dispscale;
			}else{
				//単糖で連結が有る場合
				boolean drawable = true;
				// A candidate direction is refused when VecMath2D.absAngleDeg between it and any
				// existing connection vector is at most 10. Candidates are tried in the order
				// left, upper-left, lower-left, right, up, down. With fixed_length 5, blanch_width
				// 2 and dispscale 10 they are (-50,0), (-50,-20), (-50,20), (50,0), (0,-50) and
				// (0,50).
				double angle_limit = 10;
				Vector2D v;
				Unit tmpunit;
				Connection connect;

				// vv holds one vector per existing connection, from the clicked unit's DX/DY to
				// its partner's.
				Vector vv = new Vector();
				for(int i=0; i<editmode.unit.numConnection(); i++){
					connect = editmode.unit.getConnection(i);
					tmpunit = connect.pairUnit(editmode.unit);
					vv.addElement(new Vector2D(tmpunit.DX(dispscale)-editmode.unit.DX(dispscale),
							tmpunit.DY(dispscale)-editmode.unit.DY(dispscale)));
				}
				//左
				v = new Vector2D(-fixed_length*dispscale, 0);
				//連結されている角度が制限内に無ければ、そこに描画
				for(int i=0; i<vv.size(); i++){
					//angle_limit度より小さい場合
					if(VecMath2D.absAngleDeg(v, (Vector2D)vv.elementAt(i))<=angle_limit){
						drawable = false;
						break;
					}
				}
				// The chosen end point is kept with h0/v0 subtracted, because nearUnit below adds
				// the offsets back.
				if(drawable){
					dx = editmode.unit.DX(dispscale)-h0 -fixed_length*dispscale;
					dy = editmode.unit.DY(dispscale)-v0;
				}else{
					//左上
					drawable = true;
					v = new Vector2D(-fixed_length*dispscale, -blanch_width*dispscale);
					//連結されている角度が制限内に無ければ、そこに描画
					for(int i=0; i<vv.size(); i++){
						if(VecMath2D.absAngleDeg(v, (Vector2D)vv.elementAt(i))<=angle_limit){
							drawable = false;
							break;
						}
					}
					if(drawable){
						dx = editmode.unit.DX(dispscale)-h0-fixed_length*dispscale;
						dy = editmode.unit.DY(dispscale)-v0-blanch_width*dispscale;
					}else{
						//左下
						drawable = true;
						v = new Vector2D(-fixed_length*dispscale, +blanch_width*dispscale);
						//連結されている角度が制限内に無ければ、そこに描画
						for(int i=0; i<vv.size(); i++){
							if(VecMath2D.absAngleDeg(v, (Vector2D)vv.elementAt(i))<=angle_limit){
								drawable = false;
								break;
							}
						}
						if(drawable){
							dx = editmode.unit.DX(dispscale)-h0-fixed_length*dispscale;
							dy = editmode.unit.DY(dispscale)-v0+blanch_width*dispscale;
						}else{
							//右
							drawable = true;
							v = new Vector2D(+fixed_length*dispscale, 0);
							//連結されている角度が制限内に無ければ、そこに描画
							for(int i=0; i<vv.size(); i++){
								if(VecMath2D.absAngleDeg(v, (Vector2D)vv.elementAt(i))<=angle_limit){
									drawable = false;
									break;
								}
							}
							if(drawable){
								dx = editmode.unit.DX(dispscale)-h0+fixed_length*dispscale;
								dy = editmode.unit.DY(dispscale)-v0;
							}else{
								//更に制限を無くして、上を狙う
								drawable = true;
								v = new Vector2D(0, -fixed_length*dispscale);
								//連結されている角度が制限内に無ければ、そこに描画
								for(int i=0; i<vv.size(); i++){
									if(VecMath2D.absAngleDeg(v, (Vector2D)vv.elementAt(i))<=angle_limit){
										drawable = false;
										break;
									}
								}
								if(drawable){
									dx = editmode.unit.DX(dispscale)-h0;
									dy = editmode.unit.DY(dispscale)-v0 -fixed_length*dispscale;
								}else{
									//更に制限を無くして、下を狙う
									drawable = true;
									v = new Vector2D(0, +fixed_length*dispscale);
									//連結されている角度が制限内に無ければ、そこに描画
									for(int i=0; i<vv.size(); i++){
										if(VecMath2D.absAngleDeg(v, (Vector2D)vv.elementAt(i))<=angle_limit){
											drawable = false;
											break;
										}
									}
									// If all six directions are refused, dx/dy keep the click
									// point. nearUnit then finds the clicked unit again, and the
									// unit1 == unit2 check below ends without a new connection.
									if(drawable){
										dx = editmode.unit.DX(dispscale)-h0;
										dy = editmode.unit.DY(dispscale)-v0+fixed_length*dispscale;
									}
								}
							}
						}
					}
				}
			}
		}

		// setUNDO runs before any unit is created or connected.
		editmode.setUNDO((Reaction)conteiner);

			unit1 = editmode.unit;
			if(unit1 == null){
				// A new unit starts as a one-unit Glycan with an empty symbol. set0point places it
				// at the press point in scrolled coordinates, and addObject registers it in the
				// Reaction.
				glycan1 = new Glycan();
				unit1 = new Unit(glycan1, 0.0, 0.0, symbol);		//単糖の生成
				glycan1.addUnit(unit1);
				glycan1.set0point(new Dimension(x0+h0, y0+v0));
				((Reaction)conteiner).addObject(glycan1, 0);			//反応を結果へ登録
			}else{
				glycan1 = unit1.getGlycan();
			}

			//終点の単糖を取得
			unit2 = conteiner.nearUnit(dx+h0, dy+v0, dispscale, tolerance, true);

			if (unit2 == null) {
					glycan2 = new Glycan();
					unit2 = new Unit(glycan2, 0.0, 0.0, symbol);			//単糖の新生成
					glycan2.addUnit(unit2);
					if(editmode.gridmode == true){
						dx = (dx+h0+dispscale/2)/dispscale*dispscale-h0;
						dy = (dy+v0+dispscale/2)/dispscale*dispscale-v0;
					}
					glycan2.set0point (new Dimension(dx+h0, dy+v0));
					((Reaction)conteiner).addObject(glycan2, 0);
			} else {
					glycan2 = unit2.getGlycan();
			}

			// Happens when both end points resolve to the same unit. The method returns before
			// combining and before status is reset.
			if (unit1 == unit2) {
					return false;						//同じ単糖同志の場合は終了
			}

			//単糖同志が結合されているかを判定。Trueを返すなら、結合済み
			if(!unit1.isConnect(unit2)){
				//単糖同志を結合
				glycan1.combineGlycan(unit1, glycan2, unit2, 0, 0, dispscale);
			}
		repaint();

		// Status 0 makes the following mouseUp or mouseClick return at once, since this mode
		// finishes its edit on the press.
		editmode.status = 0;

		//ボタンの使用可否を選択状態時は全部可にする
		if(parentG!=null)
			parentG.checkButton();

		return false;

	}

	/** Template draw mouse down.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @param ope mode
	 * @return flag
	 */
	synchronized boolean mouseDownTemplateDraw(int dx, int dy, int ope){
		Unit unit1 = null, unit2 = null;
		// loop is the number of leaf units added after the stem: two for operations 12 and 14,
		// three for 13.
		int loop=1;
		String symbol = "";
		Glycan glycan1, glycan2;
		int nx=0,ny=0;

		switch(ope){
		case 12:
		case 14:
			loop=2;
			break;
		case 13:
			loop=3;
			break;
		}

		//draw branch
		x1 = dx;
		x0 = dx;
		y1 = dy;
		y0 = dy;

		//単糖の取得 displayscaleに合わせて誤差が変化する
		Unit unit = conteiner.nearUnit(dx+h0, dy+v0, dispscale, tolerance, true);
		editmode.unit = null;
		editmode.connection = null;
		editmode.status = 1;
		if(unit!=null){
			//単糖が見つかった場合
			editmode.status = 1;
			x0 = unit.DX(dispscale)-h0;
			y0 = unit.DY(dispscale)-v0;
			editmode.unit = unit;
		}else{
			//単糖では無い
			editmode.status = 1;
			if(editmode.gridmode == true){
				x0 = (x0+h0+dispscale/2)/dispscale*dispscale-h0;
				y0 = (y0+v0+dispscale/2)/dispscale*dispscale-v0;
				x1 =x0;
				y1 =y0;
			}
		}

		//始点、終点の算定
		switch(ope){
		case 12:
		case 13:
			// Operations 12 and 13 put the stem unit fixed_length*dispscale left of the press
			// point; operation 14 keeps it at the press point.
			dx = dx-fixed_length*dispscale;
			break;
		case 14:
			break;
		}

		editmode.setUNDO((Reaction)conteiner);

		unit1 = editmode.unit;
		if(unit1 == null){
			glycan1 = new Glycan();
			unit1 = new Unit(glycan1, 0.0, 0.0, symbol);		//単糖の生成
			glycan1.addUnit(unit1);
			glycan1.set0point(new Dimension(x0+h0, y0+v0));
			((Reaction)conteiner).addObject(glycan1, 0);			//反応を結果へ登録
		}else{
			glycan1 = unit1.getGlycan();
		}
		//終点の単糖を取得
		unit2 = conteiner.nearUnit(dx+h0, dy+v0, dispscale, tolerance, true);
		if (unit2 == null) {
			glycan2 = new Glycan();
			unit2 = new Unit(glycan2, 0.0, 0.0, symbol);			//単糖の新生成
			glycan2.addUnit(unit2);
			if(editmode.gridmode == true){
				dx = (dx+h0+dispscale/2)/dispscale*dispscale-h0;
				dy = (dy+v0+dispscale/2)/dispscale*dispscale-v0;
			}
			glycan2.set0point(new Dimension(dx+h0, dy+v0));
			((Reaction)conteiner).addObject(glycan2, 0);
		} else {
			glycan2 = unit2.getGlycan();
		}
		// With operation 14 the stem lookup is at the press point, so it can find unit1 itself. In
		// that case no connection is made, and unit1 serves as the stem for the leaves.
		if (unit1 != unit2) {
			//単糖同志が結合されているかを判定。Trueを返すなら、結合済み
			if(!unit1.isConnect(unit2)){
				//単糖同志を結合
				glycan1.combineGlycan(unit1, glycan2, unit2, 0, 0, dispscale);
			}
		}

		// Example with dispscale 10, fixed_length 5, blanch_width 2, no scroll and a press at
		// (300,200). Operation 13 puts the stem at (250,200) and leaves at (200,180), (200,200)
		// and (200,220). Operation 14 puts the stem at (300,200) and leaves at (250,180) and
		// (250,220).
		for(int i=1;i<=loop;i++){

			switch(ope){
			case 12:
			case 14:
				switch(i){
				case 1:
					// Only the first pass makes unit1 the stem, so every leaf is connected to the
					// stem rather than to the previous leaf.
					unit1 = unit2;
					nx = dx-fixed_length*dispscale;
					ny = dy-blanch_width*dispscale;
					break;
				case 2:
					nx = dx-fixed_length*dispscale;
					ny = dy+blanch_width*dispscale;
					break;
				}
				break;
			case 13:
				switch(i){
				case 1:
					unit1 = unit2;
					nx = dx-fixed_length*dispscale;
					ny = dy-blanch_width*dispscale;
					break;
				case 2:
					nx = dx-fixed_length*dispscale;
					ny = dy;
					break;
				case 3:
					nx = dx-fixed_length*dispscale;
					ny = dy+blanch_width*dispscale;
					break;
				}
				break;
			}
			// A unit already at a leaf position is reused, and is connected only if not already
			// linked.
			unit2 = conteiner.nearUnit(nx+h0, ny+v0, dispscale, tolerance,true);
			if (unit2 == null) {
					glycan2 = new Glycan();
					unit2 = new Unit(glycan2, 0.0, 0.0, symbol);			//単糖の新生成
					glycan2.addUnit(unit2);
					if(editmode.gridmode == true){
						nx = (nx+h0+dispscale/2)/dispscale*dispscale-h0;
						ny = (ny+v0+dispscale/2)/dispscale*dispscale-v0;
					}
					glycan2.set0point (new Dimension(nx+h0, ny+v0));
					((Reaction)conteiner).addObject(glycan2, 0);
			} else {
					glycan2 = unit2.getGlycan();
			}
			//単糖同志が結合されているかを判定。Trueを返すなら、結合済み
			if(!unit1.isConnect(unit2)){
				//単糖同志を結合
				glycan1.combineGlycan(unit1, glycan2, unit2, 0, 0, dispscale);
			}
		}

		repaint();

		editmode.status = 0;
		editmode.flag_edit = true;

		//ボタンの使用可否を選択状態時は全部可にする
		if(parentG!=null)
			parentG.checkButton();

		return false;

	}

	/**
	 * Removes the first thing found at the point, in the order unit, connection, bracket, bracket
	 * label. An undo snapshot is taken only when something is found, and the affected glycan is
	 * refined after a unit or connection is deleted.
	 */
	synchronized boolean mouseDownErase(int dx, int dy){

		x1 = dx;
		x0 = dx;
		y1 = dy;
		y0 = dy;

		// The last nearUnit argument is false here and in the select and label handlers, but true
		// in every drawing handler.
		Unit unit = conteiner.nearUnit(dx+h0, dy+v0, dispscale, tolerance, false);//単糖の取得
		editmode.status = 0;
		editmode.unit = null;
		editmode.connection = null;
		editmode.chemobject = null;
		if(unit!=null){
			editmode.setUNDO((Reaction)conteiner);
			Glycan glycan = unit.getGlycan();	// 単糖の所属する糖鎖を特定する
			glycan.deleteUnit(unit);	// ANNOTATION 糖鎖から単糖と結合線を削除する
			glycan.refine();//整理して切断する可能性も
		}else{
			Connection connection = conteiner.nearConnection(dx, dy, dispscale, tolerance);//結合の取得
			if(connection!=null) {
				editmode.setUNDO((Reaction)conteiner);
				Glycan glycan = connection.getGlycan();	// 結合の所属する糖鎖を特定する
				glycan.deleteConnection(connection);	// ANNOTATION 糖鎖から結合線を削除する
				glycan.refine();//整理して切断する可能性も
			}else{
				ChemObject chemobject = ((Reaction)conteiner).nearBracket(dx+h0, dy+v0, dispscale, tolerance);//ブラケットの取得
				if(chemobject!=null) {
					editmode.setUNDO((Reaction)conteiner);
					((Reaction)conteiner).delBracket((Bracket)chemobject);
				}else{
					chemobject = ((Reaction)conteiner).nearBracketLabel(dx+h0, dy+v0, dispscale, tolerance);//ブラケットラベルの取得
					if(chemobject!=null) {
						editmode.setUNDO((Reaction)conteiner);
						((Reaction)conteiner).delBracket((Bracket)chemobject);
					}
				}
			}
		}

		repaint();
		editmode.flag_edit = true;

		//ボタンの使用可否を選択状態時は全部可にする
		if(parentG!=null)
			parentG.checkButton();

		return false;
	}

	/** Select mouse button down.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @param shift_flag shift flag
	 * @param control_flag control flag
	 * @return flag
	 */
	synchronized boolean mouseDownSelect(int dx, int dy, boolean shift_flag, boolean control_flag){

		// nx/ny start at the press point. They are replaced by the pressed unit's screen position
		// when a unit is hit, and mouseDragMove and mouseUpMove use them to snap that unit to the
		// grid.
		nx = dx;
		x1 = dx;
		x0 = dx;
		ny = dy;
		y1 = dy;
		y0 = dy;

		//領域上のハンドルをクリックされた可能性があるかを判定
		if( x0>editmode.select_area.x+editmode.select_area.width  + tolerance-h0 &&
			x0<editmode.select_area.x+editmode.select_area.width +  tolerance-h0+2 +  handlesize &&
			y0>editmode.select_area.y+editmode.select_area.height+ tolerance-v0-1-handlesize &&
			y0<editmode.select_area.y+editmode.select_area.height+ tolerance-v0
		){
			//ハンドル上ならリサイズと判定する。
			editmode.status = 5;
			// The press fell inside the handle, the square of side handlesize that paintImp fills
			// at the bottom-right corner of select_area widened by tolerance. undo_action 2 stops
			// repeated resizes from reserving undo again.
			if(editmode.undo_action!=2){
				editmode.setUNDOreserve((Reaction)conteiner);
				editmode.undo_action = 2;
			}
			return false;
		}

		// After the handle check, the order of priority is: Shift starts a region selection, then
		// a unit, then a connection, then a bracket or its label, then empty space.
		Unit unit = conteiner.nearUnit(dx+h0, dy+v0, dispscale, tolerance, false);				//単糖の取得
		editmode.status = 0;
		editmode.unit = null;
		editmode.connection = null;

		if(shift_flag){
			editmode.setUNDOreserve((Reaction)conteiner);
			editmode.undo_action = 0;	// once undo it.

			editmode.status = 2;
			editmode.unit = unit;
			editmode.connection = conteiner.nearConnection(dx, dy, dispscale, tolerance);
			if(editmode.unit==null && editmode.connection==null){
				editmode.chemobject = ((Reaction)conteiner).nearBracket(dx+h0, dy+v0, dispscale, tolerance);//ブラケットの取得
				if(editmode.chemobject==null) editmode.chemobject = ((Reaction)conteiner).nearBracketLabel(dx+h0, dy+v0, dispscale, tolerance);//ブラケットラベルの取得
			}else{
				editmode.chemobject = null;
			}
			// lassoの始点登録
			if(editmode.select_mode==0){
				// In lasso mode (select_mode 0), the press point with h0/v0 added is the first
				// polygon vertex. mouseDragSelect appends one vertex per drag event, and
				// mouseUpSelect closes the loop.
				lasso_points.removeAllElements();
				lasso_points.addElement(new Dimension(x0+h0, y0+v0));
			}

		}else if(unit!=null){
			//単糖にクリックした場合
			if(unit.isSelect()){
				//選択状態の場合はundoリザーブ
				if(editmode.undo_action!=1){
					// A reservation is made only when undo_action is not already 1, so successive
					// presses on a selection reserve undo once until another action changes
					// undo_action.
					editmode.setUNDOreserve((Reaction)conteiner);
					editmode.undo_action = 1;
				}
				editmode.status = 3;// CHECKこれは移動を表す？
				editmode.unit = unit;
				// nx/ny record the pressed unit's screen position for grid snapping. Status 3
				// sends the following drags to mouseDragMove and the release to mouseUpMove, which
				// move the whole selection.
				nx = unit.DX(dispscale)-h0;
				ny = unit.DY(dispscale)-v0;

			}else{
				editmode.status = 2;

				// Ctrl-click on an unselected unit replaces the selection with whatever
				// Unit.selectLeft selects, then ends the press handling.
				if(control_flag){
					//既に選択された状態で、選択を切り替える
					editmode.setUNDOreserve((Reaction)conteiner);
					editmode.undo_action = 0;	// once undo it.
					editmode.clear();
					conteiner.unselect();
					unit.selectLeft(editmode);
					repaint();
					return false;

				}else{
					//新に選択された場合
					//選択状態ではない場合はundoリザーブ
					if(editmode.undo_action!=1){
						// once undo it.(undoを元に戻します)
						editmode.setUNDOreserve((Reaction)conteiner);
						editmode.undo_action = 1;
					}
					editmode.status = 3;// CHECKこれは移動を表す？
					// A plain press on an unselected unit selects only that unit and arms a move
					// at once, so press-and-drag moves it without a separate click.
					conteiner.unselect();
					editmode.clear();
					nx = unit.DX(dispscale)-h0;
					ny = unit.DY(dispscale)-v0;
					unit.select(editmode);
					editmode.resetArea();
					editmode.unit = unit;
					if(parentG!=null)
						parentG.checkButton();
					repaint();
					return false;
				}
			}
		}else{
			Connection connection = conteiner.nearConnection(dx, dy, dispscale, tolerance);	//結合の取得
			editmode.connection = connection;
			if(connection!=null){
				if(editmode.undo_action!=1){
					editmode.setUNDOreserve((Reaction)conteiner);
					editmode.undo_action = 1;
				}
				if(!connection.isSelect()){
					editmode.status = 3;
					conteiner.unselect();
					editmode.clear();
					// Pressing an unselected connection clears the selection and snaps x0/y0 to
					// the dispscale grid whether or not grid mode is on. The connection stays in
					// editmode.connection for mouseUpSelect to select.
					x0 = (x0+h0+dispscale/2)/dispscale*dispscale-h0;
					y0 = (y0+v0+dispscale/2)/dispscale*dispscale-v0;
					x1 =x0;
					y1 =y0;
					editmode.resetArea();
					editmode.connection = connection;
					if(parentG!=null)
						parentG.checkButton();
					repaint();
					return false;
				}else{
					editmode.status = 3;
				}
			}else{
				ChemObject obj = ((Reaction)conteiner).nearBracket(dx+h0, dy+v0, dispscale, tolerance);//ブラケットの取得
				if(obj==null) obj = ((Reaction)conteiner).nearBracketLabel(dx+h0, dy+v0, dispscale, tolerance);//ブラケットラベルの取得
				editmode.chemobject = obj;
				if(obj!=null){
					if(editmode.undo_action!=1){
						editmode.setUNDOreserve((Reaction)conteiner);
						editmode.undo_action = 1;
					}
					if(!obj.isSelect()){
						editmode.status = 2;
						conteiner.unselect();
						editmode.clear();
						x0 = (x0+h0+dispscale/2)/dispscale*dispscale-h0;
						y0 = (y0+v0+dispscale/2)/dispscale*dispscale-v0;
						x1 =x0;
						y1 =y0;
						editmode.resetArea();
						editmode.chemobject = obj;
						if(parentG!=null)
							parentG.checkButton();
						repaint();
						return false;
					}else{
						editmode.status = 3;
					}
				}else{
					// Empty space starts a region selection and clears the current selection; a
					// full undo snapshot is taken instead of a reservation.
					editmode.status = 2;
					editmode.setUNDO((Reaction)conteiner);
					editmode.undo_action = 0;	// once undo it.

					// lassoの始点登録
					if(editmode.select_mode==0){
						lasso_points.removeAllElements();
						lasso_points.addElement(new Dimension(x0+h0, y0+v0));
					}
					editmode.clear();
					conteiner.unselect();
					if(parentG!=null)
						parentG.checkButton();
					repaint();
				}
			}
		}

		return false;
	}

	/** Monosaccharide name edit mouse down.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @param shift_flag shift flag
	 * @param control_flag control flag
	 * @return flag
	 */
	synchronized boolean mouseDownLabel(int dx, int dy, boolean shift_flag, boolean control_flag){
		Dimension dd, dt;
		Graphics g = this.getGraphics();

		x1 = dx;
		x0 = dx;
		y1 = dy;
		y0 = dy;

		// Uses tolerance+1, a slightly larger hit radius than the other modes.
		editmode.unit = conteiner.nearUnit(dx+h0, dy+v0, dispscale, tolerance+1, false);			//単糖の取得
		cancelUnitLabel();
		// Status 6 survives mouseUp, so the popup or text field opened below stays active until
		// action or cancelUnitLabel resets it.
		editmode.status = 6;
		if(shift_flag){
			//SHIFT-KEY
			if(editmode.unit!=null){
				// Shift-click applies the label and type last chosen through setUnitLabel and
				// recomputes the size with that type's font. For example, a 40-pixel-wide name in
				// a font 15 pixels high gives a 40 by 13 size, since fHeight_discount is 2.
				editmode.setUNDO((Reaction)conteiner);
				editmode.unit.setLabel(editmode.unit_label);
				editmode.unit.type = editmode.unit_type;
				switch(editmode.unit_type){
				case 0:g.setFont(lFont); break;
				case 1:g.setFont(lFont1); break;
				case 2:g.setFont(lFont2); break;
				}	// to determine the basical size according to nodetype
				FontMetrics fm = g.getFontMetrics();
				editmode.unit.setSize( new Dimension( fm.stringWidth(editmode.unit_label) ,
												fm.getHeight()-fHeight_discount) );
				editmode.flag_edit = true;
			}
		}else if(control_flag){		//CNTL-KEY
			//ANNOTATION テキスト入力を開始する
			if(editmode.unit!=null)
				glycan_text.setText(editmode.unit.getLabel());
			else
				glycan_text.setText("");
			glycan_text.resize(glycan_text.preferredSize());
			dd = size();
			dt = glycan_text.size();
			x1 = dx - 4;
			y1 = dy - dt.height/2;
			if (x1 < 0) x1 = 0;
			if (y1 < 0) y1 = 0;
			if (x1 + dt.width > dd.width) x1 = dd.width - dt.width;
			if (y1 + dt.height > dd.height) y1 = dd.height - dt.height;
			glycan_text.move(x1, y1);
			glycan_text.show();
			glycan_text.requestFocus();
		}else{
			//ANNOTATION POPUPメニューを開始する
			if(editmode.gridmode == true){
				x0 = (x0+h0+dispscale/2)/dispscale*dispscale-h0;
				y0 = (y0+v0+dispscale/2)/dispscale*dispscale-v0;
			}
			menuX = dx;
			menuY = dy;
			glycan_choice.show(this, menuX, menuY);
		}

		// repaint resonance frame
		if (editmode.unit != null) {
			// The next paintImp draws an XOR frame around each queued unit and then empties the
			// list, so the frame appears on one repaint.
			targetUnits.add(editmode.unit);
		}
		repaint();

		return false;
	}

	/** Swap bond mouse down.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseDownSwap(int dx, int dy){
		Connection connection;

		Unit unit1 = null, unit2 = null, unit3 = null;
		// A swap takes two clicks. The first stores a connection in editmode.blanch1, which
		// paintGlycan highlights. The second, on a different connection sharing a unit with it,
		// rearranges the two branches. Clicking empty space clears blanch1; clicking the same
		// connection again changes nothing.
		connection = conteiner.nearConnection(dx, dy, dispscale, tolerance);
		if(connection!=null){
			if(editmode.blanch1!=null){
				if(editmode.blanch1==connection)
					return false;
				// unit1 becomes the shared unit, unit2 the far end of the first connection and
				// unit3 the far end of the second. With no shared unit, blanch1 simply moves to
				// the new connection.
				if(connection.hasUnit(editmode.blanch1.getUnit1())){
					unit1 = editmode.blanch1.getUnit1();
					unit2 = editmode.blanch1.getUnit2();
					unit3 = connection.pairUnit(editmode.blanch1.getUnit1());
				}
				if(connection.hasUnit(editmode.blanch1.getUnit2())){
					unit1 = editmode.blanch1.getUnit2();
					unit2 = editmode.blanch1.getUnit1();
					unit3 = connection.pairUnit(editmode.blanch1.getUnit2());
				}
				if(unit1!=null){
					Vector v1 = new Vector();
					v1.addElement(unit2);
					Vector v2 = new Vector();
					v2.addElement(unit3);
					int i, j;
					// Breadth-first walk collecting every unit reachable from unit2 without
					// passing through unit1; the next loop does the same from unit3.
					for(i=0;i<v1.size();i++){
						unit2 = (Unit)v1.elementAt(i);
						for(j=0;j<unit2.numConnection();j++){
							unit3 = unit2.getConnection(j).pairUnit(unit2);
							if(unit3!=unit1 && !v1.contains(unit3)){
								v1.addElement(unit3);
							}
						}
					}
					for(i=0;i<v2.size();i++){
						unit2 = (Unit)v2.elementAt(i);
						for(j=0;j<unit2.numConnection();j++){
							unit3 = unit2.getConnection(j).pairUnit(unit2);
							if(unit3!=unit1 && !v2.contains(unit3)){
								v2.addElement(unit3);
							}
						}
					}
					Object obj;
					// Units reachable from both sides are dropped from both lists, so only the
					// parts unique to each branch move.
					for(i=v1.size()-1;i>=0;i--){
						obj = v1.elementAt(i);
						if(v2.contains(obj)){
							v1.removeElement(obj);
							v2.removeElement(obj);
						}
					}
					if(v1.size()>0 || v2.size()>0)
						editmode.setUNDO((Reaction)conteiner);
					int diff;
					if(v1.size()>0){
						// Each side moves by twice its first unit's DY offset from unit1: a first
						// unit at DY 180 against unit1's 200 gives -40, passed to moveInternal for
						// every unit on that side.
						diff = (((Unit)v1.elementAt(0)).DY(dispscale)-unit1.DY(dispscale)) *2;
							for(i=0;i<v1.size();i++){
								unit2 = (Unit)v1.elementAt(i);
								unit2.moveInternal(0, diff, dispscale);
							}
					}
					if(v2.size()>0){
						diff = (((Unit)v2.elementAt(0)).DY(dispscale)-unit1.DY(dispscale)) *2;
						for(i=0;i<v2.size();i++){
							unit2 = (Unit)v2.elementAt(i);
							unit2.moveInternal(0, diff, dispscale);
						}
					}
					editmode.blanch1 = null;
				}else{
					editmode.blanch1 = connection;
				}

			}else{
				editmode.blanch1 = connection;
			}
		}else{
			editmode.blanch1 = null;
		}

		repaint();
		editmode.flag_edit = true;
		return false;
	}

	/** Start to draw bracket, or edit the label of a bracket near the mouse.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseDownBracket(int dx, int dy){
		Dimension dd, dt;

		x1 = dx;
		x0 = dx;
		y1 = dy;
		y0 = dy;
		editmode.unit = null;
		editmode.connection = null;
		// Only bracket labels are looked up. Pressing on one opens bracket_text to rename it;
		// anywhere else starts a new bracket rectangle.
		editmode.chemobject = ((Reaction)conteiner).nearBracketLabel(dx+h0, dy+v0, dispscale, tolerance);	//ブラケットの判定
		cancelUnitLabel();

		if (editmode.chemobject!=null){
			//ANNOTATION テキスト入力を開始する
			editmode.status = 7;
			bracket_text.setText(((Bracket)editmode.chemobject).getLabel());
			bracket_text.resize(bracket_text.preferredSize());
			dd = size();
			dt = bracket_text.size();
			x1 = dx - 4;
			y1 = dy - dt.height/2;
			if (x1 < 0) x1 = 0;
			if (y1 < 0) y1 = 0;
			if (x1 + dt.width > dd.width) x1 = dd.width - dt.width;
			if (y1 + dt.height > dd.height) y1 = dd.height - dt.height;
			bracket_text.move(x1, y1);
			bracket_text.show();
			bracket_text.requestFocus();
		}else{

			//ブラケットラベルが無い場合
			cancelUnitLabel();
			// The press point, snapped in grid mode, is one corner of the rectangle that
			// mouseDragBracket previews.
			editmode.status = 1;
			if(editmode.gridmode == true){
				x0 = (x0+h0+dispscale/2)/dispscale*dispscale-h0;
				y0 = (y0+v0+dispscale/2)/dispscale*dispscale-v0;
				x1 =x0;
				y1 =y0;
			}

			//ブラケット作成処理を開始
			repaint();
		} //周囲にブラケットがない場合

		return false;
	}

	/**
	 * Updates the hover mark. It looks for a unit, then a connection (operations 1, 2, 3 and 7),
	 * then a bracket (operations 2 and 3). XOR marks are toggled only when the object under the
	 * pointer changes: the old mark is erased and the new one drawn.
	 */
	public boolean mouseMove(MouseEvent evt, int dx, int dy){

		Object o=null;
		if(conteiner!=null){
			o = conteiner.nearUnit(dx+h0, dy+v0, dispscale, tolerance, false);				//単糖の取得
			if(o==null && (editmode.operation == 2 || editmode.operation == 3 || editmode.operation == 1 || editmode.operation == 7))
				o = conteiner.nearConnection(dx, dy, dispscale, tolerance);	//結合の取得
			if(o==null && (editmode.operation == 2 || editmode.operation == 3))
				o = ((Reaction)conteiner).nearBracket(dx+h0, dy+v0, dispscale, tolerance);	//ブラケットの取得
		}
		if(o!=editmode.near_object){
			if(editmode.near_object!=null){
				// In operation 7 units are not marked, in line with mouseDownSwap, which reacts
				// only to connections.
				if(editmode.near_object instanceof Unit && editmode.operation!=7){
					paintUnitMark((Unit)editmode.near_object);
				}else if(editmode.near_object instanceof Connection){
					paintConnectionMark((Connection)editmode.near_object);
				}else if(editmode.near_object instanceof Bracket){
					paintBracketMark((Bracket)editmode.near_object);
				}
			}
			if(o!=null){
				if(o instanceof Unit && editmode.operation!=7){
					paintUnitMark((Unit)o);
				}else if(o instanceof Connection ){
					paintConnectionMark((Connection)o);
				}else if(o instanceof Bracket){
					paintBracketMark((Bracket)o);
				}
			}
		}
		editmode.near_object = o;
		return false;

	}

	/**
	 * Status 0 means the press finished its own edit or hit nothing, so drags are ignored. In
	 * operations 2 and 3, the status set by mouseDownSelect chooses region selection (2), moving
	 * (3) or bracket resizing (5).
	 */
	public boolean mouseDrag(MouseEvent evt, int dx, int dy){

		if(editmode.status==0) return false;

		switch(editmode.operation){
		case 1:
			return mouseDragDraw(dx, dy);
		case 2:
		case 3:
			switch(editmode.status){
			case 2:
				return mouseDragSelect(dx, dy);
			case 3:
				return mouseDragMove(dx, dy);
			case 5:
				return mouseDragResize(dx, dy);
			}
			break;
		case 8:
			//ブラケット作成ドラッグの表示
			return mouseDragBracket(dx, dy);
		case 9:
			return mouseDragChain(dx, dy);
		case 11:
			break;
		}
		return false;
	}

	/** Drag action for draw mode.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseDragDraw(int dx, int dy){
		double len = 0.0;
		Graphics g = this.getGraphics();
		Unit unit;

			// Status 7 means the press hit a connection and opened a style popup or field, so no
			// line is drawn.
			if (editmode.status == 7) return false;

			// XOR描画モードであることを指定する。
			g.setColor(foreC); g.setXORMode(backC);

			// Movements within tolerance of the press point draw nothing and leave x1/y1
			// unchanged.
			if(Math.abs(dx - x0) < tolerance && Math.abs(dy - y0) < tolerance){
				return false;
			}

			//----- draw line
			unit = conteiner.nearUnit(dx+h0, dy+v0, dispscale, tolerance, true);
			// The hover mark follows the unit under the end point, skipping the start unit; the
			// old mark is XOR-erased first.
			if (unit != editmode.unit && (unit!=editmode.near_object)) {
				if(editmode.near_object!=null && editmode.near_object instanceof Unit)
					paintUnitMark((Unit)editmode.near_object);
				if(unit!=null)
					paintUnitMark(unit);
				editmode.near_object = unit;
			}

			//----- ANNOTATION 単糖の中心を終点にする
			if(unit!=null && unit!=editmode.unit){
				dx = unit.DX(dispscale)-h0;
				dy = unit.DY(dispscale)-v0;
			}else{
				if (editmode.gridmode == true){
					dx = (dx+h0+dispscale/2)/dispscale*dispscale-h0;
					dy = (dy+v0+dispscale/2)/dispscale*dispscale-v0;
				}
			}

			// XOR pair: redrawing the previous line from x0/y0 to x1/y1 erases it, then the new
			// line is drawn. x1/y1 are updated afterwards for the next event.
			g.drawLine(x0, y0, x1, y1);
			g.drawLine(x0, y0, dx, dy);

		x1 = dx;
		y1 = dy;

		return false;
	}

	/** Drag action for Chain mode.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseDragChain(int dx, int dy){
		// These local nx/ny hide the fields of the same name.
		int nx, ny, sign = 1;
		Graphics g = this.getGraphics();

		if (editmode.status == 7) return false;

		// XOR描画モードであることを指定する。
		g.setColor(foreC); g.setXORMode(backC);

		if (editmode.gridmode == true){
			// Only x snaps; the chain stays on the press row y0.
			dx = (dx+h0+dispscale/2)/dispscale*dispscale-h0;
		}

		// 直線を描く
		g.drawLine(x0, y0, x1, y0);
		// Erases the previous preview by redrawing it in XOR: the row line plus one circle every
		// dispscale*fixed_length pixels. When the chain starts on a unit, the first circle is one
		// step out, since that unit already exists.
		if (x0 > x1) sign = -1;
		if (editmode.unit == null) nx = x0;
		else nx = x0+dispscale*fixed_length*sign;
		ny = y0;
		for (;;) {
			// Example with dispscale 10, fixed_length 5, a start unit at x0 100 and the pointer at
			// 230: circles are drawn at 150 and 200, and 250 ends the loop. Without a start unit,
			// a circle is also drawn at 100.
			if ((x1-nx)*sign<0) break;
			g.drawOval(nx-3,ny-3,6,6);
			nx += dispscale*fixed_length*sign;
		}
		g.drawLine(x0, y0, dx, y0);
		// Draws the new preview out to the current pointer x with the same stepping.
		if (x0 > dx) sign = -1;
		if (editmode.unit == null) nx = x0;
		else nx = x0+dispscale*fixed_length*sign;
		ny = y0;
		for (;;) {
			if ((dx-nx)*sign<0) break;
			g.drawOval(nx-3,ny-3,6,6);
			nx += dispscale*fixed_length*sign;
		}
		x1 = dx;
		y1 = dy;

		return false;
	}

	/** Dragging action in Bracket mode.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseDragBracket(int dx, int dy){
		Graphics g = this.getGraphics();

		// XOR描画モードであることを指定する。
		g.setColor(bC); g.setXORMode(backC);

		// Snapping the pointer here keeps the preview on the same grid points that mouseUpBracket
		// uses.
		if (editmode.gridmode == true){
			dx = (dx+h0+dispscale/2)/dispscale*dispscale-h0;
			dy = (dy+v0+dispscale/2)/dispscale*dispscale-v0;
		}
		//今まで描いていた枠を消す
        int sx = Math.min(x0, x1);
        int sy = Math.min(y0, y1);
        int wx = Math.abs(x1-x0);
        int wy = Math.abs(y1-y0);
        // The previous rectangle, normalised with min and abs so drags in any direction work, is
        // redrawn in XOR to erase it before the new one is drawn.
        g.drawRect(sx, sy, wx, wy);
        //枠の座標更新

        sx = Math.min(x0, dx);
        sy = Math.min(y0, dy);
        wx = Math.abs(dx-x0);
        wy = Math.abs(dy-y0);
        g.drawRect(sx, sy, wx, wy);

		x1 = dx;
		y1 = dy;

		return false;
	}

	/** Dragging action in Erase mode.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseDragErase(int dx, int dy){

		return false;
	}

	/** Dragging action in Move mode. Draws the selection frame and the connections at the moved position.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseDragMove(int dx, int dy){
		Graphics g = this.getGraphics();
		Color col = foreC;
		Object obj;
		Connection connection;
		int no;
		// offsetX/offsetY start as the offset drawn by the previous event, so the first block
		// redraws, and thereby XOR-erases, the old frame and connections.
		int offsetX = x1-x0;
		int offsetY = y1-y0;

		//前回の表示を消す
		g.setColor(select_frameC);
		g.setXORMode(backC);
		// A selection of exactly one bracket and no units gets the wider frame with the resize
		// handle, matching paintImp and the handle test in mouseDownSelect.
		if(editmode.bracket_count == 1 && editmode.unit_count == 0){
			g.drawRect(editmode.select_area.x-tolerance+offsetX-h0, editmode.select_area.y-tolerance+offsetY-v0, editmode.select_area.width + tolerance*2 +1 + handlesize, editmode.select_area.height+tolerance*2);
			g.fillRect(editmode.select_area.x+editmode.select_area.width+tolerance-h0+offsetX+1, editmode.select_area.y+editmode.select_area.height+tolerance-v0+offsetY-handlesize, handlesize, handlesize);
		}else
			g.drawRect(editmode.select_area.x-tolerance+offsetX-h0, editmode.select_area.y-tolerance+offsetY-v0, editmode.select_area.width + tolerance*2, editmode.select_area.height+tolerance*2);
		for(int i=0;i<editmode.selected.size();i++){
			obj = editmode.selected.elementAt(i);
			if(obj instanceof Unit){
				g.setXORMode(backC);
				for(int j=0;j<((Unit)obj).numConnection();j++){
					connection = ((Unit)obj).getConnection(j);
					// Only connections leading out of the selection are drawn, stretched from the
					// moving end. Their colour depends on whether the glycan is a reactant, a
					// product or neither.
					if(!connection.isSelect()){
						g.setXORMode(backC);
						no = ((Reaction)conteiner).getObjectNo(((Unit)obj).getGlycan());
						if(((Reaction)conteiner).isReactant(no))
							col = reactantC;
						else if(((Reaction)conteiner).isProduct(no))
							col = productC;
						else
							col = lineC;
						paintConnection(g, connection, col, offsetX, offsetY, (Unit)obj);
					}
				}
			}else if(obj instanceof Connection){
				g.setXORMode(backC);
				paintConnection(g, (Connection)obj, highC, offsetX, offsetY);
			}else if(obj instanceof Bracket){
				g.setXORMode(backC);
				paintBracket(g, (Bracket)obj, offsetX, offsetY);
			}
		}

		//新しい位置の算定
		offsetX = dx-x0;
		offsetY = dy-y0;
		// In grid mode with no pressed unit, the first selected unit or bracket is snapped and the
		// whole offset adjusted to match. When a unit was pressed, its recorded screen position
		// nx/ny is snapped instead.
		if(editmode.gridmode == true){
			if(editmode.unit==null){
				for(int i=0;i<editmode.selected.size();i++){
					obj = editmode.selected.elementAt(i);
					if(obj instanceof Unit){
						int ox = ((Unit)obj).DX(dispscale)+offsetX;
						int oy = ((Unit)obj).DY(dispscale)+offsetY;
						ox = (ox+h0+dispscale/2)/dispscale*dispscale-h0;
						oy = (oy+v0+dispscale/2)/dispscale*dispscale-v0;
						offsetX = ox-((Unit)obj).DX(dispscale);
						offsetY = oy-((Unit)obj).DY(dispscale);
						dx = x0+offsetX;
						dy = y0+offsetY;
						break;
					}
					if(obj instanceof Bracket){
						int ox = ((Bracket)obj).DX(dispscale,1,1)+offsetX;
						int oy = ((Bracket)obj).DY(dispscale,1,1)+offsetY;
						ox = (ox+h0+dispscale/2)/dispscale*dispscale-h0;
						oy = (oy+v0+dispscale/2)/dispscale*dispscale-v0;
						offsetX = ox-((Bracket)obj).DX(dispscale,1,1);
						offsetY = oy-((Bracket)obj).DY(dispscale,1,1);
						dx = x0+offsetX;
						dy = y0+offsetY;
						break;
					}
				}
			}else{
				// Example with dispscale 10, no scroll, the pressed unit at nx 103, the press at
				// x0 105 and the pointer at 140: (140+103-105+5)/10*10 is 140, dx becomes 142, and
				// the offset of 37 puts the unit at 140.
				dx = (dx+nx-x0+h0+dispscale/2)/dispscale*dispscale-h0-nx+x0;
				dy = (dy+ny-y0+v0+dispscale/2)/dispscale*dispscale-v0-ny+y0;
				offsetX = dx-x0;
				offsetY = dy-y0;
			}
		}

		//新しい位置に表示
		g.setColor(select_frameC);
		g.setXORMode(backC);
		if(editmode.bracket_count == 1 && editmode.unit_count == 0){
			g.drawRect(editmode.select_area.x-tolerance+offsetX-h0, editmode.select_area.y-tolerance+offsetY-v0, editmode.select_area.width + tolerance*2 +1 + handlesize, editmode.select_area.height+tolerance*2);
			g.fillRect(editmode.select_area.x+editmode.select_area.width+tolerance-h0+offsetX+1, editmode.select_area.y+editmode.select_area.height+tolerance-v0+offsetY-handlesize, handlesize, handlesize);
		}else
			g.drawRect(editmode.select_area.x-tolerance+offsetX-h0, editmode.select_area.y-tolerance+offsetY-v0, editmode.select_area.width + tolerance*2, editmode.select_area.height+tolerance*2);
		for(int i=0;i<editmode.selected.size();i++){
			obj = editmode.selected.elementAt(i);
			if(obj instanceof Unit){
				g.setXORMode(backC);
				for(int j=0;j<((Unit)obj).numConnection();j++){
					connection = ((Unit)obj).getConnection(j);
					if(!connection.isSelect()){
						g.setXORMode(backC);
						no = ((Reaction)conteiner).getObjectNo(((Unit)obj).getGlycan());
						if(((Reaction)conteiner).isReactant(no))
							col = reactantC;
						else if(((Reaction)conteiner).isProduct(no))
							col = productC;
						else
							col = lineC;
						paintConnection(g, connection, col, offsetX, offsetY, (Unit)obj);
					}
				}
			}else if(obj instanceof Connection){
				g.setXORMode(backC);
				paintConnection(g, (Connection)obj, highC, offsetX, offsetY);
			}else if(obj instanceof Bracket){
				g.setXORMode(backC);
				paintBracket(g, (Bracket)obj, offsetX, offsetY);
			}
		}

		x1 = dx;
		y1 = dy;

		return false;
	}

	/** Dragging action in Select mode. Select objects when lasso loop is completed.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseDragSelect(int dx, int dy){

		Graphics g = this.getGraphics();
		g.setColor(select_frameC);
		// Lasso segments are drawn in paint mode, not XOR, so they stay visible until the repaint
		// after release. Each point is stored with h0/v0 added.
		g.setPaintMode();

		if(editmode.select_mode==0){
			//lassoモードの場合はfillを行わない
			Dimension d = (Dimension)lasso_points.lastElement();
			g.drawLine(d.width -h0, d.height -v0, dx, dy);
			lasso_points.addElement(new Dimension(dx+h0, dy+v0));
		}else{
			// Rectangle mode erases the previous frame by drawing it again in XOR.
			g.setXORMode(backC);
			//選択枠の表示
			g.drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x0-x1), Math.abs(y0-y1));
			//選択枠の表示
			g.drawRect(Math.min(x0, dx), Math.min(y0, dy), Math.abs(dx-x0), Math.abs(dy-y0));
		}

		x1 = dx;
		y1 = dy;

		return false;
	}

	/** Dragging action in Resize mode.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseDragResize(int dx, int dy){

		Graphics g = this.getGraphics();
		// Takes the first selected object as the bracket being resized.
		Bracket b = (Bracket)editmode.selected.elementAt(0);
		b.getRect(dispscale);
		int w,h;

		g.setColor(select_frameC);
		g.setXORMode(backC);

		// Width and height follow the drag from the press point and never drop below 1+handlesize.
		// A 40-pixel-wide area with tolerance 3 and handlesize 5, dragged 20 pixels left, gives
		// 40+6-20+1+5 = 32. The first frame drawn is the previous one, erased by XOR.
		w = editmode.select_area.width + tolerance *2 +x1 -x0 + 1 + handlesize;
		h = editmode.select_area.height + tolerance *2 +y1 -y0;
		if(w<1+handlesize) w = 1 + handlesize;
		if(h<1+handlesize) h = 1 + handlesize;
		//選択枠の表示
		g.drawRect(editmode.select_area.x-tolerance-h0, editmode.select_area.y-tolerance-v0, w, h);
		g.fillRect(editmode.select_area.x+w-tolerance-h0-handlesize, editmode.select_area.y+h-tolerance-v0-handlesize, handlesize, handlesize);

		w = editmode.select_area.width + tolerance *2 +dx -x0 + 1 + handlesize;
		h = editmode.select_area.height + tolerance *2 +dy -y0;
		if(w<1+handlesize) w = 1 + handlesize;
		if(h<1+handlesize) h = 1 + handlesize;
		//選択枠の表示
		g.drawRect(editmode.select_area.x-tolerance-h0, editmode.select_area.y-tolerance-v0, w, h);
		g.fillRect(editmode.select_area.x+w-tolerance-h0-handlesize, editmode.select_area.y+h-tolerance-v0-handlesize, handlesize, handlesize);

		x1 = dx;
		y1 = dy;

		return false;
	}

	/** Mouse up action.
	 * @param evt mouse event
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	public boolean mouseUp(MouseEvent evt, int dx, int dy){
		// Status 0 means nothing is pending; this includes presses in click and template modes,
		// which finish on the press.
		if(editmode.status==0)
			return false;

		if(editmode.near_object!=null){
			if(editmode.near_object instanceof Unit)
				paintUnitMark((Unit)editmode.near_object);
			else if(editmode.near_object instanceof Connection)
				paintConnectionMark((Connection)editmode.near_object);
			editmode.near_object = null;
		}

		switch(editmode.operation){
		case 1:
			mouseUpDraw(dx, dy);
			break;
		case 2:
		case 3:
			// A release exactly on the press point turns a pending move into a selection click, so
			// pressing and releasing on a selected unit still reaches mouseUpSelect.
			if(dx==x0 && dy==y0) editmode.status = 2;
			switch(editmode.status){
			case 2:
				mouseUpSelect(dx, dy, evt);
				// In operation 2, everything just selected is deleted, subject to the confirmation
				// below.
				if(editmode.operation == 2 && editmode.selected.size()>0){
					// Any value other than "false", including a missing property, shows the
					// confirmation dialog. Leaving "Alert me." unticked stores "false", so later
					// deletions are not asked about.
					String askFlagStr = PropertiesManager.getProperties("SELECT_DELETE_ALERT");
					boolean askFlag = (askFlagStr==null || !askFlagStr.equals("false"));
					boolean cancelled = false;
					if(askFlag){
						OKCancelWithCheckBoxDialog.getDialog(parentG.kegF, KegFrame.getResource("DeleteAllSelectedObjectMessage"));
						int v = OKCancelWithCheckBoxDialog.getStatus();
						if(v==OKCancelWithCheckBoxDialog.CANCEL_CHECK || v==OKCancelWithCheckBoxDialog.CANCEL_NOCHECK)
							cancelled = true;
						if(v==OKCancelWithCheckBoxDialog.OK_NOCHECK || v==OKCancelWithCheckBoxDialog.CANCEL_NOCHECK)
							PropertiesManager.setProperties("SELECT_DELETE_ALERT", "false");
					}
					// deleteSelectObject runs unless the dialog was cancelled: every time when the
					// alert is off, and otherwise after OK.
					if(!cancelled)
						parentG.deleteSelectObject();
				}
				break;
			case 3:
				mouseUpMove(dx, dy);
				break;
			case 5:
				mouseUpResize(dx, dy);
				break;
			}
			break;
		case 8:
			mouseUpBracket(dx, dy);
			break;
		case 9:
			mouseUpChain(dx, dy);
			break;
		case 11:
		default:
			break;
		}
		// Statuses 6 and 7 survive, so a popup or text field opened on the press still has its
		// target when action runs.
		if(editmode.status!=6 && editmode.status!=7)
			editmode.status = 0;

		setVisible(true);
		editmode.resetArea();
		repaint();
		parentG.checkMI();
		return false;
	}

	/** Mouse up action in draw mode.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseUpDraw(int dx, int dy){
		Unit unit1 = null, unit2 = null;
		int category = -1;
		String symbol = null;
		Glycan glycan0 = null;
		Glycan glycan1, glycan2;

		// A press on a connection opened a style popup or field instead of starting a drag, so
		// nothing is created.
		if (editmode.connection != null) return false;

			editmode.setUNDO((Reaction)conteiner);
			symbol = "";
			unit1 = editmode.unit;
			if (unit1 == null) {
				glycan1 = new Glycan();
				unit1 = new Unit(glycan1, 0.0, 0.0, symbol);		//単糖の生成
				glycan1.addUnit(unit1);
				glycan1.set0point(new Dimension(x0+h0, y0+v0));
				((Reaction)conteiner).addObject(glycan1, 0);			//反応を結果へ登録
				// glycan0 remembers a start unit created just now, so it can be deleted again if
				// the gesture does not produce a connection.
				glycan0 = glycan1;
			}else
				glycan1 = unit1.getGlycan();

			//ドラッグ操作の終了点の単糖を取得
			if (unit2 == null) {
				unit2 = conteiner.nearUnit(dx+h0, dy+v0, dispscale, tolerance, true);

				//単糖以外のマウス近くにいる場合
				if (unit2 == null) {
					glycan2 = new Glycan();
					unit2 = new Unit(glycan2, 0.0, 0.0, symbol);			//単糖の新生成
					glycan2.addUnit(unit2);
					if(editmode.gridmode == true){
						dx = (dx+h0+dispscale/2)/dispscale*dispscale-h0;
						dy = (dy+v0+dispscale/2)/dispscale*dispscale-v0;
					}
					glycan2.set0point(new Dimension(dx+h0, dy+v0));
					((Reaction)conteiner).addObject(glycan2, 0);
				} else {
					glycan2 = unit2.getGlycan();
				}
			} else {
				glycan2 = unit2.getGlycan();
			}

			// A newly created start unit is deleted when the end resolves to the same unit, when
			// the pointer moved less than tolerance in both directions, or in grid mode less than
			// dispscale in both. A press on an existing unit only checks the same-unit case.
			if( glycan0!=null ){
				if (unit1 == unit2) {
					((Reaction)conteiner).delObject(glycan0);
					repaint();
					return false;						//同じ単糖同志の場合は終了
				}
				if(Math.abs(x0 - dx) < tolerance && Math.abs(y0 - dy) < tolerance){
					((Reaction)conteiner).delObject(glycan0);
					repaint();
					return false;
				}
				if(editmode.gridmode == true && Math.abs(x0 - dx) < dispscale && Math.abs(y0 - dy) < dispscale){
					//誤作動防止
					((Reaction)conteiner).delObject(glycan0);
					repaint();
					return false;
				}
			}else{
				if (unit1 == unit2) {
					repaint();
					return false;						//同じ単糖同志の場合は終了
				}
			}

			//単糖同志が結合されているかを判定。Trueを返すなら、結合済み
			if(!unit1.isConnect(unit2)){
				//単糖同志を結合
				glycan1.combineGlycan(unit1, glycan2, unit2, 0, 0, dispscale);
			}

		editmode.status = 0;
		editmode.flag_edit = true;

		//ボタンの使用可否を選択状態時は全部可にする
		if(parentG!=null)
			parentG.checkButton();

		return false;
	}

	/** Mouse up action in Chain mode.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseUpChain(int dx, int dy){
		String symbol = "";
		Unit unit1, unit2;
		Glycan glycan1, glycan2;
		int nx = 0, ny = 0, sign = 1;

		// Only x snaps; all new units go on the press row y0.
		if (editmode.gridmode == true){
			dx = (dx+h0+dispscale/2)/dispscale*dispscale-h0;
		}
		ny = y0;

		editmode.setUNDO((Reaction)conteiner);

		unit1 = editmode.unit;
		if (unit1 == null) {
			glycan1 = new Glycan();
			unit1 = new Unit(glycan1, 0.0, 0.0, symbol);		//単糖の生成
			glycan1.addUnit(unit1);
			glycan1.set0point(new Dimension(x0+h0, y0+v0));
			((Reaction)conteiner).addObject(glycan1, 0);			//反応を結果へ登録
		}else
			glycan1 = unit1.getGlycan();

		if (x0 > dx) sign = -1;
		// The first new position is one step from x0 even when no start unit was found, because
		// unit1 was just created at x0. With x0 100, release at 230 and step 50, units are placed
		// at 150 and 200, each connected to the previous one.
		nx = x0+fixed_length*dispscale*sign;
		for (;;) {
			if ((dx-nx)*sign<0) break;

			unit2 = conteiner.nearUnit(nx+h0, y0+v0, dispscale, tolerance, true);
			if (unit2 == null) {
				glycan2 = new Glycan();
				unit2 = new Unit(glycan2, 0.0, 0.0, symbol);			//単糖の新生成
				glycan2.addUnit(unit2);
				// New chain units go exactly on the step position; they are not grid-snapped
				// themselves.
				glycan2.set0point(new Dimension(nx+h0, y0+v0));
				((Reaction)conteiner).addObject(glycan2, 0);
			} else {
				glycan2 = unit2.getGlycan();
			}

			//単糖同志が結合されているかを判定。Trueを返すなら、結合済み
			if(!unit1.isConnect(unit2)){
				glycan1.combineGlycan(unit1, glycan2, unit2, 0, 0, dispscale);
			}

			nx += fixed_length*dispscale*sign;
			unit1 = unit2;
		}
		repaint();

		editmode.status = 0;
		editmode.flag_edit = true;

		//ボタンの使用可否を選択状態時は全部可にする
		if(parentG!=null)
			parentG.checkButton();

		return false;
	}

	/** Mouse up aciton in Erase mode.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseUpErase(int dx, int dy){
		// Same deletion order as mouseDownErase. It is reached from mouseClick for operation 2,
		// and the caller does the repaint.
		x1 = dx;
		x0 = dx;
		y1 = dy;
		y0 = dy;

		Unit unit = conteiner.nearUnit(dx+h0, dy+v0, dispscale, tolerance, false);//単糖の取得
		editmode.status = 0;
		editmode.unit = null;
		editmode.connection = null;
		editmode.chemobject = null;
		if(unit!=null){
			editmode.setUNDO((Reaction)conteiner);
			Glycan glycan = unit.getGlycan();	// 単糖の所属する糖鎖を特定する
			glycan.deleteUnit(unit);	// ANNOTATION 糖鎖から単糖と結合線を削除する
			glycan.refine();//整理して切断する可能性も
		}else{
			Connection connection = conteiner.nearConnection(dx, dy, dispscale, tolerance);//結合の取得
			if(connection!=null) {
				editmode.setUNDO((Reaction)conteiner);
				Glycan glycan = connection.getGlycan();	// 結合の所属する糖鎖を特定する
				glycan.deleteConnection(connection);	// ANNOTATION 糖鎖から結合線を削除する
				glycan.refine();//整理して切断する可能性も
			}else{
				ChemObject chemobject = ((Reaction)conteiner).nearBracket(dx+h0, dy+v0, dispscale, tolerance);//ブラケットの取得
				if(chemobject!=null) {
					editmode.setUNDO((Reaction)conteiner);
					((Reaction)conteiner).delBracket((Bracket)chemobject);
				}else{
					chemobject = ((Reaction)conteiner).nearBracketLabel(dx+h0, dy+v0, dispscale, tolerance);//ブラケットラベルの取得
					if(chemobject!=null) {
						editmode.setUNDO((Reaction)conteiner);
						((Reaction)conteiner).delBracket((Bracket)chemobject);
					}
				}
			}
		}

		return false;
	}

	/** Mouse up action in Select mode.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseUpMove(int dx, int dy){
		Unit unit1, unit2;
		Object obj;

		// g is used only to measure label sizes after a merge.
		Graphics g = this.getGraphics();

		//update position
		if(editmode.gridmode == true){
			if(editmode.unit==null){
				for(int i=0;i<editmode.selected.size();i++){
					obj = editmode.selected.elementAt(i);
					if(obj instanceof Unit){
						// In grid mode with no pressed unit, the release point is adjusted so that
						// the first selected unit, or the chosen side of the first selected
						// bracket, lands on the grid. Every other object moves by the same amount.
						dx = (((Unit)obj).DX(dispscale)+dx-x0+h0+dispscale/2)/dispscale*dispscale-h0-((Unit)obj).DX(dispscale) + x0;
						dy = (((Unit)obj).DY(dispscale)+dy-y0+v0+dispscale/2)/dispscale*dispscale-v0-((Unit)obj).DY(dispscale) + y0;
						break;
					}else if(obj instanceof Bracket){
						Bracket br = (Bracket)obj;
						// Side 1 is used when the whole bracket or its side 1 is selected,
						// otherwise side 2, so the snapped point lies on the part being moved.
						int side = 1;
						if(br.isSelectAll() || br.getSelectSide()==1)
							side = 1;
						else
							side = 2;
						dx = (br.DX(dispscale,side,1)+dx-x0+h0+dispscale/2)/dispscale*dispscale-h0-((Bracket)obj).DX(dispscale,side,1) + x0;
						dy = (br.DY(dispscale,side,1)+dy-y0+v0+dispscale/2)/dispscale*dispscale-v0-((Bracket)obj).DY(dispscale,side,1) + y0;
						break;
					}
				}
			}else{
				dx = (dx+nx-x0+h0+dispscale/2)/dispscale*dispscale-h0-nx+x0;
				dy = (dy+ny-y0+v0+dispscale/2)/dispscale*dispscale-v0-ny+y0;
			}
		}

		//adjust position of unit and bracket
		for(int i=0;i<editmode.selected.size();i++){
			obj = editmode.selected.elementAt(i);
			if(obj instanceof Unit){
				unit1 = (Unit)obj;
				// The y difference is passed as y0-dy, the opposite sign to the x difference
				// dx-x0: a drag 30 pixels right and 20 down passes (30, -20).
				unit1.moveInternal(dx-x0, y0-dy, dispscale);
			}else if(obj instanceof Bracket){
				((Bracket)obj).moveInternalDependSelected(dx-x0, y0-dy, dispscale);
			}
		}

		//接続しているユニットを統合

		if(x0!=dx || y0!=dy){
				// After a real move, each selected unit that now lies within tolerance of an
				// unselected unit is joined into it, provided either label is empty or both are
				// equal. When the two were in different glycans, the selection entry is replaced
				// by the unit it was joined to.
				for(int i=0;i<editmode.selected.size();i++){
					obj = editmode.selected.elementAt(i);
					if(obj instanceof Unit){
						unit1 = (Unit)obj;
						// This nearUnit overload takes the moved unit as its last argument and is
						// given that unit's DX/DY directly, not a mouse position.
						unit2 = conteiner.nearUnit(unit1.DX(dispscale), unit1.DY(dispscale), dispscale, tolerance, unit1);
						if(unit2!=null &&(unit1.getLabel().length()==0 || unit2.getLabel().length()==0 || unit1.getLabel().equals(unit2.getLabel())) ){
							if(!unit2.isSelect() ){
								if(unit1.getGlycan()!=unit2.getGlycan()){
									//table更新
									editmode.selected.setElementAt(unit2,editmode.selected.indexOf(unit1));
								}
								unit1.getGlycan().joinGlycan(unit1, unit2.getGlycan(), unit2, dispscale);
								switch(unit2.type){
								case 0:g.setFont(lFont); break;
								case 1:g.setFont(lFont1); break;
								case 2:g.setFont(lFont2); break;
								}	// to determine the basical size according to nodetype
								FontMetrics fm = g.getFontMetrics();
								// The surviving unit's size is recomputed with the font of its
								// type, as setUnitLabel does.
								unit2.setSize( new Dimension( fm.stringWidth(unit2.getLabel()) , fm.getHeight()-fHeight_discount) );
							}
						}
					}
				}
		}

		editmode.resetArea();
		repaint();
		editmode.flag_edit = true;

		//ボタンの使用可否を選択状態時は全部可にする
		if(parentG!=null)
			parentG.checkButton();
		editmode.status = 0;
		return false;
	}

	/** Mouse up action in Select mode.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseUpSelect(int dx, int dy, MouseEvent evt){
			boolean shift_flag = evt.isShiftDown();
			boolean meta_flag = evt.isMetaDown();

			Graphics g = this.getGraphics();
		// A release within tolerance of the press counts as a click on the object recorded by
		// mouseDownSelect; a larger movement is a region selection.
		if((Math.abs(dx - x0) < tolerance && Math.abs(dy - y0) < tolerance)){
			//クリックの場合
			if(editmode.unit!=null){
						// Meta selects the whole glycan, and with Shift toggles it; without Meta,
						// Shift toggles just the unit.
						if(meta_flag){
							if(shift_flag)
								editmode.unit.getGlycan().select_reverse(editmode);
			                else
			                        editmode.unit.getGlycan().select(editmode);
			                }else{
							if(shift_flag){
								editmode.unit.select_reverse(editmode);
								//糖鎖内の結合の選択状態を両端の単糖の選択状態に合わせる
								for(int i=1;i<=editmode.unit.getGlycan().getConnectionNum();i++){
									Connection c = editmode.unit.getGlycan().getConnection(i);
									if(c.getUnit1().isSelect() && c.getUnit2().isSelect())
										c.select(editmode);
									else
										c.unselect(editmode);
								}
							}else{
								editmode.unit.select(editmode);
							}
						}
			}else if(editmode.connection!=null){
					if(meta_flag){
							if(shift_flag)
								editmode.connection.getGlycan().select_reverse(editmode);
							else
								editmode.connection.getGlycan().select(editmode);
						}else{
							if(shift_flag)
								editmode.connection.select_reverse(editmode);
							else
								editmode.connection.select(editmode);
						}

			}
			// A bracket is selected through its own select overload, which receives the click
			// point and tolerance; with Shift, any ChemObject is toggled.
			if(editmode.chemobject!=null){
				if(shift_flag)
					editmode.chemobject.select_reverse(editmode);
				else
					if(editmode.chemobject instanceof Bracket)
						((Bracket)editmode.chemobject).select(editmode, dx, dy, dispscale, tolerance);
					else
						editmode.chemobject.select(editmode);
			}
		}else{

			//ANNOTATION 囲い込みでの選択の場合
			if(editmode.select_mode==0){
				//lassoモードの場合はfillを行わない
				g.setPaintMode();
				g.setColor(select_frameC);
				// The lasso is closed by drawing back to the press point and appending it as the
				// last vertex before selectItems tests what lies inside; the list is then emptied
				// for the next lasso.
				g.drawLine(dx, dy, x0, y0);
				lasso_points.addElement(new Dimension(x0+h0, y0+v0) );
				//ANNOTATION この処理で、線が囲っている範囲に含まれるものを選択する。
				conteiner.selectItems(lasso_points, dispscale, editmode , shift_flag);
				lasso_points.removeAllElements();
			}else{
				//選択
				conteiner.selectItems(Math.min(x0,dx)+h0, Math.min(y0,dy)+v0, Math.max(x0,dx)+h0, Math.max(y0,dy)+v0, dispscale, editmode, shift_flag);
			}
		}

		editmode.resetArea();

		if(parentG!=null)
			parentG.checkButton();

		repaint();
		editmode.status = 0;
		return false;
	}

	/** Create bracket by Mouse up action in Bracket mode.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseUpBracket(int dx, int dy){
		Graphics g = this.getGraphics();
		int xs, xe, ys, ye;

		// Status 7 means the press opened the label field, so no bracket is made.
		if(editmode.status==7) return false;

		editmode.setUNDO((Reaction)conteiner);


		// The bracket is stored relative to getCoordinate's point and divided by dispscale, with
		// the y difference reversed. With point (100,400), dispscale 10 and corner (150,200), the
		// stored vector is (5.0, 20.0).
		Dimension d = ((Reaction)conteiner).getCoordinate();
		// ブラケット緒描画
		if(editmode.gridmode == true){
			dx = (dx+h0+dispscale/2)/dispscale*dispscale-h0;
			dy = (dy+v0+dispscale/2)/dispscale*dispscale-v0;
		}
		// A rectangle smaller than the larger of tolerance and dispscale, in either direction, is
		// discarded.
		if(Math.abs(dx - x0) < tolerance){
			return false;
		}
		if(Math.abs(dx - x0) < dispscale){
			return false;
		}
		if(Math.abs(dy - y0) < tolerance){
			return false;
		}
		if(Math.abs(dy - y0) < dispscale){
			return false;
		}

		xs = Math.min(x0, dx);
		xe = Math.max(x0, dx);
		ys = Math.min(y0, dy);
		ye = Math.max(y0, dy);
		// The third vector is the bottom-right corner moved 8 pixels right and 8 pixels further
		// down on screen.
		Bracket bracket = new Bracket((Reaction)conteiner, new Vector2D((double)(xs-d.width)/dispscale,(double)(d.height-ys)/dispscale), new Vector2D((double)(xe-d.width)/dispscale ,(double)(d.height-ye)/dispscale),
		new Vector2D((double)(xe-d.width+8)/dispscale,(double)(d.height-ye-8)/dispscale));
		bracket.set0point (d);
		g.setFont(bFont);
		FontMetrics fm = g.getFontMetrics();
		// The size is the label width and the bracket font's height minus fHeight_discount.
		bracket.setSize( new Dimension( fm.stringWidth(bracket.getLabel()) , fm.getHeight()-fHeight_discount) );
		((Reaction)conteiner).addBracket(bracket);

		editmode.resetArea();
		repaint();
		editmode.status = 0;
		editmode.flag_edit = true;

		//ボタンの使用可否を選択状態時は全部可にする
		if(parentG!=null)
			parentG.checkButton();

		return false;
	}

	/**
	 * Handles a pointer exit as a release at that position.
	 */
	public boolean mouseExit(MouseEvent evt, int x, int y){
			return mouseUp(evt, x, y);
	}

	/** Resize the bracket region by Mouse up action in Resize mode.
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	synchronized boolean mouseUpResize(int dx, int dy){
		// The new size is the bracket's current rectangle plus the drag distance, at least
		// dispscale in each direction, and in grid mode rounded down to a multiple of dispscale:
		// 47 with dispscale 10 becomes 40.
		Bracket b = (Bracket)editmode.selected.elementAt(0);
		Rectangle rect = b.getRect(dispscale);
		int bw,bh;

		bw = rect.width+dx-x0;
		bh = rect.height+dy-y0;

		if(bw<dispscale) bw = dispscale;
		if(bh<dispscale) bh = dispscale;

		if(editmode.gridmode == true){
			bw = bw/dispscale*dispscale;
			bh = bh/dispscale*dispscale;
		}

		b.resizeRectDependSelected(bw, bh, dispscale);
		editmode.resetArea();
		repaint();

		editmode.status = 0;
		editmode.flag_edit = true;

		//ボタンの使用可否を選択状態時は全部可にする
		if(parentG!=null)
			parentG.checkButton();

		return false;
	}

	/** Add, change or delete the monosaccharide and its connections.
	 * @param ev Event
	 * @param what target object
	 * @return flag
	 */
	public boolean action(Event ev, Object what) {
			// g is used only to measure a renamed bracket label.
			Graphics g = this.getGraphics();

			// Menu items are recognised by identity against the three glycan and three edge item
			// arrays, so these arrays must be the ones currently in the popups;
			// resetGlycanTemplate and resetEdgeTemplate rebuild menus and arrays together.
			if (ev.target instanceof MenuItem) {
				for (int i=0;i<glycan_words.length;i++) {
					if (ev.target == glycan_words[i]) {

						editmode.status = 0;
						// The item labelled "other" opens glycan_text at the popup position,
						// filled with the target unit's label. The typed text arrives later
						// through the glycan_text branch, as type 0.
						if (glycan_words[i].getLabel().equals("other")) {
								if(editmode.unit!=null)
									glycan_text.setText(editmode.unit.getLabel());
								else
									glycan_text.setText("");
								glycan_text.resize(glycan_text.preferredSize());
								glycan_text.move(menuX, menuY);
								glycan_text.show();
								glycan_text.requestFocus();
						} else {
							// Top-level items set unit type 0 and the two submenus below set types
							// 1 and 2, which choose the font and colour used by paintUnit and
							// paintGlycan.
							setUnitLabel( glycan_words[i].getLabel(), 0 );
							repaint();
						}

						editmode.flag_edit = true;

						//ボタンの使用可否を選択状態時は全部可にする
						if(parentG!=null)
							parentG.checkButton();

						return false;
					}
				}

				for (int i=0;i<glycan_words1.length;i++) {
					if (ev.target == glycan_words1[i]) {
						editmode.status = 0;
						{
							setUnitLabel(glycan_words1[i].getLabel(), 1);
							repaint();
						}
						editmode.flag_edit = true;

						//ボタンの使用可否を選択状態時は全部可にする
						if(parentG!=null)
							parentG.checkButton();

						return false;
					}
				}

				for (int i=0;i<glycan_words2.length;i++) {
					if (ev.target == glycan_words2[i]) {
						editmode.status = 0;
						{
							setUnitLabel(glycan_words2[i].getLabel(), 2);
							repaint();
						}
						editmode.flag_edit = true;

						//ボタンの使用可否を選択状態時は全部可にする
						if(parentG!=null)
							parentG.checkButton();

						return false;
					}
				}

				for (int i=0;i<edge_words.length;i++) {
					if (ev.target == edge_words[i]) {
						String wstr="";
						// For connections, "other" opens edge_text filled with the two style parts
						// in getConnectionOrder's order. An item labelled with a single space
						// changes nothing.
						if (edge_words[i].getLabel().equals("other")) {
							Unit unit1, unit2, unitr;
							unit1 = editmode.connection.getUnit1();
							unit2 = editmode.connection.getUnit2();
							if (unit1.DX(dispscale) < unit2.DX(dispscale)) {
								wstr = editmode.connection.getStyleS1() + "-" + editmode.connection.getStyleS2();
							} else if (unit1.DX(dispscale) > unit2.DX(dispscale)) {
								wstr = editmode.connection.getStyleS2() + "-" + editmode.connection.getStyleS1();
							} else {
								unitr = editmode.connection.getGlycan().getRoot();
								if (unitr == unit1 || unitr == unit2) {
									if (unit1.DY(dispscale) < unit2.DY(dispscale)) {
										if (unit1.numConnection() > 1 && unit2.numConnection() == 1) {
											wstr = editmode.connection.getStyleS2() + "-" + editmode.connection.getStyleS1();
										} else {
											wstr = editmode.connection.getStyleS1() + "-" + editmode.connection.getStyleS2();
										}
									} else {
										if (unit2.numConnection() > 1 && unit1.numConnection() == 1) {
											wstr = editmode.connection.getStyleS1() + "-" + editmode.connection.getStyleS2();
										} else {
											wstr = editmode.connection.getStyleS2() + "-" + editmode.connection.getStyleS1();
										}
									}
								} else {
									if (unitr.hasChild(unit1) < unitr.hasChild(unit2)) {
										wstr = editmode.connection.getStyleS2() + "-" + editmode.connection.getStyleS1();
									} else {
										wstr = editmode.connection.getStyleS1() + "-" + editmode.connection.getStyleS2();
									}
								}
							}
							//ANNOTATION テキスト入力を開始する
							 edge_text.setText(wstr);
							 edge_text.resize(glycan_text.preferredSize());
							 edge_text.move(menuX, menuY);
				       edge_text.show();
							 edge_text.requestFocus();
							repaint();
						} else {
							if (!edge_words[i].getLabel().equals(" ")) {
								setConnectionStyle(editmode.connection, edge_words[i].getLabel());
								repaint();
							} else {
								repaint();
							}
						}

						editmode.flag_edit = true;

						//ボタンの使用可否を選択状態時は全部可にする
						if(parentG!=null)
							parentG.checkButton();

						return false;
					}
				}

				for (int i=0;i<edge_words1.length;i++) {
					if (ev.target == edge_words1[i]) {
						boolean order;
						Unit unit1, unit2, unitr;
						String wstr1="";
						String wstr2="";
						int pos;
						// Submenu styles are split and placed as setConnectionStyle does, but they
						// set connection type 1 (type 2 in the next loop). The string is also kept
						// in editmode.connection_style for reuse by Shift-click in draw mode.
						editmode.connection_style = edge_words1[i].getLabel();
						editmode.connection.type = 1;

							wstr1="";
							wstr2="";
						//スタイル文字の分解
						pos = editmode.connection_style.indexOf("-");
						if(pos>0){
							wstr1 = editmode.connection_style.substring(0, pos);
						}else if(pos==0){
							wstr1 = "";
						}else{
							wstr1 = editmode.connection_style.trim();
						}
						if(pos>=0 && pos<editmode.connection_style.length()){
							wstr2 = editmode.connection_style.substring(pos+1);
							pos = wstr2.indexOf("-");
							if(pos>=0){
								wstr2 = wstr2.substring(0, pos).trim();
							}
						}

						unit1 = editmode.connection.getUnit1();
						unit2 = editmode.connection.getUnit2();
						order = true;
						if ((unit1.DX(dispscale)<unit2.DX(dispscale))) {
							order = true;
						} else if (unit1.DX(dispscale)>unit2.DX(dispscale)) {
							order = false;
						} else {
							unitr = editmode.connection.getGlycan().getRoot();
							if (unitr==unit1||unitr==unit2) {
								if (unit1.DY(dispscale)<unit2.DY(dispscale)) {
									if (unit1.numConnection()>1&&unit2.numConnection()==1) {
										order = false;
									} else {
										order = true;
									}
								} else {
									if (unit2.numConnection()>1&&unit1.numConnection()==1) {
										order = true;
									} else {
										order = false;
									}
								}
							} else {
								if (unitr.hasChild(unit1)<unitr.hasChild(unit2)) {
									order = false;
								} else {
									order = true;
								}
							}
						}
						// An undo snapshot is taken only when the style actually changes.
						if (order) {
							if(!editmode.connection.getStyleS1().equals(wstr1) || !editmode.connection.getStyleS2().equals(wstr2))
								editmode.setUNDO((Reaction)conteiner);
							editmode.connection.setStyleS1(wstr1);
							editmode.connection.setStyleS2(wstr2);
						} else {
							if(!editmode.connection.getStyleS1().equals(wstr2) || !editmode.connection.getStyleS2().equals(wstr1))
								editmode.setUNDO((Reaction)conteiner);
							editmode.connection.setStyleS2(wstr1);
							editmode.connection.setStyleS1(wstr2);
						}

						repaint();
						editmode.flag_edit = true;

						//ボタンの使用可否を選択状態時は全部可にする
						if(parentG!=null)
							parentG.checkButton();

						return false;
					}
				}

				for (int i=0;i<edge_words2.length;i++) {
					if (ev.target == edge_words2[i]) {
						boolean order;
						Unit unit1, unit2, unitr;
						String wstr1="", wstr2="";
						int pos;
						editmode.connection_style = edge_words2[i].getLabel();
						editmode.connection.type = 2;

							wstr1="";
							wstr2="";
						//スタイル文字の分解
						pos = editmode.connection_style.indexOf("-");
						if(pos>0){
							wstr1 = editmode.connection_style.substring(0, pos);
						}else if(pos==0){
							wstr1 = "";
						}else{
							wstr1 = editmode.connection_style.trim();
						}
						if(pos>=0 && pos<editmode.connection_style.length()){
							wstr2 = editmode.connection_style.substring(pos+1);
							pos = wstr2.indexOf("-");
							if(pos>=0){
								wstr2 = wstr2.substring(0, pos).trim();
							}
						}

						unit1 = editmode.connection.getUnit1();
						unit2 = editmode.connection.getUnit2();
						order = true;
						if ((unit1.DX(dispscale)<unit2.DX(dispscale))) {
							order = true;
						} else if (unit1.DX(dispscale)>unit2.DX(dispscale)) {
							order = false;
						} else {
							unitr = editmode.connection.getGlycan().getRoot();
							if (unitr==unit1||unitr==unit2) {
								if (unit1.DY(dispscale)<unit2.DY(dispscale)) {
									if (unit1.numConnection()>1&&unit2.numConnection()==1) {
										order = false;
									} else {
										order = true;
									}
								} else {
									if (unit2.numConnection()>1&&unit1.numConnection()==1) {
										order = true;
									} else {
										order = false;
									}
								}
							} else {
								if (unitr.hasChild(unit1)<unitr.hasChild(unit2)) {
									order = false;
								} else {
									order = true;
								}
							}
						}
						if (order) {
							if(!editmode.connection.getStyleS1().equals(wstr1) || !editmode.connection.getStyleS2().equals(wstr2))
								editmode.setUNDO((Reaction)conteiner);
							editmode.connection.setStyleS1(wstr1);
							editmode.connection.setStyleS2(wstr2);
						} else {
							if(!editmode.connection.getStyleS1().equals(wstr2) || !editmode.connection.getStyleS2().equals(wstr1))
								editmode.setUNDO((Reaction)conteiner);
							editmode.connection.setStyleS2(wstr1);
							editmode.connection.setStyleS1(wstr2);
						}
						repaint();
						editmode.flag_edit = true;

						//ボタンの使用可否を選択状態時は全部可にする
						if(parentG!=null)
							parentG.checkButton();

						return false;
					}
				}
			}		//end of if MtemItem


			// Enter in glycan_text applies the typed label as type 0 and hides the field.
			if (ev.target == glycan_text) {
					setUnitLabel(glycan_text.getText(), 0);
					glycan_text.hide();
					glycan_text.resize(0,0);
					repaint();
					editmode.flag_edit = true;

					//ボタンの使用可否を選択状態時は全部可にする
					if(parentG!=null)
						parentG.checkButton();
			}

			if (ev.target == edge_text) {
				boolean order;
				Unit unit1, unit2, unitr;
				String wstr1="", wstr2="";
				int pos;
				// Input from edge_text sets connection type 0, like a top-level menu choice.
				editmode.status = 0;
				editmode.connection_style = edge_text.getText();
				editmode.connection.type = 0;

					wstr1="";
					wstr2="";
				//スタイル文字の分解
				pos = editmode.connection_style.indexOf("-");
				if(pos>0){
					wstr1 = editmode.connection_style.substring(0, pos);
				}else if(pos==0){
					wstr1 = "";
				}else{
					wstr1 = editmode.connection_style.trim();
				}
				if(pos>=0 && pos<editmode.connection_style.length()){
					wstr2 = editmode.connection_style.substring(pos+1);
					pos = wstr2.indexOf("-");
					if(pos>=0){
						wstr2 = wstr2.substring(0, pos).trim();
					}
				}

				unit1 = editmode.connection.getUnit1();
				unit2 = editmode.connection.getUnit2();
				order = true;
				if ((unit1.DX(dispscale)<unit2.DX(dispscale))) {
					order = true;
				} else if (unit1.DX(dispscale)>unit2.DX(dispscale)) {
					order = false;
				} else {
					unitr = editmode.connection.getGlycan().getRoot();
					if (unitr==unit1||unitr==unit2) {
						if (unit1.DY(dispscale)<unit2.DY(dispscale)) {
							if (unit1.numConnection()>1&&unit2.numConnection()==1) {
								order = false;
							} else {
								order = true;
							}
						} else {
							if (unit2.numConnection()>1&&unit1.numConnection()==1) {
								order = true;
							} else {
								order = false;
							}
						}
					} else {
						if (unitr.hasChild(unit1)<unitr.hasChild(unit2)) {
							order = false;
						} else {
							order = true;
						}
					}
				}
				if (order) {
					if(!editmode.connection.getStyleS1().equals(wstr1) || !editmode.connection.getStyleS2().equals(wstr2))
						editmode.setUNDO((Reaction)conteiner);
					editmode.connection.setStyleS1(wstr1);
					editmode.connection.setStyleS2(wstr2);
				} else {
					if(!editmode.connection.getStyleS1().equals(wstr2) || !editmode.connection.getStyleS2().equals(wstr1))
						editmode.setUNDO((Reaction)conteiner);
					editmode.connection.setStyleS2(wstr1);
					editmode.connection.setStyleS1(wstr2);
				}

				edge_text.hide();
				edge_text.resize(0,0);
				repaint();
				editmode.flag_edit = true;

				//ボタンの使用可否を選択状態時は全部可にする
				if(parentG!=null)
					parentG.checkButton();
			}

			if (ev.target == bracket_text) {
				editmode.status = 0;
				String label = bracket_text.getText();
					// An empty label is ignored and the old one kept; the field is hidden either
					// way.
					if (label.length() > 0 && editmode.chemobject instanceof Bracket) {
							Bracket bracket = (Bracket) editmode.chemobject;
							if(!bracket.getLabel().equals(label))
								editmode.setUNDO((Reaction)conteiner);
							bracket.setLabel(label);
							g.setFont(bFont);
							FontMetrics fm = g.getFontMetrics();
							bracket.setSize( new Dimension( fm.stringWidth(label) , fm.getHeight()-fHeight_discount) );
					}
					bracket_text.hide();
					bracket_text.resize(0,0);
					repaint();

			}

		return false;
	}

	/** Set connecting style to the connection.
	 * @param connection connection
	 * @param styleString style string
	 */
	public void setConnectionStyle(Connection connection, String styleString){
		// Applies a "first-second" style string, with the first part on the end that
		// getConnectionOrder puts first. For example, "a1-3" on a connection whose unit1 has the
		// larger DX sets StyleS2 to "a1" and StyleS1 to "3".
		boolean order;
		String wstr1="", wstr2="";
		int pos;
		editmode.connection_style = styleString;
		// Always resets the connection to type 0, so it is drawn with lineC and styleC unless it
		// has its own colour.
		connection.type = 0;

		pos = editmode.connection_style.indexOf("-");
		if(pos>0){
			wstr1 = editmode.connection_style.substring(0, pos);
		}else if(pos==0){
			wstr1 = "";
		}else{
			wstr1 = editmode.connection_style.trim();
		}
		if(pos>=0 && pos<editmode.connection_style.length()){
			wstr2 = editmode.connection_style.substring(pos+1);
			pos = wstr2.indexOf("-");
			if(pos>=0){
				wstr2 = wstr2.substring(0, pos).trim();
			}
		}

		order = getConnectionOrder(connection);
		if (order) {
			if(!connection.getStyleS1().equals(wstr1) || !connection.getStyleS2().equals(wstr2))
				editmode.setUNDO((Reaction)conteiner);
			connection.setStyleS1(wstr1);
			connection.setStyleS2(wstr2);
		} else {
			if(!connection.getStyleS1().equals(wstr2) || !connection.getStyleS2().equals(wstr1))
				editmode.setUNDO((Reaction)conteiner);
			connection.setStyleS2(wstr1);
			connection.setStyleS1(wstr2);
		}
	}

	/**
	 * Returns true when unit1's side comes first. A smaller DX for unit1 gives true and a larger
	 * one false. On a DX tie next to the root, the unit with the smaller DY comes first unless it
	 * has several connections and the other only one. Elsewhere the result is true unless the
	 * root's hasChild value for unit1 is below that for unit2.
	 */
	public boolean getConnectionOrder(Connection connection){

		boolean order;
		Unit unit1, unit2, unitr;

				unit1 = connection.getUnit1();
				unit2 = connection.getUnit2();
				order = true;
				if ((unit1.DX(dispscale)<unit2.DX(dispscale))) {
					order = true;
				} else if (unit1.DX(dispscale)>unit2.DX(dispscale)) {
					order = false;
				} else {
					unitr = connection.getGlycan().getRoot();
					if (unitr==unit1||unitr==unit2) {
						if (unit1.DY(dispscale)<unit2.DY(dispscale)) {
							if (unit1.numConnection()>1&&unit2.numConnection()==1) {
								order = false;
							} else {
								order = true;
							}
						} else {
							if (unit2.numConnection()>1&&unit1.numConnection()==1) {
								order = true;
							} else {
								order = false;
							}
						}
					} else {
						if (unitr.hasChild(unit1)<unitr.hasChild(unit2)) {
							order = false;
						} else {
							order = true;
						}
					}
				}

		return order;
	}

	/** Cancel monosaccharide name editing. */
	public void cancelUnitLabel() {
		// Resets status to 0 and hides all three text fields, shrinking them to zero size; every
		// press handler that may open a field calls this first.
		editmode.status = 0;
		glycan_text.hide();
		glycan_text.resize(0,0);
		edge_text.hide();
		edge_text.resize(0,0);
		bracket_text.hide();
		bracket_text.resize(0,0);
	}

	/** Set the input string as label of the unit to displayed dialog.
	 * @param str monosaccharide name
	 * @param type NodeDB index
	 */
	void setUnitLabel(String str, int type) {
		String label = str;
		Graphics g = this.getGraphics();
		editmode.status = 0;

		// A single space, the blank menu entry, is ignored before any undo snapshot is taken.
		if (label.equals(" ")) return;	//空白の場合はデータとして無効とする

			// Kept in editmode so that Shift-click in label mode can stamp the same name and type
			// onto other units.
			editmode.unit_label = label;
			editmode.unit_type = type;
		 	editmode.setUNDO((Reaction)conteiner);

			if (editmode.unit != null) {
				editmode.unit.setLabel(label);		//選択時には編集のみ
				editmode.unit.type = type;
				switch(type){
				case 0:g.setFont(lFont); break;
				case 1:g.setFont(lFont1); break;
				case 2:g.setFont(lFont2); break;
				}	// to determine the basical size according to nodetype
				FontMetrics fm = g.getFontMetrics();
				editmode.unit.setSize( new Dimension( fm.stringWidth(label) , fm.getHeight()-fHeight_discount) );
			} else {
				// With no target unit, a new one-unit glycan is created at the press point x0/y0
				// plus the scroll offsets.
				Glycan glycan = new Glycan();				//新しい糖鎖を作成
				Unit unit = new Unit(glycan, 0.0, 0.0, label);		//新しい単糖を作成
				glycan.addUnit(unit);
				glycan.set0point(new Dimension(x0+h0, y0+v0));
				unit.type = type;
				switch(type){
				case 0:g.setFont(lFont); break;
				case 1:g.setFont(lFont1); break;
				case 2:g.setFont(lFont2); break;
				}	// to determine the basical size according to nodetype
				FontMetrics fm = g.getFontMetrics();
				unit.setSize( new Dimension( fm.stringWidth(label) , fm.getHeight()-fHeight_discount) );
				((Reaction)conteiner).addObject(glycan, 0);			//糖鎖を糖鎖の一覧に登録
			}
	}

	/** Prints ChemConteiner. */
	public void print(Graphics og){

		// Paints only the model, with no background fill, grid or selection frame; h0/v0 are saved
		// and restored around the call.
		setForeground(foreC);
		setBackground(backC);
		og.setPaintMode();
		int v00 = v0;//オフセットY（仮想スクリーン）
		int h00 = h0;//オフセットX（仮想スクリーン）
		if(conteiner instanceof Reaction){
			paintReaction(og, (Reaction)conteiner);
		}
		v0 = v00;//オフセットY（仮想スクリーン）
		h0 = h00;//オフセットX（仮想スクリーン）
	}

	/** Call update method. */
	public void paint(Graphics g) {
		update(g);
	}

	static int count=0;
	/** Update canvas. */
	public void update(Graphics og) {
		Dimension d = getSize();
		Graphics g = null;
		setForeground(foreC);
		setBackground(backC);
		// Paints into an off-screen image, so the screen receives the finished frame in one
		// drawImage. When createImage returns null, as AWT does for a component that is not
		// displayable, it paints directly onto og.
		Image offImage = createImage(d.width, d.height);
		if(offImage!=null)
			g = offImage.getGraphics();
		if(g==null){
			g = og;
			offImage = null;
		}

		if(parentG!=null){
			// The virtual screen is twice the visible size, capped at 1920 by 1200: an 800 by 700
			// canvas gets 1600 by 1200. The scrollbars are reset to these values on every repaint.
			int vW = d.width*2;
			if(vW>1920) vW = 1920;
			int vH = d.height*2;
			if(vH>1200) vH = 1200;
			setVirtualScreen(vW, vH);
			parentG.hscroll.setValues(h0, d.width, 0, vW);
			parentG.vscroll.setValues(v0, d.height, 0, vH);
		}

		paintImp(g);
		if(offImage!=null){
			og.drawImage(offImage, 0, 0, this);
			g.dispose();
		}
	}

	/** Real actioin of paint.
	 * @param g Graphics
	 */
	private void paintImp(Graphics g){
		int i;
		Dimension d = getSize();
		// Painting order: background, grid in grid mode, the model, then in operation 3 the
		// selection frame, then the one-shot unit frames queued by mouseDownLabel.
		g.setColor(backC);
		g.fillRect(0, 0, d.width, d.height);
		g.setPaintMode();

		//グリッド線を引く
		if(editmode.gridmode){
			drawGrid(g, d);
		}
		if(conteiner instanceof Reaction){
			paintReaction(g, (Reaction)conteiner);
		}
		//ANNOTATION 選択している領域のある場合、選択枠を描く。
	 	if(editmode.operation==3 && editmode.selected.size()>0){
			g.setColor(select_frameC);
			g.setXORMode(backC);
			// A single bracket with no units gets a frame widened by handlesize+1, with the filled
			// handle square that mouseDownSelect tests for drawn at its bottom-right corner.
			if(editmode.bracket_count == 1 && editmode.unit_count == 0){
					g.drawRect(editmode.select_area.x-tolerance-h0, editmode.select_area.y-tolerance-v0, editmode.select_area.width + tolerance*2 +1 + handlesize, editmode.select_area.height+tolerance*2);
					g.fillRect(editmode.select_area.x+editmode.select_area.width+tolerance-h0+1, editmode.select_area.y+editmode.select_area.height+tolerance-v0-handlesize, handlesize, handlesize);
			}else
				g.drawRect(editmode.select_area.x-tolerance-h0, editmode.select_area.y-tolerance-v0, editmode.select_area.width + tolerance*2, editmode.select_area.height+tolerance*2);
		}

		// draw resonance frame around target units
		if (targetUnits.size() > 0) {
			for (i = 0; i < targetUnits.size(); i++) {
				paintUnitMark(g, (Unit)targetUnits.get(i));
			}
			targetUnits.clear();
		}

	}

	/** Draw grid. */
	private void drawGrid(Graphics g, Dimension d) {
		int sx, sy, ex ,ey;

		g.setColor(gridC);
		switch(grid_type){
		case 0:
			sy = 0;
			ey = d.height;
			// Lines start at the grid line at or before the scroll offset: with h0 37 and spacing
			// 10, they start at 30-37 = -7.
			for(sx=(h0/grid_spacing)*grid_spacing-h0;sx<h0+d.width;sx+=grid_spacing){
				g.drawLine(sx, sy, sx, ey);
			}
			sx = 0;
			ex = d.width;
			for(sy=(v0/grid_spacing)*grid_spacing-v0;sy<v0+d.height;sy+=grid_spacing){
				g.drawLine(sx, sy, ex, sy);
			}
			break;
		case 1:
			for(sx=(h0/grid_spacing)*grid_spacing-h0;sx<h0+d.width;sx+=grid_spacing){
				for(sy=(v0/grid_spacing)*grid_spacing-v0;sy<v0+d.height;sy+=grid_spacing){
					g.drawLine(sx, sy, sx, sy);
				}
			}
			break;
		case 2:
			// Cross arms reach a quarter of dispscale on each side, 2 pixels at dispscale 10.
			int diff = dispscale/4;
			for(sx=(h0/grid_spacing)*grid_spacing-h0;sx<h0+d.width;sx+=grid_spacing){
				for(sy=(v0/grid_spacing)*grid_spacing-v0;sy<v0+d.height;sy+=grid_spacing){
					g.drawLine(sx-diff, sy, sx+diff, sy);
					g.drawLine(sx, sy-diff, sx, sy+diff);
				}
			}
			break;
		}

		//副グリッド
		g.setColor(grid2C);
		// The secondary grid uses spacing grid_spacing*fixed_length, 50 pixels with the defaults
		// 10 and 5. Its line style is aligned to that spacing, while its dot and cross styles
		// start from the primary grid's origin.
		switch(grid2_type){
		case 0:
			sy = 0;
			ey = d.height;
			for(sx=(h0/grid_spacing/fixed_length)*grid_spacing*fixed_length-h0;sx<h0+d.width;sx+=grid_spacing*fixed_length){
				g.drawLine(sx, sy, sx, ey);
			}
			sx = 0;
			ex = d.width;
			for(sy=(v0/grid_spacing/fixed_length)*grid_spacing*fixed_length-v0;sy<v0+d.height;sy+=grid_spacing*fixed_length){
				g.drawLine(sx, sy, ex, sy);
			}
			break;
		case 1:
			for(sx=(h0/grid_spacing)*grid_spacing-h0;sx<h0+d.width;sx+=grid_spacing*fixed_length){
				for(sy=(v0/grid_spacing)*grid_spacing-v0;sy<v0+d.height;sy+=grid_spacing*fixed_length){
					g.drawLine(sx, sy, sx, sy);
				}
			}
			break;
		case 2:
			int diff = dispscale/4;
			for(sx=(h0/grid_spacing)*grid_spacing-h0;sx<h0+d.width;sx+=grid_spacing*fixed_length){
				for(sy=(v0/grid_spacing)*grid_spacing-v0;sy<v0+d.height;sy+=grid_spacing*fixed_length){
					g.drawLine(sx-diff, sy, sx+diff, sy);
					g.drawLine(sx, sy-diff, sx, sy+diff);
				}
			}
			break;
		}
	}

	/** Paint reaction.
	 * @param g Graphics
	 * @param reaction reaction
	 */
	public void paintReaction(Graphics g, Reaction reaction){
		int num = reaction.objectNum();
		ChemObject cObject;

		if(g instanceof Graphics2D){
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}

		for(int i=0; i<num; i++){
			cObject = reaction.getObject(i);
			if(cObject instanceof Glycan)
				paintGlycan(g, (Glycan)cObject);
		}

		// Brackets are painted after all glycans, so they are drawn over them.
		num = reaction.bracketNum();
		for(int i=0; i<num; i++){
			paintBracket(g, reaction.getBracket(i));
		}
	}

	/** Paint glycan. All components (nodes and edges) are calculated here.
	 * @param g Graphics
	 * @param glycan glycan
	 */
	public void paintGlycan(Graphics g, Glycan glycan){
		Connection c;
		int xmin, ymin;
		int xmax=Integer.MIN_VALUE;
		int ymax=Integer.MIN_VALUE;

		Unit u;

		// The first pass finds the extremes of the units' DX/DY values.
		xmin = Integer.MAX_VALUE;
		xmax = Integer.MIN_VALUE;
		ymin = Integer.MAX_VALUE;
		ymax = Integer.MIN_VALUE;
		for(int i=0;i<glycan.getUnitNum();i++){
			u = glycan.getUnit(i+1);

			int x0 = u.DX(dispscale);
			int y0 = u.DY(dispscale);

			xmin = Math.min(xmin, x0);
			xmax = Math.max(xmax, x0);
			ymin = Math.min(ymin, y0);
			ymax = Math.max(ymax, y0);
		}

		Dimension d = getVirtualScreen();
		int dx=0;
		int dy=0;
		int insideMargen = 10;

		// The second pass shifts every unit so the extremes stay at least 10 inside the virtual
		// screen: xmin 4 gives dx 6, and ymin 4 gives dy -6. moveInternal runs on every paint,
		// with (0,0) when nothing is near an edge.
		if(xmin<insideMargen) dx -= xmin-insideMargen;
		if(xmax>d.width-insideMargen) dx -= xmax-d.width+insideMargen;
		if(ymin<insideMargen) dy += ymin-insideMargen;
		if(ymax>d.height-insideMargen) dy += ymax-d.height+insideMargen;

		for(int i = 0; i <glycan.getUnitNum(); i++){
				u = glycan.getUnit(i+1);

			u.moveInternal(dx, dy, dispscale);
		}

		for(int  i = 1; i<= glycan.getConnectionNum(); i++){
			c = glycan.getConnection(i);
			// Connections are drawn before units, so the labels, painted over a background box,
			// cover the line ends. A connection is highlighted when it is selected or when it is
			// blanch1 waiting for a swap.
			if(c.isSelect() || (editmode!=null && editmode.blanch1==c)){
				paintConnection(g, c, highC, highC);
			}else{
				// A connection's own colour overrides the per-type line and style colours. A
				// connection of a type other than 0, 1 or 2 with no own colour is not drawn.
				if(c.getColor() != null){
					paintConnection(g, c, c.getColor(), c.getColor());
				}else{
					switch(glycan.getConnection(i).type){
					case 0:paintConnection(g, c, lineC, styleC); break;
					case 1:paintConnection(g, c, line1C, style1C); break;
					case 2:paintConnection(g, c, line2C, style2C); break;
					}
				}
			}
		}

		// Units follow the same precedence: selection highlight, then own colour, then the colour
		// for type 0, 1 or 2.
		for(int  i = 1; i<= glycan.getUnitNum(); i++){
			if(glycan.getUnit(i).isSelect()){
				paintUnit(g, glycan.getUnit(i), highC);
			}else{
				if(glycan.getUnit(i).getColor() != null){
					paintUnit(g, glycan.getUnit(i), glycan.getUnit(i).getColor());
				}else{
					switch(glycan.getUnit(i).type){
					case 0: paintUnit(g, glycan.getUnit(i), foreC); break;
					case 1: paintUnit(g, glycan.getUnit(i), fore1C); break;
					case 2: paintUnit(g, glycan.getUnit(i), fore2C); break;
					}
				}
			}
		}
	}

	/** Paint unit.
	 * @param g Graphics
	 * @param unit unit
	 * @param col color
	 */
	public void paintUnit(Graphics g, Unit unit, Color col){
		String label = unit.getLabel();

		// The font follows the unit type; any other type keeps the font g already has.
		switch(unit.type){
		case 0:
			g.setFont(lFont);
			break;
		case 1:
			g.setFont(lFont1);
			break;
		case 2:
			g.setFont(lFont2);
			break;
		default:
			break;
		}

		FontMetrics fm = g.getFontMetrics();

		// An unlabelled unit is drawn as "*", measured with the current font. A labelled one uses
		// its stored size, set when the label was assigned, instead of measuring again.
		if(label.length()==0){
			label = "*";
			fHeight = fm.getHeight() - fHeight_discount;
			fWidth = fm.stringWidth(label);
		}else{
			Dimension d= unit.size();
				fHeight = d.height;
				fWidth = d.width;
		}
		fHalfH = fHeight / 2;
		fHalfW = fWidth / 2;
		int x = unit.DX(dispscale)-fHalfW;		// ANNOTATION 左上からの座標の場合
		int y = unit.DY(dispscale)-fHalfH;

		int xx = x;
		// Fills a background box, then draws the label one pixel left, up, right and down in the
		// background colour to form a halo, and finally draws it in col on top.
		g.setColor(backC);
		g.fillRect(unit.DX(dispscale)-fHalfW - h0 , unit.DY(dispscale)-fHalfH-v0, fWidth, fHeight);
		g.drawString(label, unit.DX(dispscale)-fHalfW-h0-1, unit.DY(dispscale)+fHalfH-2-v0);	// 文字描画
		g.drawString(label, unit.DX(dispscale)-fHalfW-h0, unit.DY(dispscale)+fHalfH-2-v0-1);	// 文字描画
		g.drawString(label, unit.DX(dispscale)-fHalfW-h0+1, unit.DY(dispscale)+fHalfH-2-v0);	// 文字描画
		g.drawString(label, unit.DX(dispscale)-fHalfW-h0, unit.DY(dispscale)+fHalfH-2-v0+1);	// 文字描画
		g.setColor(col);
		g.drawString(label, unit.DX(dispscale)-fHalfW-h0, unit.DY(dispscale)+fHalfH-2-v0);	// 文字描画
	}

	/** Paint unit.
	 * @param g Graphics
	 * @param unit unit
	 * @param col color
	 * @param offsetX offset x
	 * @param offsetY offset y
	 */
	public void paintUnit(Graphics g, Unit unit, Color col, int offsetX, int offsetY){
		String label = unit.getLabel();

		// An unlabelled unit is only marked when selected: a 5-pixel square at its DX/DY, drawn
		// without h0/v0 or the offsets.
		if(label.length()==0){
			// if the label is empty.
			if(unit.isSelect()){
				g.setColor(col);
				g.fillRect(unit.DX(dispscale)-2, unit.DY(dispscale)-2, 5, 5);
			}
		}else{

			switch(unit.type){
			case 0:
				g.setFont(lFont);
				break;
			case 1:
				g.setFont(lFont1);
				break;
			case 2:
				g.setFont(lFont2);
				break;
			default:
				break;
			}

			FontMetrics fm = g.getFontMetrics();


				Dimension d= unit.size();
					fHeight = d.height;
					fWidth = d.width;

			fHalfH = fHeight / 2;
			fHalfW = fWidth / 2;

			g.setColor(backC);
			g.fillRect(unit.DX(dispscale)-fHalfW + offsetX - h0 , unit.DY(dispscale)-fHalfH + offsetY-v0, fWidth, fHeight);
			g.drawString(label, unit.DX(dispscale)-fHalfW + offsetX-h0-1, unit.DY(dispscale)+fHalfH-2 + offsetY-v0);	// 文字描画
			g.drawString(label, unit.DX(dispscale)-fHalfW + offsetX-h0, unit.DY(dispscale)+fHalfH-2 + offsetY-v0-1);	// 文字描画
			g.drawString(label, unit.DX(dispscale)-fHalfW + offsetX-h0+1, unit.DY(dispscale)+fHalfH-2 + offsetY-v0);	// 文字描画
			g.drawString(label, unit.DX(dispscale)-fHalfW + offsetX-h0, unit.DY(dispscale)+fHalfH-2 + offsetY-v0+1);	// 文字描画
			g.setColor(col);
			g.drawString(label, unit.DX(dispscale)-fHalfW + offsetX-h0, unit.DY(dispscale)+fHalfH-2 + offsetY-v0);	// 文字描画
		}
	}

	/** Paint connection.
	 * @param g Graphics
	 * @param connection connection
	 * @param col color
	 * @param col2 color
	 */
	public void paintConnection(Graphics g, Connection connection, Color col, Color col2) {
		// Computes a box around each unit's label: the "*" box for an unlabelled unit, otherwise
		// its stored size with the width widened by 2. It then picks line end points on the facing
		// sides of the boxes and style-text positions next to them, and stores the end points on
		// the connection for the XOR previews.
		Dimension d1 = null;
		Dimension d2 = null;
		Rectangle r1 = null;
		Rectangle r2 = null;
		Unit unit1, unit2;
		int lx1, ly1, lx2, ly2;                 // 結合線座標
		int mx1, my1, mx2, my2;                 // 文字描画座標
		// ANNOTATION 単糖テキストから起点・終点の値から導出した、起点・終点・始点テキスト幅
		int u1_top___, u1_bottom, u1_left__, u1_right_;
		int u2_top___, u2_bottom, u2_left__, u2_right_;
        FontMetrics fm1 = null;
        FontMetrics fm2 = null;
        int fheight, fontHeight, fontHeight1;  // フォントの高さ
        int fwidth1,fwidth2;
		String wstr1 = "";
		String wstr2 = "";
		int m;

		boolean debug = false;

		// set fonts
		unit1 = connection.getUnit1();
		unit2 = connection.getUnit2();

		switch(unit1.type){
		case 0:g.setFont(lFont); break;
		case 1:g.setFont(lFont1); break;
		case 2:g.setFont(lFont2); break;
		}	// to determine the basical size according to nodetype

		fm1 = g.getFontMetrics();
		fontHeight = fm1.getAscent() + fm1.getDescent();
		// An unlabelled unit's box is the width of "*" by the font's ascent plus descent.
		if (unit1.getLabel().equals("")) {
			d1 = new Dimension(fm1.stringWidth("*"),  fontHeight);
		}else{
			d1= unit1.size();		//単糖テキストの大きさ
			d1.width += 2;
		}

		u1_top___ = unit1.DY(dispscale) - d1.height/2;
		u1_bottom =  unit1.DY(dispscale) + d1.height/2;
		u1_left__ = unit1.DX(dispscale) - d1.width/2;
		u1_right_ = unit1.DX(dispscale) + d1.width/2;

		r1 = new Rectangle(u1_left__,  u1_top___, d1.width, d1.height);

		switch(unit2.type){
		case 0:g.setFont(lFont); break;
		case 1:g.setFont(lFont1); break;
		case 2:g.setFont(lFont2); break;
		}	// to determine the basical size according to nodetype

		fm2 = g.getFontMetrics();
		fontHeight1 = fm2.getAscent() + fm2.getDescent();
		if (unit2.getLabel().equals("")) {
			d2 = new Dimension(fm2.stringWidth("*"),  fontHeight1);
		} else {
			d2 = unit2.size();
			d2.width += 2;
		}

		u2_top___ = unit2.DY(dispscale) - d2.height/2;
		u2_bottom =  unit2.DY(dispscale) + d2.height/2;
		u2_left__ = unit2.DX(dispscale) - d2.width/2;
		u2_right_ = unit2.DX(dispscale) + d2.width/2;

		r2 = new Rectangle(u2_left__,  u2_top___, d2.width, d2.height);

		//	描画しない位置で初期化
		lx1 = -h0-10;
		lx2 = -h0-10;
		mx1 = lx1;
		mx2 = lx1;
		ly1 = -v0-10;
		ly2 = -v0-10;
		my1 = ly1;
		my2 = ly1;
		g.setColor(col);

		switch(connection.type){
		case 0:g.setFont(lFontSUP); break;
		case 1:g.setFont(lFont1SUP); break;
		case 2:g.setFont(lFont2SUP); break;
		}	// to determine the basical size according to edgetype

		fm2 = g.getFontMetrics();
		// The style-text height is the edge font's ascent plus descent minus 2. Each style part is
		// shown only when getStyle1 or getStyle2 is non-zero.
		fheight = fm2.getAscent() + fm2.getDescent()-2;

		wstr1 = "";
		if(connection.getStyle1()!=0) wstr1 = connection.getStyleS1();
		fwidth1 = fm2.stringWidth(wstr1);

		wstr2 = "";
		if(connection.getStyle2()!=0) wstr2 = connection.getStyleS2();
		fwidth2 = fm2.stringWidth(wstr2);

		// m is the 2-pixel gap between a line end and a label box.
		m = 2;

		// Case split: unit1's box lies wholly at larger y than unit2's, wholly at smaller y, or
		// overlaps vertically; within each case, left, right or overlapping horizontally. For
		// example, unit1's box lower and to the right runs the line from unit1's top-left corner
		// to unit2's bottom-right corner, each 2 pixels out.
		if (r1.y > r2.y + r2.height) {
			ly1 = u1_top___ - m - v0;
			ly2 = u2_bottom + m - v0;
			// Unit1 is right unit of Unit2
			if(r1.x > r2.x + r2.width){
				lx1 = u1_left__ - m - h0;
				if(connection.getStyle1()!=0){
					mx1 = u1_left__ - fwidth1 - m - h0;
					my1 = u1_top___ - m - v0;
				}
				lx2 = u2_right_ + m - h0;
				if(connection.getStyle2()!=0){
					mx2 = u2_right_ + m - h0;
					my2 = u2_bottom + fheight + m - v0;
				}
			// Unit1 is left unit of Unit2
			}else if(r1.x + r1.width < r2.x){
				lx1 = u1_right_ + m - h0;	// left_Unit.x+left_Unit.width, but this space is between.
				if(connection.getStyle1()!=0){
					mx1 = u1_right_ + m - h0;
					my1 = u1_top___ - m - v0;
				}
				lx2 = u2_left__ - m- h0;	// right_Unit.x
				if(connection.getStyle2()!=0){
					mx2 = u2_left__ - fwidth2 - m- h0;
					my2 = u2_bottom + fheight + m - v0;
				}
			// Unit1 extends further right than Unit2
			}else if( r1.x + r1.width > r2.x + r2.width ){
				lx1 = lx2 = u2_right_ - h0;
				if(connection.getStyle2()!=0){
					mx2 = u2_right_ - fwidth2/2 - h0;
					my2 = u2_bottom + fheight + m - v0;
				}
				lx1 = lx2;
				if(connection.getStyle1()!=0){
					mx1 = mx2;
					my1 = u1_top___ - m - v0;
				}
			}else{
				lx1 = u1_right_ + m - h0;
				if(connection.getStyle1()!=0){
					mx1 = u1_right_ - fwidth1/2 - h0;
					my1 = u1_top___ - m - v0;
				}
				lx2 = lx1;
				if(connection.getStyle2()!=0){
					mx2 = mx1;
					my2 = u2_bottom + fheight + m - v0;
				}
			}
		}else if (r1.y + r1.height < r2.y){		// 1_unit.y + 1_unit.height < 2_unit.y
			ly1 = u1_bottom + m - v0;
			ly2 = u2_top___ - m - v0;
			// Unit1 is right unit of Unit2
			if(u1_left__ > u2_right_){			// ANNOTATION 右から左
				lx1 = u1_left__ - m - h0;
				if(connection.getStyle1()!=0){
					mx1 = u1_left__ - fwidth1 - m - h0;
					my1 = u1_bottom + fheight + m - v0;
				}
				lx2 = u2_right_ + m - h0;
				if(connection.getStyle2()!=0){
					mx2 = u2_right_ + m - h0;
					my2 = u2_top___ - m - v0;
				}
			}else if(r1.x + r1.width < r2.x) {		// ANNOTATION 左から右
				lx1 = u1_right_ + m - h0;
				if(connection.getStyle1()!=0){
					mx1 = u1_right_ + m  - h0;
					my1 = u1_bottom + fheight + m - v0;
				}
				lx2 = u2_left__ - m - h0;
				if(connection.getStyle2()!=0){
					mx2 = u2_left__ - fwidth2 - m - h0;
					my2 = u2_top___ - m - v0;
				}
			}else if( r1.x + r1.width > r2.x + r2.width ){
				if(debug)
					System.out.println("Unit1("+unit1.getGlycan().getUnitNo(unit1)+")"+" - Unit2("+unit2.getGlycan().getUnitNo(unit2)+") : center1 bottom");
				lx1 = unit1.DX(dispscale) - h0;
				if(connection.getStyle1()!=0){
					mx1 = unit1.DX(dispscale) - fwidth1/2 - h0;
					my1 = unit1.DY(dispscale) + d1.height / 2 + fheight + m - v0;
				}
				lx2 = unit2.DX(dispscale) - h0;
				if(connection.getStyle2()!=0){
					mx2 = u2_left__ - h0;
					my2 = u2_top___ - m - v0;
				}
			}else{
				if(debug)
					System.out.println("Unit1("+unit1.getGlycan().getUnitNo(unit1)+")"+" - Unit2("+unit2.getGlycan().getUnitNo(unit2)+") : center2 bottom");
				lx1 = u1_right_ - h0;
				if(connection.getStyle1()!=0){
					mx1 = u1_right_ - fwidth1/2 - h0;
					my1 = u1_bottom + fheight + m - v0;
				}
				lx2 = lx1;
				if(connection.getStyle2()!=0){
					mx2 = mx1;
					my2 = u2_top___ - m - v0;
				}
			}
			// 起点と終点の高さが揃っている場合
		} else {
			// When the boxes overlap vertically, the line ends sit at each unit's DY, on the
			// facing left or right edges.
			ly1 = unit1.DY(dispscale) - v0;
			ly2 = unit2.DY(dispscale) - v0;
			if(r1.x > r2.x + r2.width ){
				if(debug)
					System.out.println("Unit1("+unit1.getGlycan().getUnitNo(unit1)+")"+" - Unit2("+unit2.getGlycan().getUnitNo(unit2)+") : left middle");
				lx1 = u1_left__ - m - h0;
				if(connection.getStyle1()!=0){
					mx1 = u1_left__ - fwidth1 - m - h0;
					my1 = u1_bottom  - v0;
				}
				lx2 = u2_right_ + m - h0;
				if(connection.getStyle2()!=0){
					mx2 = u2_right_ + m - h0;
					my2 = u2_bottom  - v0;
				}
			}else if( r1.x + r1.width < r2.x){
				if(debug)
					System.out.println("Unit1("+unit1.getGlycan().getUnitNo(unit1)+")"+" - Unit2("+unit2.getGlycan().getUnitNo(unit2)+") : right middle");
				lx1 = u1_right_ + m - h0;
				if(connection.getStyle1()!=0){
					mx1 = u1_right_ + m  - h0;
					my1 = u1_bottom - v0;
				}
				lx2 = u2_left__ - m - h0;
				if(connection.getStyle2()!=0){
					mx2 = u2_left__ - fwidth2 - m - h0;
					my2 = u2_bottom - v0;
				}
			}
		}

		// The line is drawn only when the first end point moved off its start value. The stored
		// positions feed paintConnectionMark and the offset-based paintConnection variants used
		// while dragging.
		if(lx1>-h0-5 && ly1>-v0-5){
			g.setColor(col);
			connection.setPos1(new Dimension(lx1, ly1));
			connection.setPos2(new Dimension(lx2, ly2));
			g.drawLine(lx1, ly1, lx2, ly2);
		}else{
			connection.setPos1(null);
			connection.setPos2(null);
		}

		// A style label is drawn over a cleared background box only when both of its coordinates
		// are positive.
		if(mx1>0 && my1>0){
			//結合線の背景をクリアする
			g.setColor(backC);
			g.fillRect(mx1-1, my1-fheight, fwidth1+2, fheight +1);
			g.setColor(col2);
			g.drawString(wstr1, mx1, my1);
		}

		if(mx2>0 && my2>0){
			//結合線の背景をクリアする
			g.setColor(backC);
			g.fillRect(mx2-1, my2-fheight, fwidth2+2, fheight +1);
			g.setColor(col2);
			g.drawString(wstr2, mx2, my2);
		}
	}

	/** Paint connection.
	 * @param g Graphics
	 * @param connection connection
	 * @param col color
	 * @param offsetX offset x
	 * @param offsetY offset y
	 */
	public void paintConnection(Graphics g, Connection connection, Color col, int offsetX, int offsetY) {

		// Redraws from the end points stored by the last full paint, shifted by the drag offset;
		// nothing is drawn when no end points were stored.
		g.setColor(col);
		if(connection.getPos1()!=null)
			g.drawLine(connection.getPos1().width + offsetX, connection.getPos1().height + offsetY, connection.getPos2().width + offsetX, connection.getPos2().height + offsetY);
	}

	/** Paint connection.
	 * @param g Graphics
	 * @param connection connection
	 * @param col color
	 * @param offsetX offset x
	 * @param offsetY offset y
	 * @param unit1 unit
	 */
	public void paintConnection(Graphics g, Connection connection, Color col, int offsetX, int offsetY, Unit unit1) {
		Dimension d1 = null;
		Dimension d2 = null;
		Dimension d3 = null;
		Dimension d4 = null;

		connection.pairUnit(unit1);

		g.setColor(col);

		// Only the end at the moving unit is shifted, so a connection to an unselected unit is
		// drawn stretching from its fixed end.
		if(connection.getPos1()!=null)
			if(connection.getUnit1() == unit1)		//方向を揃える
				g.drawLine(connection.getPos1().width+offsetX, connection.getPos1().height+offsetY, connection.getPos2().width, connection.getPos2().height);
			else
				g.drawLine(connection.getPos1().width, connection.getPos1().height, connection.getPos2().width+offsetX, connection.getPos2().height+offsetY);
	}

	/**
	 * Each side is drawn as three segments through its points 1 to 4, taken from DX/DY(dispscale,
	 * side, k). A side is highlighted when the bracket is selected as a whole or on that side;
	 * otherwise it uses its own colour or bC. The label at point (0,0) uses col0 or blC and is
	 * highlighted under side 2's condition.
	 */
	public void paintBracket(Graphics g, Bracket bracket){

		g.setPaintMode();
		if(bracket.isSelect() && (bracket.isSelectAll() || bracket.getSelectSide()==1) )
			g.setColor(highC);
		else
			if(bracket.col1!=null)
				g.setColor(bracket.col1);
			else
				g.setColor(bC);
		g.drawLine(bracket.DX(dispscale,1,1)-h0, bracket.DY(dispscale,1,1)-v0, bracket.DX(dispscale,1,2)-h0, bracket.DY(dispscale,1,2)-v0);
		g.drawLine(bracket.DX(dispscale,1,2)-h0, bracket.DY(dispscale,1,2)-v0, bracket.DX(dispscale,1,3)-h0, bracket.DY(dispscale,1,3)-v0);
		g.drawLine(bracket.DX(dispscale,1,3)-h0, bracket.DY(dispscale,1,3)-v0, bracket.DX(dispscale,1,4)-h0, bracket.DY(dispscale,1,4)-v0);

		if(bracket.isSelect() && (bracket.isSelectAll() || bracket.getSelectSide()==2) )
			g.setColor(highC);
		else
			if(bracket.col2!=null)
				g.setColor(bracket.col2);
			else
				g.setColor(bC);
		g.drawLine(bracket.DX(dispscale,2,1)-h0, bracket.DY(dispscale,2,1)-v0, bracket.DX(dispscale,2,2)-h0, bracket.DY(dispscale,2,2)-v0);
		g.drawLine(bracket.DX(dispscale,2,2)-h0, bracket.DY(dispscale,2,2)-v0, bracket.DX(dispscale,2,3)-h0, bracket.DY(dispscale,2,3)-v0);
		g.drawLine(bracket.DX(dispscale,2,3)-h0, bracket.DY(dispscale,2,3)-v0, bracket.DX(dispscale,2,4)-h0, bracket.DY(dispscale,2,4)-v0);

		if(bracket.isSelect() && (bracket.isSelectAll() || bracket.getSelectSide()==2) )
			g.setColor(highC);
		else
			if(bracket.col0!=null)
				g.setColor(bracket.col0);
			else
				g.setColor(blC);
		g.setFont(bFont);
		g.drawString(bracket.getLabel(), bracket.DX(dispscale,0,0)-h0, bracket.DY(dispscale,0,0)-v0);

	}

	/**
	 * Drag preview: only the selected sides are drawn, in highC at the offset, and the caller's
	 * XOR mode lets the next redraw erase them.
	 */
	public void paintBracket(Graphics g, Bracket bracket, int offsetX, int offsetY){

		g.setColor(backC);
		if(bracket.isSelectAll() || bracket.getSelectSide()==1){
				g.setColor(highC);
			g.drawLine(bracket.DX(dispscale,1,1)+offsetX-h0, bracket.DY(dispscale,1,1)+offsetY-v0, bracket.DX(dispscale,1,2)+offsetX-h0, bracket.DY(dispscale,1,2)+offsetY-v0);
			g.drawLine(bracket.DX(dispscale,1,2)+offsetX-h0, bracket.DY(dispscale,1,2)+offsetY-v0, bracket.DX(dispscale,1,3)+offsetX-h0, bracket.DY(dispscale,1,3)+offsetY-v0);
			g.drawLine(bracket.DX(dispscale,1,3)+offsetX-h0, bracket.DY(dispscale,1,3)+offsetY-v0, bracket.DX(dispscale,1,4)+offsetX-h0, bracket.DY(dispscale,1,4)+offsetY-v0);
		}

		g.setColor(backC);
		if(bracket.isSelectAll() || bracket.getSelectSide()==2){
				g.setColor(highC);
			g.drawLine(bracket.DX(dispscale,2,1)+offsetX-h0, bracket.DY(dispscale,2,1)+offsetY-v0, bracket.DX(dispscale,2,2)+offsetX-h0, bracket.DY(dispscale,2,2)+offsetY-v0);
			g.drawLine(bracket.DX(dispscale,2,2)+offsetX-h0, bracket.DY(dispscale,2,2)+offsetY-v0, bracket.DX(dispscale,2,3)+offsetX-h0, bracket.DY(dispscale,2,3)+offsetY-v0);
			g.drawLine(bracket.DX(dispscale,2,3)+offsetX-h0, bracket.DY(dispscale,2,3)+offsetY-v0, bracket.DX(dispscale,2,4)+offsetX-h0, bracket.DY(dispscale,2,4)+offsetY-v0);
		}
	}

	/** Draw mark near unit.
	 * @param unit target unit
	 */
	private void paintUnitMark(Unit unit){
		// null is ignored here.
		if(unit==null) return;

		Graphics g = this.getGraphics();
		paintUnitMark(g,unit);
	}

	/** Draw mark near unit.
	 * @param unit target unit
	 */
	private void paintUnitMark(Graphics g, Unit unit){

		// The box is measured with g's current font before lFont is set, widened by 3 and placed 2
		// pixels further left. Because of XOR mode, a second call erases it.
		FontMetrics fm = g.getFontMetrics();
		int fHeight = fm.getHeight()- 2;
		String str = "";
		if(unit.getLabel().length()==0){
			str = "*";
		}else{
			str = unit.getLabel();
		}
		Dimension d = new Dimension( fm.stringWidth(str) , fHeight);
		g.setFont(lFont);
		g.setColor(foreC);
		g.setXORMode(backC);
		g.drawRect( unit.DX(dispscale)-d.width/2-2-h0, unit.DY(dispscale)-v0-d.height/2, d.width+3, d.height);
	}

	/** Draw mark on connection.
	 * @param connection connection
	 */
	private void paintConnectionMark(Connection connection){
		Graphics g = this.getGraphics();
		g.setColor(foreC);
		g.setXORMode(backC); //色の反転
		// Without stored end points, meaning the connection was not drawn, no mark appears.
		// Otherwise a 6-pixel circle is drawn at the midpoint of the stored, already-scrolled end
		// points.
		if(connection.getPos1()!=null)
			g.drawOval( (connection.getPos1().width+connection.getPos2().width)/2 -3,
						(connection.getPos1().height+connection.getPos2().height)/2 -3, 6,6);
	}

	/** Draw mark near bracket.
	 * @param bracket bracket
	 */
	private void paintBracketMark(Bracket bracket){
		Graphics g = this.getGraphics();
		g.setColor(foreC);
		g.setXORMode(backC); //色の反転
		// Circles mark the outer ends, points 1 and 4, of both sides.
		g.drawOval( bracket.DX(dispscale,1,1)-h0-3,
					bracket.DY(dispscale,1,1)-v0-3, 6,6);
		g.drawOval( bracket.DX(dispscale,1,4)-h0-3,
					bracket.DY(dispscale,1,4)-v0-3, 6,6);
		g.drawOval( bracket.DX(dispscale,2,1)-h0-3,
					bracket.DY(dispscale,2,1)-v0-3, 6,6);
		g.drawOval( bracket.DX(dispscale,2,4)-h0-3,
					bracket.DY(dispscale,2,4)-v0-3, 6,6);
	}

	/**
	 * The scrollbars' visible amounts come from getSize before super.reshape applies the new
	 * bounds; update sets all scrollbar values again on the next repaint.
	 */
	public void reshape(int arg0, int arg1, int arg2, int arg3) {
		Dimension dc = getSize();
		parentG.hscroll.setVisibleAmount(dc.width);
		parentG.vscroll.setVisibleAmount(dc.height);
		super.reshape(arg0, arg1, arg2, arg3);
	}

	/** Reset popup menu of monosaccharides. */
	public void resetGlycanTemplate(){
		Vector v;

		// Rebuilds the glycan popup from the current templates with the same layout rule as
		// initComponent. The two submenus are replaced by new Menu objects and the item arrays by
		// new arrays, so the identity checks in action match the rebuilt menu.
		glycan_choice1.removeAll();
		glycan_choice2.removeAll();
		glycan_choice.removeAll();
		glycan_choice.setFont(lFont);
		v = parentG.getGlycanTemplate();
		glycan_words = new MenuItem[v.size()-2];

		glycan_words[0] = new MenuItem((String)v.elementAt(0));
		glycan_choice.add(glycan_words[0]);

		glycan_choice1 = new Menu((String)v.elementAt(v.size()-2));
		glycan_choice1.setFont(lFont1);
		glycan_choice2 = new Menu((String)v.elementAt(v.size()-1));
		glycan_choice2.setFont(lFont2);

				for (int i = 1; i < v.size()-2; i++) {
					glycan_words[i] = new MenuItem((String)v.elementAt(i));
					glycan_words[i].setFont(lFont);
					glycan_choice.add(glycan_words[i]);
				}
				glycan_words[v.size()-3].setFont(new Font(lFont.getName(), Font.ITALIC, lFont.getSize()));
				glycan_choice.add(glycan_choice1);
				glycan_choice.add(glycan_choice2);

			v = parentG.getGlycanTemplate1();
			glycan_words1 = new MenuItem[v.size()];

			for (int i = 0; i < v.size(); i++) {
				glycan_words1[i] = new MenuItem((String)v.elementAt(i));
				glycan_words1[i].setFont(lFont1);
				glycan_choice1.add(glycan_words1[i]);
			}

			v = parentG.getGlycanTemplate2();
			glycan_words2 = new MenuItem[v.size()];

			for (int i = 0; i < v.size(); i++) {
				glycan_words2[i] = new MenuItem((String)v.elementAt(i));
				glycan_words2[i].setFont(lFont2);
				glycan_choice2.add(glycan_words2[i]);
			}
	}

	/** Reset popup menu of connection. */
	public void resetEdgeTemplate(){
		Vector v;

		// Edge counterpart of resetGlycanTemplate, using the edge templates and the SUP fonts.
		edge_choice1.removeAll();
		edge_choice2.removeAll();
		edge_choice.removeAll();
		edge_choice.setFont(lFontSUP);
		v = parentG.getEdgeTemplate();
		edge_words = new MenuItem[v.size()-2];

		edge_words[0] = new MenuItem((String)v.elementAt(0));
		edge_choice.add(edge_words[0]);

		edge_choice1 = new Menu((String)v.elementAt(v.size()-2));
		edge_choice1.setFont(lFont1SUP);
		edge_choice2 = new Menu((String)v.elementAt(v.size()-1));
		edge_choice2.setFont(lFont2SUP);

				for (int i = 1; i < v.size()-2; i++) {
					edge_words[i] = new MenuItem((String)v.elementAt(i));
					edge_words[i].setFont(lFontSUP);
					edge_choice.add(edge_words[i]);
				}
				edge_words[v.size()-3].setFont(new Font(lFontSUP.getName(), Font.ITALIC, lFontSUP.getSize()));
				edge_choice.add(edge_choice1);
				edge_choice.add(edge_choice2);

			v = parentG.getEdgeTemplate1();
			edge_words1 = new MenuItem[v.size()];

			for (int i = 0; i < v.size(); i++) {
				edge_words1[i] = new MenuItem((String)v.elementAt(i));
				edge_words1[i].setFont(lFont1SUP);
				edge_choice1.add(edge_words1[i]);
			}

			v = parentG.getEdgeTemplate2();
			edge_words2 = new MenuItem[v.size()];

			for (int i = 0; i < v.size(); i++) {
				edge_words2[i] = new MenuItem((String)v.elementAt(i));
				edge_words2[i].setFont(lFont2SUP);
				edge_choice2.add(edge_words2[i]);
			}
	}

	public synchronized void unselect(){
		// Each selected ChemObject is unselected through editmode before the Reaction-wide
		// unselect; editmode's list and area are then cleared.
		for(int i=0; i<editmode.selected.size();i++)
			if(editmode.selected.elementAt(i) instanceof ChemObject)
				((ChemObject)editmode.selected.elementAt(i)).unselect(editmode);
		((Reaction)conteiner).unselect();
		editmode.clear();
		editmode.resetArea();
	}

	/** Get dispscale. */
	public int getDispscale(){
		return dispscale;
	}

	public synchronized void mouseClickedEvent(java.awt.event.MouseEvent arg0) {
		// Called with null when clickTimer fires; the pending single click is then replayed
		// through mouseClick with the stored press event.
		if(arg0==null){	//REV AWT2 マルチプラットホームでダブルクリックを可能にする
            clickTimer.stop();
			stopTimer();
			if(pressEvent!=null){
				mouseClick(pressEvent, pressEvent.getX(), pressEvent.getY());
			}
		}else if(arg0.getClickCount()!=1 && arg0.getClickCount()<=2){
		    if(clickTimer.isRunning()){
		        clickTimer.stop();
				stopTimer();
				mouseDoubleClickedEvent(arg0);
		    }
		}else{
		    // A first click only starts the 300 ms timer; if no second click stops it,
		    // actionPerformed calls back here with null.
		    clickTimer.start();
		}
	}

	/** Double cliked event.
	 * @param arg0 mouse event
	 */
	private void mouseDoubleClickedEvent(java.awt.event.MouseEvent arg0) {
		boolean shift_flag = arg0.isShiftDown();
		// A double-click on a bracket selects it whole unless Shift is held. In operation 3, a
		// unit or connection becomes the only selection, and its preference dialog opens at the
		// frame location plus the press position.
		if(editmode.chemobject instanceof Bracket && !shift_flag)
			((Bracket)editmode.chemobject).selectAll(editmode);
		else if(editmode.unit != null && editmode.operation == 3){
			editmode.clear();
			editmode.unit.select(editmode);
			Point p = parentG.kegF.getLocation();
			Point p2 = new Point((int)(p.x+pressEvent.getX()), (int)(p.y+pressEvent.getY()));
			showUnitPreferenceDialog(editmode.unit, p2);
		}else if(editmode.connection != null && editmode.operation == 3){
			editmode.clear();
			editmode.connection.select(editmode);
			Point p = parentG.kegF.getLocation();
			Point p2 = new Point((int)(p.x+pressEvent.getX()), (int)(p.y+pressEvent.getY()));
			showConnectionPreferenceDialog(editmode.connection, p2);
		}
		editmode.resetArea();
		repaint();

		if(parentG!=null)
			parentG.checkButton();

		editmode.status = 0;
	}

	/** Mouse click action.
	 * @param evt mouse event
	 * @param dx mouse x
	 * @param dy mouse y
	 * @return flag
	 */
	private boolean mouseClick(MouseEvent evt, int dx, int dy){
		// Runs the release handling for a plain click after the double-click wait; status 0 means
		// the press needed no release step.
		if(editmode.status==0) return false;
		if(editmode.near_object!=null){
			if(editmode.near_object instanceof Unit)
				paintUnitMark((Unit)editmode.near_object);
			else if(editmode.near_object instanceof Connection)
				paintConnectionMark((Connection)editmode.near_object);
			editmode.near_object = null;
		}

		switch(editmode.operation){
		case 1:
			mouseUpDraw(dx, dy);
			break;
		case 2:
			// In operation 2 a plain click erases the object under it directly, while a drag in
			// the same mode selects and then offers deletion in mouseUp.
			mouseUpErase(dx, dy);
			break;
		case 3:
			// Status 2 forces the selection path for a click in operation 3.
			editmode.status = 2;
			mouseUpSelect(dx, dy, evt);
			break;
		case 8:
			mouseUpBracket(dx, dy);
			break;
		case 9:
			mouseUpChain(dx, dy);
			break;
		default:
			break;
		}
		if(editmode.status!=6 && editmode.status!=7)
			editmode.status = 0;

		setVisible(true);
		editmode.resetArea();
		repaint();
		parentG.checkMI();
		return false;

	}

	/** Mouse cliked event. Called the method mouseClickedEvent.
	 * @param arg0 mouse event
	 */
	public void mouseClicked(java.awt.event.MouseEvent arg0) {
		//マルチプラットホームでダブルクリックを処理するためmouseClickedEventで処理
		if(arg0.getClickCount()!=0)
			mouseClickedEvent(arg0);
	}

	/**
	 * clickTimer waits 300 ms for a second click. timer is started by each press and stopped by
	 * moves, drags, keys and most mouseDown branches; when it fires, actionPerformed calls
	 * mousePressedForLongTime.
	 */
	private Timer clickTimer = new Timer(300, this);
	private Timer timer = new Timer(600, this);
	/**
	 * The last press, replayed by mouseClick and used to position the preference dialogs.
	 */
	private MouseEvent pressEvent;
	/**
	 * Set by mouseDragged and cleared on each press; mouseReleased uses it to tell a drag from a
	 * click.
	 */
	private boolean draggedFlag;

	private void stopTimer() {
		timer.stop();
	}
	public void actionPerformed(ActionEvent arg0) {
		Object o = arg0.getSource();
		if(o!=null){
			// Both timers have this canvas as listener, so the event source tells which one fired;
			// either way both are stopped afterwards.
			if(o.equals(timer)){
				mousePressedForLongTime(null);
				clickTimer.stop();
				stopTimer();
			}else if(o.equals(clickTimer)){
				mouseClickedEvent(null);
				clickTimer.stop();
				stopTimer();
			}
		}
	}

	private void mousePressedForLongTime(Object object) {
	}

	/**
	 * Restarts the long-press timer from zero and keeps the event for mouseClick and the dialogs.
	 */
	private void startTimer(MouseEvent arg0) {
		pressEvent = arg0;
		if(timer.isRunning())
			timer.stop();
		timer.start();
	}

	// MultipleのOSでダブルクリックのイベントハンドリング
	public void mousePressed(MouseEvent arg0) {
		// The first press after windowActivated only activates the window and is dropped.
		if(activeFlag) {
			activeFlag = false;
			return;
		}
		activeFlag = false;
		draggedFlag = false;
		startTimer(arg0);
		mouseDown(arg0, arg0.getX(), arg0.getY());
	}

	public void mouseReleased(MouseEvent arg0) {
		// mouseUp runs directly when the release reports zero clicks, or after a drag with one
		// click when mrj.version is unset. Otherwise the release is handled later by mouseClick
		// through clickTimer.
		if(arg0.getClickCount()==0 || (draggedFlag && !MAC_OS_X && arg0.getClickCount()==1)){
			stopTimer();
			mouseUp(arg0, arg0.getX(), arg0.getY());
		}
	}

	public void mouseEntered(MouseEvent arg0) {
		// Entering or leaving the canvas clears activeFlag, so only a press straight after
		// activation is dropped.
		activeFlag = false;
		stopTimer();
	}

	public void mouseExited(MouseEvent arg0) {
		activeFlag = false;
		stopTimer();
        clickTimer.stop();
	}

	public void mouseDragged(MouseEvent arg0) {
		// A drag cancels both pending timers.
		draggedFlag = true;
		stopTimer();
        clickTimer.stop();
		mouseDrag(arg0, arg0.getX(), arg0.getY());
	}

	public void mouseMoved(MouseEvent arg0) {
		stopTimer();
		mouseMove(arg0, arg0.getX(), arg0.getY());
	}

	public void keyTyped(KeyEvent arg0) {
		stopTimer();
	}

	public void keyPressed(KeyEvent arg0) {
		stopTimer();
	}

	public void keyReleased(KeyEvent arg0) {
		stopTimer();//次の判定処理はparentGで行う
		// Key handling is left to the GlycanPanel.
		parentG.doKeyEvent(arg0, arg0.getKeyCode());
	}

	public void windowOpened(WindowEvent arg0) {
	}

	public void windowClosing(WindowEvent arg0) {
	}

	public void windowClosed(WindowEvent arg0) {
	}

	public void windowIconified(WindowEvent arg0) {
	}

	public void windowDeiconified(WindowEvent arg0) {
	}

	private boolean activeFlag = false;
	UnitPreferenceDialog unitDialog;
	ConnectionPreferenceDialog connectionDialog;

	public void windowActivated(WindowEvent arg0) {
			// Checked and cleared by mousePressed.
			activeFlag = true;
	}

	public void windowDeactivated(WindowEvent arg0) {
	}

	/**
	 * Paints just the model onto g, without background, grid or scrollbar updates.
	 */
	public void painting(Graphics g) {
		if(conteiner instanceof Reaction){
			paintReaction(g, (Reaction)conteiner);
		}
	}

	/**
	 * Sets every glycan's coordinate and every bracket's origin to the centre of a w by h area,
	 * moved down by the MARGIN_FRAME preference: w 400, h 300 and margin 20 give (200, 170). The
	 * preference must hold a number, since new Double throws on null or non-numeric text; a null g
	 * returns at once.
	 */
	public void adjustCoordinate(Graphics g,Reaction target, boolean origin, int w, int h) {
		if(g == null)return;
		Double d = new Double(DEBT.pref.get("MARGIN_FRAME")); // Frame margin space
		double margin = d.doubleValue();
		Point centerP;

		centerP = new Point(0, 0+(int)margin);
		centerP.x += w/2;
		centerP.y += h/2;

		// adjust unit coordinate
		for(int i=0; i<target.objectNum(); i++){
			if(target.getObject(i) instanceof Glycan){
				Glycan glycan = (Glycan)target.getObject(i);
				glycan.setCoordinate(new Dimension(centerP.x,centerP.y));
			}
		}

		for(int i=0; i<target.bracketNum(); i++){
			Bracket b = target.getBracket(i);
			b.set0point(new Dimension(centerP.x,centerP.y));
		}

	}
	/**
	 * Returns the union of the glycans' glycanRange boxes (min x, min y, max x, max y, measured
	 * with lFont) and the brackets' extents as x, y, width and height; an empty reaction gives an
	 * all-zero rectangle. A bracket's extent covers its label box, from point (0,0) rightward by
	 * the label width plus 3 and upward by its height, and its eight side points.
	 */
	public Rectangle getBoundSize(Graphics g,Reaction r) {
		g.setFont(lFont);
		FontMetrics fm = g.getFontMetrics();
		int scale = getDispscale();
		Rectangle bound = new Rectangle();
		Object obj;
		Bracket bracket;
		int[] d;
		int i,j,k;

		if(r.objectNum()==0 && r.bracketNum()==0)
			return bound;

		int lminx = Integer.MAX_VALUE,lmaxx = Integer.MIN_VALUE;
		int lminy = Integer.MAX_VALUE,lmaxy = Integer.MIN_VALUE;
		int minx = Integer.MAX_VALUE,maxx = Integer.MIN_VALUE;
		int miny = Integer.MAX_VALUE,maxy = Integer.MIN_VALUE;
		for(i=0; i<r.objectNum(); i++){
				obj = r.getObject(i);
				if(obj instanceof Glycan){
					d = ((Glycan)obj).glycanRange(fm,scale);
					minx = d[0];
					miny = d[1];
					maxx = d[2];
					maxy = d[3];
				}else if(obj instanceof Bracket){
					bracket = (Bracket)obj;

					minx = bracket.DX(scale,0,0);
					maxx = bracket.DX(scale,0,0)+bracket.size().width+3;
					miny = bracket.DY(scale,0,0)-bracket.size().height;
					maxy = bracket.DY(scale,0,0);

					for(j=1; j<=2; j++)
						for(k=1; k<=4; k++){
							if(bracket.DX(scale,j,k)< minx)
								minx = bracket.DX(scale,j,k);
							if(bracket.DX(scale,j,k)> maxx)
								maxx = bracket.DX(scale,j,k);
							if(bracket.DY(scale,j,k)< miny)
								miny = bracket.DY(scale,j,k);
							if(bracket.DY(scale,j,k)> maxy)
								maxy = bracket.DY(scale,j,k);
						}
					break;
				}
			lminx = Math.min(minx, lminx);
			lminy = Math.min(miny, lminy);
			lmaxx = Math.max(maxx, lmaxx);
			lmaxy = Math.max(maxy, lmaxy);
		}

		for(int n=0; n<r.bracketNum(); n++){

			bracket = r.getBracket(n);

			minx = bracket.DX(scale,0,0);
			maxx = bracket.DX(scale,0,0)+bracket.size().width+3;
			miny = bracket.DY(scale,0,0)-bracket.size().height;
			maxy = bracket.DY(scale,0,0);

			for(j=1; j<=2; j++)
				for(k=1; k<=4; k++){
					if(bracket.DX(scale,j,k)< minx)
						minx = bracket.DX(scale,j,k);
					if(bracket.DX(scale,j,k)> maxx)
						maxx = bracket.DX(scale,j,k);
					if(bracket.DY(scale,j,k)< miny)
						miny = bracket.DY(scale,j,k);
					if(bracket.DY(scale,j,k)> maxy)
						maxy = bracket.DY(scale,j,k);
				}
			lminx = Math.min(minx, lminx);
			lminy = Math.min(miny, lminy);
			lmaxx = Math.max(maxx, lmaxx);
			lmaxy = Math.max(maxy, lmaxy);
		}

		bound.x = lminx;
		bound.y = lminy;
		bound.width = lmaxx - bound.x;
		bound.height = lmaxy - bound.y;
		return bound;
	}

	/** Open monosaccharide preference dialog. */
	public void showUnitPreferenceDialog(Unit unit, Point point){
		// The dialog is created once with this canvas and reused on later double-clicks.
		if(unitDialog == null)
			unitDialog = new UnitPreferenceDialog(this);
		unitDialog.show(point);
	}

	/** Open connection preference dialog. */
	public void showConnectionPreferenceDialog(Connection connection, Point point){
		// Created once and reused, like the unit dialog.
		if(connectionDialog == null)
			connectionDialog = new ConnectionPreferenceDialog(this);
		connectionDialog.show(point);
	}

	/** Dispose timers. */
	public void dipose(){
		// Afterwards the timers are null, so any later press, move, key or timer call would throw;
		// call this only when the canvas is finished with.
		timer.stop();
		clickTimer.stop();
        timer = null;
        clickTimer = null;
        System.gc();
	}
}
