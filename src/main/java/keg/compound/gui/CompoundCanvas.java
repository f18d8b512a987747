package keg.compound.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.Timer;

import keg.common.math.VecMath2D;
import keg.common.math.Vector2D;
import keg.compound.Atom;
import keg.compound.Bond;
import keg.compound.Bracket;
import keg.compound.ChemObject;
import keg.compound.DEBT;
import keg.compound.EditMode;
import keg.compound.Molecule;
import keg.compound.Reaction;
import keg.compound.ReactionArrow;
import keg.compound.Text;

/**
 *  Canvas class. This class draws the compounds of a Reaction and edits them with the mouse.
 *  A Molecule's origin is (0,0) while it is edited here, so a virtual screen point is the internal
 *  coordinate times dispscale, with y growing downward; screen = virtual - (h0, v0).
 */
public class CompoundCanvas extends Panel implements ActionListener, MouseListener, MouseMotionListener, KeyListener {

	/** This constant indicates OS is Mac or not. */
	private static boolean MAC_OS_X = (System.getProperty("mrj.version") != null);

	/** Compound panel (null for the off-screen canvases). */
	CompoundPanel parentK = null;
	/** Data to draw and edit. */
	Reaction conteiner = null;
	/** Edit mode. */
	public EditMode editmode;

	/** Colors: atom label, bond, bracket, bracket label, highlight, background. */
	public Color labelC = Color.black;
	public Color foreC = Color.black;
	public Color bC = Color.black;
	public Color blC = Color.black;
	public Color highC = Color.red;
	public Color backC = Color.white;

	/** Atom label font, its superscript (2/3 of its size) and the bracket font. */
	public Font lFont = new Font("Helvetica", Font.PLAIN, 12);
	public Font lFontSUP = new Font("Helvetica", Font.PLAIN, 8);
	public Font bFont = new Font("Helvetica", Font.PLAIN, 12);

	/** Bond length of the ring and chain tools (pixels). */
	public int fixed_length = 30;
	/** Half width of the wedge at its wide end (pixels). */
	public int bold_width = 2;
	/** Margin around labels (pixels); stereo bonds stop this far from a labelled atom. */
	public int margin_width = 5;
	/** Pick distance (pixels). */
	public int tolerance = 5;
	/** Spacing of the hash lines of a down bond, and the pull-back at labelled atoms. */
	public int hash_spacing = 3;
	public int font_margin = 5;
	/** Double bond spacing as a fraction. */
	public double bond_spacing = 0.2;

	/** The text picked in select mode (Delete removes it). */
	public Text selectedText = null;
	/** Texts live on the canvas, at virtual screen coordinates. */
	Vector texts = new Vector();

	double dispscale = 1.0;
	int h0 = 0, v0 = 0;

	/** Atom label popup, its two submenus and the "other" field; the bracket label field. */
	PopupMenu atom_choice;
	Menu atom_choice1, atom_choice2;
	TextField atom_text, bracket_text;
	int menuX, menuY;
	/** Last label chosen; shift-click in label mode puts it on an atom. */
	String lastLabel = null;
	/** Bracket whose label bracket_text edits. */
	Bracket editBracket = null;

	AtomPreferenceDialog atomDialog;
	BondPreferenceDialog bondDialog;
	TextPreferenceDialog textDialog;

	/** When set, painting adds the box of every string it draws (getBoundSize). */
	Rectangle measure = null;
	/** Rotation frame. */
	Rectangle rfr = new Rectangle(-1, -1, 0, 0);
	/** Press point and last drag point (screen). */
	int x0, y0, x1, y1;

	/** Off-screen canvas: prefs and its own EditMode, no listeners. */
	public CompoundCanvas(){
		setLayout(null);
		editmode = new EditMode();
		initParam();
	}

	/** Canvas of the compound panel; e is the panel's EditMode. */
	public CompoundCanvas(CompoundPanel p, EditMode e){
		editmode = e;
		parentK = p;
		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		setLayout(null);
		initParam();
		initComponent();
	}

	/** Each setting keeps its default when its key is missing or bad. */
	private void initParam(){
		labelC = color("LABEL_COLOR", labelC);
		foreC = color("FORE_COLOR", foreC);
		backC = color("BACK_COLOR", backC);
		bC = color("BRACKET_COLOR", bC);
		blC = bC;
		highC = color("HIGHLIGHT", highC);
		fixed_length = num("FIXED_LENGTH", fixed_length);
		bold_width = num("BOLD_WIDTH", bold_width);
		margin_width = num("MARGIN_WIDTH", margin_width);
		font_margin = margin_width;
		tolerance = num("TOLERANCE", tolerance);
		bond_spacing = num("BOND_SPACING", (int)(bond_spacing * 100)) / 100.0;
		Font f = font("LABEL", lFont);
		if (f != lFont) {
			lFont = f;
			lFontSUP = new Font(f.getName(), f.getStyle(), f.getSize() * 2 / 3);
		}
		bFont = font("BRACKET", bFont);
	}

	private int num(String key, int def){
		try {
			return Integer.parseInt(DEBT.pref.get(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** key_R, key_G, key_B (LABEL_COLOR_R ...; HIGHLIGHT_R ...). */
	private Color color(String key, Color def){
		int r = num(key + "_R", -1), g = num(key + "_G", -1), b = num(key + "_B", -1);
		if (r < 0 || g < 0 || b < 0) return def;
		return new Color(r % 256, g % 256, b % 256);
	}

	/** key_FONT (index into the preference dialog's list), key_SIZE, key_STYLE. */
	private Font font(String key, Font def){
		int n = num(key + "_FONT", -1), size = num(key + "_SIZE", -1), style = num(key + "_STYLE", -1);
		if (n < 0 || n >= keg.glycan.DEBT.FONT_NAMES.length || size < 1 || style < 0) return def;
		return new Font(keg.glycan.DEBT.FONT_NAMES[n], style, size);
	}

	/** The hidden label and bracket fields and the atom popup. */
	private void initComponent(){
		atom_text = new TextField(8);
		bracket_text = new TextField(8);
		TextField[] t = {atom_text, bracket_text};
		for (int i = 0; i < t.length; i++) {
			t[i].setBackground(Color.white);
			t[i].setForeground(Color.black);
			t[i].addActionListener(this);
			add(t[i]);
			t[i].setVisible(false);
			t[i].setSize(0, 0);
		}
		atom_choice = new PopupMenu();
		add(atom_choice);
		resetAtomTemplate();
	}

	/**
	 * Rebuilds the atom popup from the panel's templates: the first list as items (it starts with
	 * " " and ends with "other", "ATOM1", "ATOM2"; the last two name the submenus of lists 1 and 2).
	 */
	public void resetAtomTemplate(){
		Vector v = parentK.getAtomTemplate();
		atom_choice.removeAll();
		atom_choice.setFont(lFont);
		for (int i = 0; i < v.size() - 2; i++) atom_choice.add(item((String)v.elementAt(i)));
		atom_choice1 = new Menu((String)v.elementAt(v.size() - 2));
		atom_choice2 = new Menu((String)v.elementAt(v.size() - 1));
		Vector v1 = parentK.getAtomTemplate1(), v2 = parentK.getAtomTemplate2();
		for (int i = 0; i < v1.size(); i++) atom_choice1.add(item((String)v1.elementAt(i)));
		for (int i = 0; i < v2.size(); i++) atom_choice2.add(item((String)v2.elementAt(i)));
		atom_choice.add(atom_choice1);
		atom_choice.add(atom_choice2);
	}

	private MenuItem item(String label){
		MenuItem m = new MenuItem(label);
		m.addActionListener(this);
		return m;
	}

	/** Display scale (pixels per internal unit); editmode gets it too. */
	public void setDispScale(double scale){
		dispscale = scale;
		editmode.setScale(scale);
		recalc();
	}

	public double getDispscale(){
		return dispscale;
	}

	public void setHoffset(int h){
		h0 = h;
	}

	public void setVoffset(int v){
		v0 = v;
	}

	public void setVirtualScreen(int w, int h){
		// update() works out the scroll range itself.
	}

	/** The centre of the visible area, in virtual screen coordinates. */
	public Point getPointOfCanvasCenter(){
		return new Point(getSize().width / 2 + h0, getSize().height / 2 + v0);
	}

	public void setConteiner(Reaction r){
		conteiner = r;
		editmode.clear();
		recalc();
		repaint();
	}

	/** Drops the cached screen points, so they follow the scale and the model again. */
	void recalc(){
		if (conteiner == null) return;
		for (int i = 0; i < conteiner.objectNum(); i++) {
			if (!(conteiner.getObject(i) instanceof Molecule)) continue;
			Molecule m = (Molecule)conteiner.getObject(i);
			for (int j = 1; j <= m.getAtomNum(); j++) m.getAtom(j).setRecalc(true);
			for (int j = 1; j <= m.getBondNum(); j++) m.getBond(j).setRecalc(true);
		}
		for (int i = 0; i < conteiner.bracketNum(); i++) conteiner.getBracket(i).setRecalc(true);
	}

	public synchronized void unselect(){
		for (int i = 0; i < editmode.selected.size(); i++) {
			Object o = editmode.selected.elementAt(i);
			if (o instanceof ChemObject) ((ChemObject)o).unselect();
			else if (o instanceof Bond) ((Bond)o).unselect();
		}
		if (conteiner != null) conteiner.unselect();
		editmode.clear();
		editmode.resetArea();
		selectedText = null;
	}

	/** Atom labels follow editmode.hydrogen_draw. */
	public void refreshAtomsDrawLabel(){
		if (conteiner == null) return;
		for (int i = 0; i < conteiner.objectNum(); i++) {
			if (!(conteiner.getObject(i) instanceof Molecule)) continue;
			Molecule m = (Molecule)conteiner.getObject(i);
			for (int j = 1; j <= m.getAtomNum(); j++) m.getAtom(j).setDrawLabel(editmode.hydrogen_draw);
		}
	}

	/** Rotation frame: the selection box widened by tolerance. */
	public void initRfr(){
		Rectangle a = editmode.select_area;
		rfr = new Rectangle(a.x - tolerance, a.y - tolerance, a.width + tolerance * 2, a.height + tolerance * 2);
	}

	/** Ends any label or bracket text input. */
	public void cancelAtomLabel(){
		editmode.status = 0;
		if (atom_text == null) return;
		atom_text.setVisible(false);
		atom_text.setSize(0, 0);
		bracket_text.setVisible(false);
		bracket_text.setSize(0, 0);
	}

	public void addText(Text t){
		if (t.getText() == null) return;
		texts.addElement(t);
		editmode.flag_edit = true;
		repaint();
	}

	public void removeText(Text t){
		texts.removeElement(t);
		if (selectedText == t) selectedText = null;
	}

	/** The atom's label font: lFont, or its own size (Atom.getFontsize) in lFont's face. */
	public Font getlFont(Atom atom){
		if (atom.getFontsize() == -1) return lFont;
		return new Font(lFont.getName(), lFont.getStyle(), atom.getFontsize());
	}

	public Font getlFontSup(Atom atom){
		if (atom.getFontsize() == -1) return lFontSUP;
		return new Font(lFont.getName(), lFont.getStyle(), atom.getFontsize() * 2 / 3);
	}

	/**
	 * The dialog edits the selected atoms, or editmode.atom when none is selected. It is modal;
	 * hydrogens are recomputed after it.
	 */
	public void showAtomPreferenceDialog(Atom atom, Point p){
		editmode.atom = atom;
		editmode.setUNDO(conteiner);
		if (atomDialog == null) atomDialog = new AtomPreferenceDialog(this);
		atomDialog.show(p);
		changed();
	}

	public void showBondPreferenceDialog(Bond bond, Point p){
		editmode.bond = bond;
		editmode.setUNDO(conteiner);
		if (bondDialog == null) bondDialog = new BondPreferenceDialog(this);
		bondDialog.show(p);
		changed();
	}

	/**
	 * Puts a label such as "13C", "O2-" or "Na+" (Atom.setFullLabel) on atom; a null atom becomes a
	 * new one-atom molecule at the last press point.
	 */
	public void setAtomLabel(Atom atom, String str){
		if (atom == null) {
			atom = newAtom(x0 + h0, y0 + v0);
		}
		atom.setFullLabel(str);
		atom.setDrawLabel(editmode.hydrogen_draw);
		editmode.flag_edit = true;
	}

	/** A new atom in a new molecule at a virtual screen point. */
	Atom newAtom(int x, int y){
		Molecule mol = new Molecule();
		Atom a = new Atom(mol, x / dispscale, y / dispscale, 0);
		mol.addAtom(a);
		conteiner.addObject(mol, 0);
		return a;
	}

	/** After an edit: split molecules apart, hydrogens, double bond sides, buttons. */
	void changed(){
		conteiner.refine();
		conteiner.calcImplicitHydrogen();
		conteiner.decisideHydrogenDraw();
		conteiner.setDBond();
		editmode.flag_edit = true;
		editmode.resetArea();
		if (parentK != null) parentK.checkButton();
		repaint();
	}

	/** The click timer, the label popup's items and the Enter key in the text fields. */
	public void actionPerformed(ActionEvent e){
		Object o = e.getSource();
		if (o == clickTimer) {
			clickTimer.stop();
			if (pressEvent != null) mouseUp(pressEvent, pressEvent.getX(), pressEvent.getY());
		} else if (o == atom_text || o == bracket_text) {
			String s = ((TextField)o).getText();
			cancelAtomLabel();
			if (o == atom_text) {
				applyLabel(s);
			} else if (editBracket != null) {
				editmode.setUNDO(conteiner);
				editBracket.setLabel(s);
				sizeBracket(editBracket);
				changed();
			}
			requestFocus();
		} else if (o instanceof MenuItem) {
			String s = ((MenuItem)o).getLabel();
			editmode.status = 0;
			if (s.equals("other")) {
				showField(atom_text, editmode.atom != null ? editmode.atom.getFullLabel() : "", menuX, menuY);
			} else {
				applyLabel(s);
			}
		}
	}

	/** Stops the click timer. */
	public void dispose(){
		clickTimer.stop();
	}

	/** What the press hit: an atom, else a bond, else an arrow or a bracket (pLabel: its label). */
	Atom pAtom;
	Bond pBond;
	Object pObj;
	boolean pLabel;
	/** The text the press hit in select mode. */
	Text pText;
	/** Lasso points (virtual screen). */
	Vector lasso = new Vector();
	/** Rotation applied by the current drag (radians). */
	double rotTotal;
	/**
	 * 300 ms window for a second click: a single click runs when the timer fires, a second click
	 * before that is a double click instead.
	 */
	Timer clickTimer = new Timer(300, this);
	private MouseEvent pressEvent;
	private boolean draggedFlag;

	public void mousePressed(MouseEvent e){
		draggedFlag = false;
		pressEvent = e;
		requestFocus();
		mouseDown(e, e.getX(), e.getY());
	}

	/** A release ends a drag here; a click is left to the click timer. */
	public void mouseReleased(MouseEvent e){
		if (e.getClickCount() == 0 || (draggedFlag && !MAC_OS_X && e.getClickCount() == 1)) {
			mouseUp(e, e.getX(), e.getY());
		}
	}

	public void mouseClicked(MouseEvent e){
		if (e.getClickCount() == 2 && clickTimer.isRunning()) {
			clickTimer.stop();
			mouseDoubleClicked(e);
		} else if (e.getClickCount() == 1) {
			clickTimer.restart();
		}
	}

	public void mouseDragged(MouseEvent e){
		draggedFlag = true;
		clickTimer.stop();
		mouseDrag(e.getX(), e.getY());
	}

	public void mouseMoved(MouseEvent e){
	}

	public void mouseEntered(MouseEvent e){
	}

	public void mouseExited(MouseEvent e){
	}

	public void keyTyped(KeyEvent e){
	}

	public void keyPressed(KeyEvent e){
	}

	/** Keys are handled by the panel. */
	public void keyReleased(KeyEvent e){
		parentK.doKeyEvent(e, e.getKeyCode());
	}

	/** Finds what is under the press and starts the gesture of editmode.operation. */
	void mouseDown(MouseEvent e, int x, int y){
		x0 = x1 = x;
		y0 = y1 = y;
		int vx = x + h0, vy = y + v0;
		if (editmode.status == 6) cancelAtomLabel();
		pAtom = conteiner.nearAtom(vx, vy, dispscale, tolerance);
		pBond = pAtom == null ? conteiner.nearBond(vx, vy, dispscale, tolerance) : null;
		pObj = pAtom != null ? (Object)pAtom : pBond;
		if (pObj == null) pObj = conteiner.nearChemObject(vx, vy, tolerance);
		pLabel = false;
		if (pObj == null) pObj = nearBracket(vx, vy, false);
		if (pObj == null && (pObj = nearBracket(vx, vy, true)) != null) pLabel = true;
		pText = null;
		lasso.removeAllElements();
		lasso.addElement(new Dimension(vx, vy));
		editmode.status = 1;
		switch (editmode.operation) {
		case 3:
			downSelect(vx, vy, e.isShiftDown());
			break;
		case 4:
			downLabel(e.isShiftDown(), e.isControlDown());
			break;
		case 7:
			editBracket = nearBracket(vx, vy, true);
			if (editBracket != null) showField(bracket_text, editBracket.getLabel(), x0, y0);
			break;
		case 8:
			rotTotal = 0;
			if (editmode.selected.size() > 0) editmode.setUNDO(conteiner);
			else editmode.status = 0;
			break;
		}
		repaint();
	}

	/** Moves and rotations follow the mouse; the other gestures only redraw their preview. */
	void mouseDrag(int x, int y){
		if (editmode.status == 0 || editmode.status == 6) return;
		if (editmode.operation == 3 && editmode.status == 3) {
			if (pText != null) pText.moveBy(x - x1, y - y1);
			else moveSelection(x - x1, y - y1);
			editmode.resetArea();
		} else if (editmode.operation == 3) {
			lasso.addElement(new Dimension(x + h0, y + v0));
		} else if (editmode.operation == 8) {
			int cx = rfr.x + rfr.width / 2 - h0, cy = rfr.y + rfr.height / 2 - v0;
			double a = Math.atan2(y - cy, x - cx) - Math.atan2(y1 - cy, x1 - cx);
			rotateSelection(a, cx + h0, cy + v0);
			rotTotal += a;
		}
		x1 = x;
		y1 = y;
		repaint();
	}

	/** Ends the gesture; (x, y) is the release point, or the press point for a click. */
	void mouseUp(MouseEvent e, int x, int y){
		if (editmode.status == 0 || editmode.status == 6) return;
		boolean click = Math.abs(x - x0) < tolerance && Math.abs(y - y0) < tolerance;
		int vx = x + h0, vy = y + v0;
		switch (editmode.operation) {
		case 1:
			upDraw(vx, vy, click);
			break;
		case 2:
			if (click) upErase();
			break;
		case 3:
			if (editmode.status == 5) upResize(x - x0, y - y0);
			else if (editmode.status == 3 && !click) upMove();
			else upSelect(vx, vy, click, e.isShiftDown());
			break;
		case 7:
			upBracket(vx, vy);
			break;
		case 8:
			if (rotTotal == 0) break;
			for (int i = 0; i < editmode.selected.size(); i++) {
				Object o = editmode.selected.elementAt(i);
				if (o instanceof ReactionArrow) ((ReactionArrow)o).rotate(rfr.x + rfr.width / 2, rfr.y + rfr.height / 2, rotTotal);
			}
			changed();
			break;
		}
		if (editmode.status != 6) editmode.status = 0;
		editmode.resetArea();
		repaint();
	}

	/** In select mode: a text, atom or bond opens its dialog; a bracket is selected whole. */
	void mouseDoubleClicked(MouseEvent e){
		if (editmode.operation == 3) {
			Point p = parentK.kegF.getLocation();
			p.translate(e.getX(), e.getY());
			if (pText != null) {
				if (textDialog == null) textDialog = new TextPreferenceDialog(this);
				textDialog.show(pText, p);
			} else if (pAtom != null) {
				unselect();
				pAtom.select(editmode);
				showAtomPreferenceDialog(pAtom, p);
			} else if (pBond != null) {
				unselect();
				pBond.select(editmode);
				showBondPreferenceDialog(pBond, p);
			} else if (pObj instanceof Bracket) {
				((Bracket)pObj).selectAll(editmode);
			}
		}
		editmode.status = 0;
		editmode.resetArea();
		parentK.checkButton();
		repaint();
	}

	/** The bracket whose side (or, with label, whose label) is near the virtual point. */
	Bracket nearBracket(int vx, int vy, boolean label){
		for (int i = conteiner.bracketNum() - 1; i >= 0; i--) {
			Bracket br = conteiner.getBracket(i);
			if ((label ? br.nearBracketLabel(vx, vy, dispscale, tolerance) : br.nearBracket(vx, vy, dispscale, tolerance)) != null) return br;
		}
		return null;
	}

	/** Shows a hidden text field near the screen point, inside the canvas. */
	void showField(TextField t, String s, int x, int y){
		t.setText(s);
		t.setSize(t.getPreferredSize());
		Dimension d = getSize(), dt = t.getSize();
		t.setLocation(Math.max(0, Math.min(x - 4, d.width - dt.width)), Math.max(0, Math.min(y - dt.height / 2, d.height - dt.height)));
		t.setVisible(true);
		t.requestFocus();
		editmode.status = 6;
	}

	public void paint(Graphics g){
		update(g);
	}

	/** Off-screen image kept while the canvas size stays the same. */
	private Image offImage = null;

	/** Double-buffered: the drawing goes to an off-screen image first when one can be made. */
	public void update(Graphics og){
		Dimension d = getSize();
		Image off = null;
		if (d.width > 0 && d.height > 0) {
			if (offImage == null || offImage.getWidth(null) != d.width || offImage.getHeight(null) != d.height) {
				if (offImage != null) offImage.flush();
				offImage = createImage(d.width, d.height);
			}
			off = offImage;
		}
		Graphics g = (off != null) ? off.getGraphics() : og;
		paintImp(g, d);
		if (off != null) {
			og.drawImage(off, 0, 0, this);
			g.dispose();
		}
		if (parentK != null) {
			// The virtual screen is twice the visible area, at most 1920 x 1200.
			int vW = Math.min(d.width * 2, 1920);
			int vH = Math.min(d.height * 2, 1200);
			parentK.hscroll.setValues(h0, d.width, 0, vW);
			parentK.vscroll.setValues(v0, d.height, 0, vH);
		}
	}

	/** Background, drawing, texts, the selection or rotation frame and the drag preview. */
	private void paintImp(Graphics g, Dimension d){
		g.setColor(backC);
		g.fillRect(0, 0, d.width, d.height);
		if (conteiner == null) return;
		painting(g);
		paintTexts(g);
		g.setColor(Color.darkGray);
		g.setXORMode(backC);
		if (editmode.operation == 3 && editmode.selected.size() > 0) {
			Rectangle a = editmode.select_area;
			// a single bracket gets a handle at the bottom right to resize it
			if (resizable()) {
				g.drawRect(a.x - tolerance - h0, a.y - tolerance - v0, a.width + tolerance * 2 + 1 + HANDLE, a.height + tolerance * 2);
				g.fillRect(a.x + a.width + tolerance - h0 + 1, a.y + a.height + tolerance - v0 - HANDLE, HANDLE, HANDLE);
			} else {
				g.drawRect(a.x - tolerance - h0, a.y - tolerance - v0, a.width + tolerance * 2, a.height + tolerance * 2);
			}
		}
		if (editmode.operation == 8 && editmode.selected.size() > 0 && rfr.width > 0) {
			g.drawRect(rfr.x - h0, rfr.y - v0, rfr.width, rfr.height);
			g.drawOval(rfr.x + rfr.width / 2 - 3 - h0, rfr.y + rfr.height / 2 - 3 - v0, 6, 6);
		}
		paintPreview(g);
		g.setPaintMode();
	}

	/** The drawing only: bonds (stereo ones first), atoms, arrows, brackets. */
	public void painting(Graphics g){
		if (conteiner == null) return;
		font_margin = margin_width;
		if (g instanceof Graphics2D) {
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		recalc();
		for (int pass = 0; pass < 3; pass++) {
			for (int i = 0; i < conteiner.objectNum(); i++) {
				ChemObject o = conteiner.getObject(i);
				if (o instanceof Molecule) {
					Molecule m = (Molecule)o;
					if (pass < 2) {
						for (int j = 1; j <= m.getBondNum(); j++) {
							if ((m.getBond(j).getStereo() != 0) == (pass == 0)) paintBond(g, m.getBond(j));
						}
					} else {
						for (int j = 1; j <= m.getAtomNum(); j++) paintAtom(g, m.getAtom(j));
					}
				} else if (o instanceof ReactionArrow && pass == 2) {
					paintArrow(g, (ReactionArrow)o);
				}
			}
		}
		for (int i = 0; i < conteiner.bracketNum(); i++) paintBracket(g, conteiner.getBracket(i));
	}

	private void line(Graphics g, Dimension a, Dimension b){
		g.drawLine(a.width - h0, a.height - v0, b.width - h0, b.height - v0);
	}

	/** n points of v from index from, moved to the screen. */
	private Polygon poly(Vector v, int from, int n){
		Polygon p = new Polygon();
		for (int i = from; i < from + n; i++) {
			Dimension d = (Dimension)v.elementAt(i);
			p.addPoint(d.width - h0, d.height - v0);
		}
		return p;
	}

	/** As SVGWriter.stringWithBond: by order, and for single bonds by stereo. */
	void paintBond(Graphics g, Bond bond){
		Atom a1 = bond.getAtom1(), a2 = bond.getAtom2();
		Color col = bond.getColor() != null ? bond.getColor() : foreC;
		g.setColor(bond.isSelect() ? highC : col);
		Vector v;
		Polygon p;
		switch (bond.getOrder()) {
		case 1:
			switch (bond.getStereo()) {
			case 0:
			case 3:
				line(g, a1.getCoordinate(dispscale), a2.getCoordinate(dispscale));
				break;
			case 1:
				// filled wedge, narrow at atom1
				v = bond.coordinate(dispscale, font_margin, bold_width);
				p = poly(v, 0, v.size());
				g.fillPolygon(p);
				g.drawPolygon(p);
				break;
			case 4:
				// wavy line
				v = bond.coordinate(dispscale, font_margin, bold_width);
				for (int i = 1; i < v.size(); i++) line(g, (Dimension)v.elementAt(i - 1), (Dimension)v.elementAt(i));
				break;
			case 6:
				// equal hash lines from index 8, then two background quadrilaterals cut them to a wedge
				v = bond.coordinate(dispscale, font_margin, bold_width, hash_spacing);
				for (int i = 8; i + 1 < v.size(); i += 2) line(g, (Dimension)v.elementAt(i), (Dimension)v.elementAt(i + 1));
				g.setColor(backC);
				for (int i = 0; i < 8; i += 4) {
					p = poly(v, i, 4);
					g.fillPolygon(p);
					g.drawPolygon(p);
				}
				break;
			}
			break;
		case 2:
		case 3:
			v = bond.coordinate(dispscale, font_margin, bond_spacing);
			for (int i = 0; i + 1 < v.size(); i += 2) line(g, (Dimension)v.elementAt(i), (Dimension)v.elementAt(i + 1));
			break;
		default:
			line(g, a1.getCoordinate(dispscale), a2.getCoordinate(dispscale));
			break;
		}
	}

	/** Draws s with its baseline at (x, y) screen; getBoundSize collects its box. */
	private void text(Graphics g, String s, int x, int y, Font f){
		g.setFont(f);
		g.drawString(s, x, y);
		if (measure != null) {
			FontMetrics fm = g.getFontMetrics(f);
			measure.add(new Rectangle(x, y - fm.getAscent(), fm.stringWidth(s), fm.getAscent() + fm.getDescent()));
		}
	}

	/**
	 * As SVGWriter.stringWithAtom: the label with its first letter on the atom over a background
	 * box, the isotope left of it, the charge or radical top right, and the implicit hydrogens on
	 * the side getHydrogenDraw gives (1 right, 2 below, 3 left, 4 above).
	 */
	void paintAtom(Graphics g, Atom atom){
		String label = atom.getDrawLabel(editmode.hydrogen_draw);
		Font f = getlFont(atom), fs = getlFontSup(atom);
		FontMetrics fm = g.getFontMetrics(f), fms = g.getFontMetrics(fs);
		Color col = atom.isSelect() ? highC : (atom.getColor() != null ? atom.getColor() : labelC);
		int fHeight = fm.getAscent() + fm.getDescent() - 1;
		int x = atom.DX(dispscale) - h0, y = atom.DY(dispscale) - v0;
		int xx0 = x, xx = x, yy = y;
		int hd = atom.getHydrogenDraw(), nh = atom.getImplicitHydrogen();

		if (label.length() == 0 && atom.getIsotope() == 0) {
			// a lone carbon (or a selected one) is a small square
			if (atom.numBond() == 0 || atom.isSelect()) {
				g.setColor(atom.isSelect() ? highC : (atom.col == null ? labelC : atom.col));
				g.fillRect(x - 2, y - 2, 5, 5);
			}
			if (measure != null) measure.add(new Rectangle(x - 2, y - 2, 5, 5));
		} else {
			if (label.length() == 0) label = "C";
			int fWidth = fm.stringWidth(label);
			x -= fm.stringWidth(label.substring(0, 1)) / 2;
			y += fHeight / 2;
			xx = x;
			xx0 = x;
			yy = y - fHeight + 2;
			g.setColor(backC);
			g.fillRect(x - 1, y - fHeight, fWidth + 2, fHeight);
			y -= fm.getDescent() - 2;
			g.setColor(col);
			text(g, label, x, y, f);
			x += fWidth;
		}
		g.setColor(col);
		if (atom.getIsotope() != 0) {
			String s = Integer.toString(atom.getIsotope());
			int h = fms.getHeight();
			xx -= fms.stringWidth(s) + 1;
			text(g, s, xx, yy + h - (h / 2 + 2), fs);
			xx--;
		}
		String charge = "";
		if (atom.getCharge() != 0) {
			int c = Math.abs(atom.getCharge());
			charge = (c > 1 ? Integer.toString(c) : "") + (atom.getCharge() > 0 ? "+" : "-");
		}
		int cHeight = fms.getAscent() + fms.getDescent();
		if (atom.getCharge() != 0 && hd != 1) {
			text(g, charge, x, yy + cHeight, fs);
			if (hd == 4) yy -= cHeight / 2;
		} else if (atom.getRadical() != 0) {
			label = "";
			for (int i = 0; i < atom.getRadical(); i++) label += "*";
			text(g, label, x, yy + fms.getHeight(), fs);
		}
		if (editmode.hydrogen_draw && hd != 0 && label.length() > 0) {
			int hw = fm.stringWidth("H");
			String n = Integer.toString(nh);
			int adjY;
			switch (hd) {
			case 1:
				text(g, "H", x, y, f);
				x += hw;
				if (nh > 1) {
					x++;
					text(g, n, x, y + 3, fs);
					x += fms.stringWidth(n);
				}
				break;
			case 2:
				y += fm.getHeight();
				adjY = MAC_OS_X ? -4 : -6;
				text(g, "H", xx0, y + adjY, f);
				if (nh > 1) text(g, n, xx0 + hw + 1, y + adjY + 3, f);
				break;
			case 3:
				if (nh > 1) {
					xx -= fm.stringWidth(n) + 1;
					text(g, n, xx, y + 3, f);
				}
				xx -= hw + 1;
				text(g, "H", xx, y, f);
				break;
			case 4:
				adjY = MAC_OS_X ? 2 : 3;
				text(g, "H", xx0, yy - adjY, f);
				x = xx0 + hw + 1;
				if (nh > 1) {
					adjY -= 3;
					text(g, n, xx0 + hw + 1, yy - adjY, f);
					x += fm.stringWidth(n) + 1;
				}
				yy -= fm.getHeight() + adjY;
				break;
			}
		}
		if (atom.getCharge() != 0 && hd == 1) text(g, charge, x, yy + cHeight, fs);
	}

	/** The shaft and the filled head (ReactionArrow.arrowHead). */
	void paintArrow(Graphics g, ReactionArrow a){
		g.setColor(a.isSelect() ? highC : (a.getColor() != null ? a.getColor() : foreC));
		g.drawLine(a.DX1() - h0, a.DY1() - v0, a.DX2() - h0, a.DY2() - v0);
		Vector v = a.arrowHead();
		g.fillPolygon(poly(v, 0, v.size()));
		if (measure != null) measure.add(poly(v, 0, v.size()).getBounds());
	}

	/** Each side is three segments through its points 1 to 4; the label is at point 0 of side 0. */
	void paintBracket(Graphics g, Bracket br){
		for (int side = 1; side <= 2; side++) {
			Color c = side == 1 ? br.col1 : br.col2;
			boolean sel = br.isSelect() && (br.isSelectAll() || br.getSelectSide() == side);
			g.setColor(sel ? highC : (c != null ? c : bC));
			for (int pos = 1; pos < 4; pos++) {
				g.drawLine(br.DX(dispscale, side, pos) - h0, br.DY(dispscale, side, pos) - v0,
					br.DX(dispscale, side, pos + 1) - h0, br.DY(dispscale, side, pos + 1) - v0);
				if (measure != null) measure.add(new Point(br.DX(dispscale, side, pos), br.DY(dispscale, side, pos)));
			}
			if (measure != null) measure.add(new Point(br.DX(dispscale, side, 4), br.DY(dispscale, side, 4)));
		}
		g.setColor(br.isSelect() && br.isSelectAll() ? highC : (br.col0 != null ? br.col0 : blC));
		text(g, br.getLabel(), br.DX(dispscale, 0, 0) - h0, br.DY(dispscale, 0, 0) - v0, bFont);
	}

	/** A text without a font gets one from its family, style and size; its box is kept for picking. */
	void paintTexts(Graphics g){
		for (int i = 0; i < texts.size(); i++) {
			Text t = (Text)texts.elementAt(i);
			if (t.getFont() == null) t.setFont(new Font(t.getFontFamily(), t.getFontStyle(), t.getFontSize()));
			FontMetrics fm = g.getFontMetrics(t.getFont());
			g.setColor(t == selectedText ? highC : (t.getColor() != null ? t.getColor() : labelC));
			g.setFont(t.getFont());
			g.drawString(t.getText(), t.getX() - h0, t.getY() - v0);
			t.setBounds(new Rectangle(t.getX(), t.getY() - fm.getAscent(), fm.stringWidth(t.getText()), fm.getAscent() + fm.getDescent()));
		}
	}

	/** Drag preview: what the draw tool will add, the bracket or selection rectangle, the lasso. */
	void paintPreview(Graphics g){
		if (editmode.status == 0 || editmode.status == 6 || !draggedFlag) return;
		int op = editmode.operation;
		Polygon q;
		if (op == 1 && (Math.abs(x1 - x0) >= tolerance || Math.abs(y1 - y0) >= tolerance)) {
			Vector p = drawPoints(x1 + h0, y1 + v0, false);
			q = poly(p, 0, p.size());
			if (editmode.draw > 5 && editmode.draw != 10) g.drawPolygon(q);
			else g.drawPolyline(q.xpoints, q.ypoints, q.npoints);
		} else if (op == 7 || (op == 3 && editmode.status == 2 && editmode.select_mode == 1)) {
			g.drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
		} else if (op == 3 && editmode.status == 2) {
			q = poly(lasso, 0, lasso.size());
			g.drawPolyline(q.xpoints, q.ypoints, q.npoints);
		} else if (op == 3 && editmode.status == 5) {
			Rectangle a = editmode.select_area;
			g.drawRect(a.x - h0, a.y - v0, Math.max(a.width + x1 - x0, 1), Math.max(a.height + y1 - y0, 1));
		}
	}

	/**
	 * The box (virtual screen pixels) of everything painting(g) draws for r: atoms, label texts,
	 * arrows and brackets. g only gives font metrics; nothing is drawn on it.
	 */
	public Rectangle getBoundSize(Graphics g, Reaction r){
		Reaction keep = conteiner;
		int kh = h0, kv = v0;
		Graphics mg = g.create();
		mg.setClip(0, 0, 0, 0);
		conteiner = r;
		h0 = v0 = 0;
		recalc();
		Rectangle b = r.getBound(dispscale);
		measure = new Rectangle(b);
		painting(mg);
		b = measure;
		measure = null;
		mg.dispose();
		conteiner = keep;
		h0 = kh;
		v0 = kv;
		return b;
	}

	/** Export > To System Clipboard: the selection (or the whole drawing) as an image. */
	public void setClipboard(){
		Rectangle r = editmode.selected.size() > 0 ? new Rectangle(editmode.select_area) : conteiner.getBound(dispscale);
		int m = fixed_length;
		r.grow(m, m);
		final BufferedImage img = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(backC);
		g.fillRect(0, 0, r.width, r.height);
		g.translate(h0 - r.x, v0 - r.y);
		painting(g);
		g.dispose();
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable(){
			public DataFlavor[] getTransferDataFlavors(){
				return new DataFlavor[] {DataFlavor.imageFlavor};
			}
			public boolean isDataFlavorSupported(DataFlavor f){
				return DataFlavor.imageFlavor.equals(f);
			}
			public Object getTransferData(DataFlavor f){
				return img;
			}
		}, null);
	}
	private static double dist(Dimension a, Dimension b){
		return Math.sqrt((double)(b.width - a.width) * (b.width - a.width) + (double)(b.height - a.height) * (b.height - a.height));
	}

	/**
	 * Where a click puts the next atom from a (or from s when a is null): fixed_length away from
	 * a's neighbours (VecMath2D.createPointAuto), or up to the right at 30 degrees.
	 */
	Dimension autoPoint(Atom a, Dimension s){
		int n = (a == null) ? 0 : a.numBond();
		if (n == 0) return new Dimension(s.width + (int)Math.round(fixed_length * Math.cos(Math.PI / 6)), s.height - fixed_length / 2);
		Vector v = new Vector();
		for (int i = 0; i < n; i++) v.addElement(a.getBond(i).pairAtom(a).getCoordinate(dispscale));
		if (n == 1) return VecMath2D.createPointAuto(s, (Dimension)v.elementAt(0), fixed_length);
		if (n == 2) return VecMath2D.createPointAuto(s, (Dimension)v.elementAt(0), (Dimension)v.elementAt(1), fixed_length);
		return VecMath2D.createPointAuto(s, v, fixed_length);
	}

	/** Ring size of the ring tools (editmode.draw 6 to 9, 11, 12). */
	private int ringSize(){
		switch (editmode.draw) {
		case 6:
			return 4;
		case 7:
		case 11:
		case 12:
			return 5;
		default:
			return 6;
		}
	}

	/**
	 * The atom points (virtual screen) the draw tool makes for a press and a release at (vx, vy).
	 * Bonds: from the pressed atom or point to the atom near the release, the release point, or on
	 * a click the auto point; a click on a bond gives its two atoms. Chain: fixed_length bonds in
	 * a zigzag along the drag. Rings: regular, fixed_length sides; on a bond the ring takes that
	 * bond as a side, on the release side (on a click, away from the neighbours); on an atom or
	 * from a dragged point the ring starts there towards the release (on a click, the auto point;
	 * 5B always downwards, 5BB upwards); a click on space centres it there.
	 */
	Vector drawPoints(int vx, int vy, boolean click){
		Vector p = new Vector();
		int d = editmode.draw;
		Dimension s = pAtom != null ? pAtom.getCoordinate(dispscale) : new Dimension(x0 + h0, y0 + v0);
		if (d <= 5 || d == 10) {
			if (pBond != null && d <= 5) {
				p.addElement(pBond.getAtom1().getCoordinate(dispscale));
				p.addElement(pBond.getAtom2().getCoordinate(dispscale));
				return p;
			}
			Atom t = conteiner.nearAtom(vx, vy, dispscale, tolerance);
			Dimension e = click ? autoPoint(pAtom, s) : (t != null ? t.getCoordinate(dispscale) : new Dimension(vx, vy));
			p.addElement(s);
			if (d <= 5 || click) {
				p.addElement(e);
				return p;
			}
			double len = dist(s, e), ux = (e.width - s.width) / len, uy = (e.height - s.height) / len;
			double step = fixed_length * Math.cos(Math.PI / 6), side = fixed_length / 2.0;
			int n = Math.max(1, (int)Math.round(len / step));
			for (int k = 1; k <= n; k++) {
				p.addElement(new Dimension((int)Math.round(s.width + ux * step * k - uy * side * (k % 2)),
					(int)Math.round(s.height + uy * step * k + ux * side * (k % 2))));
			}
			return p;
		}
		int n = ringSize();
		double a = fixed_length / 2.0, step = 2 * Math.PI / n, cx, cy, t0;
		if (pBond != null) {
			Atom b1 = pBond.getAtom1(), b2 = pBond.getAtom2();
			Dimension d1 = b1.getCoordinate(dispscale), d2 = b2.getCoordinate(dispscale);
			a = dist(d1, d2) / 2;
			double mx = (d1.width + d2.width) / 2.0, my = (d1.height + d2.height) / 2.0;
			double nx = -(d2.height - d1.height) / (2 * a), ny = (d2.width - d1.width) / (2 * a);
			double sd = (vx - mx) * nx + (vy - my) * ny;
			if (click) {
				sd = 0;
				for (int i = 0; i < b1.numBond() + b2.numBond(); i++) {
					Atom o = i < b1.numBond() ? b1.getBond(i).pairAtom(b1) : b2.getBond(i - b1.numBond()).pairAtom(b2);
					sd -= (o.DX(dispscale) - mx) * nx + (o.DY(dispscale) - my) * ny;
				}
			}
			double h = (sd < 0 ? -a : a) / Math.tan(Math.PI / n);
			cx = mx + nx * h;
			cy = my + ny * h;
			t0 = Math.atan2(d1.height - cy, d1.width - cx);
			if ((d1.width - cx) * (d2.height - cy) - (d1.height - cy) * (d2.width - cx) < 0) step = -step;
		} else if (pAtom == null && click) {
			cx = s.width;
			cy = s.height;
			t0 = (d == 6) ? -Math.PI / 4 : (d == 12 ? Math.PI / 2 : -Math.PI / 2);
		} else {
			Dimension e = (d == 11) ? new Dimension(s.width, s.height + 1) : (d == 12) ? new Dimension(s.width, s.height - 1)
				: click ? autoPoint(pAtom, s) : new Dimension(vx, vy);
			double l = Math.max(dist(s, e), 1e-9), r = a / Math.sin(Math.PI / n);
			cx = s.width + (e.width - s.width) / l * r;
			cy = s.height + (e.height - s.height) / l * r;
			t0 = Math.atan2(s.height - cy, s.width - cx);
		}
		double r = a / Math.sin(Math.PI / n);
		for (int k = 0; k < n; k++) {
			p.addElement(new Dimension((int)Math.round(cx + r * Math.cos(t0 + step * k)), (int)Math.round(cy + r * Math.sin(t0 + step * k))));
		}
		return p;
	}

	/** Order and stereo of the bond tools (editmode.draw 0 to 5). */
	static final int[][] BOND_TYPE = {{1, 0}, {2, 0}, {3, 0}, {1, 1}, {1, 6}, {1, 4}};

	/**
	 * Adds what drawPoints gives: an existing atom at a point is used, else a new one; the bonds
	 * join through Molecule.combineMol, so a single bond over a bond raises its order. A wedge,
	 * hash or wavy bond over a bond makes it that bond, narrow at the start. Rings keep the bonds
	 * they share; benzene alternates double bonds.
	 */
	void upDraw(int vx, int vy, boolean click){
		int d = editmode.draw;
		Vector p = drawPoints(vx, vy, click);
		editmode.setUNDO(conteiner);
		Atom[] a = new Atom[p.size()];
		for (int i = 0; i < a.length; i++) {
			Dimension q = (Dimension)p.elementAt(i);
			a[i] = conteiner.nearAtom(q.width, q.height, dispscale, tolerance);
			if (a[i] == null) a[i] = newAtom(q.width, q.height);
		}
		boolean ring = d > 5 && d != 10;
		for (int i = 0; i < (ring ? a.length : a.length - 1); i++) {
			Atom a1 = a[i], a2 = a[(i + 1) % a.length];
			if (a1 == a2) continue;
			Bond b = a1.getBond(a2);
			if (d <= 5 && b != null && BOND_TYPE[d][1] != 0) {
				b.setOrder(1);
				b.setStereo(BOND_TYPE[d][1]);
				if (b.getAtom1() != a1) b.swapAtom();
			} else if (d <= 5) {
				a1.getMol().combineMol(a1, a2.getMol(), a2, BOND_TYPE[d][0], BOND_TYPE[d][1], dispscale);
			} else if (b == null) {
				a1.getMol().combineMol(a1, a2.getMol(), a2, (d == 9 && i % 2 == 0) ? 2 : 1, 0, dispscale);
			}
		}
		changed();
	}

	/** The text under the virtual point (its box is set when it is painted). */
	Text textAt(int vx, int vy){
		for (int i = texts.size() - 1; i >= 0; i--) {
			if (((Text)texts.elementAt(i)).contains(new Point(vx, vy))) return (Text)texts.elementAt(i);
		}
		return null;
	}

	private boolean isSelected(Object o){
		return (o instanceof Bond) ? ((Bond)o).isSelect() : ((ChemObject)o).isSelect();
	}

	/** Selects the pressed item: a bracket by the side pressed, or whole from its label. */
	private void select(Object o, int vx, int vy){
		if (o instanceof Bond) ((Bond)o).select(editmode);
		else if (o instanceof Bracket && pLabel) ((Bracket)o).selectAll(editmode);
		else if (o instanceof Bracket) ((Bracket)o).select(editmode, vx, vy, dispscale, tolerance);
		else ((ChemObject)o).select(editmode);
	}

	/**
	 * Select mode press: on a text or an item, a drag moves it (status 3; an unselected item
	 * becomes the selection); with shift or on space, a drag selects (status 2).
	 */
	void downSelect(int vx, int vy, boolean shift){
		Rectangle a = editmode.select_area;
		if (resizable() && new Rectangle(a.x + a.width + tolerance - h0, a.y + a.height + tolerance - v0 - HANDLE - 1, HANDLE + 2, HANDLE + 1).contains(x0, y0)) {
			editmode.setUNDOreserve(conteiner);
			editmode.status = 5;
			return;
		}
		pText = textAt(vx, vy);
		if (pText != null) {
			selectedText = pText;
			editmode.status = 3;
			return;
		}
		selectedText = null;
		if (shift || pObj == null) {
			if (shift) editmode.setUNDOreserve(conteiner);
			else {
				editmode.setUNDO(conteiner);
				unselect();
			}
			editmode.status = 2;
			return;
		}
		editmode.setUNDOreserve(conteiner);
		if (!isSelected(pObj)) {
			unselect();
			select(pObj, vx, vy);
		}
		editmode.status = 3;
		editmode.resetArea();
		parentK.checkButton();
	}

	/** A click selects the pressed item (shift toggles it); a drag selects by rectangle or lasso. */
	void upSelect(int vx, int vy, boolean click, boolean shift){
		if (click) {
			if (pObj != null && shift) {
				if (pObj instanceof Bond) ((Bond)pObj).select_reverse(editmode);
				else ((ChemObject)pObj).select_reverse(editmode);
			} else if (pObj != null) {
				select(pObj, x0 + h0, y0 + v0);
			}
		} else if (editmode.select_mode == 0) {
			lasso.addElement(lasso.firstElement());
			conteiner.selectItems(lasso, dispscale, editmode, shift);
		} else {
			conteiner.selectItems(Math.min(x0 + h0, vx), Math.min(y0 + v0, vy), Math.max(x0 + h0, vx), Math.max(y0 + v0, vy), dispscale, editmode, shift);
		}
		editmode.resetArea();
		parentK.checkButton();
	}

	/** Size of the resize handle (pixels). */
	static final int HANDLE = 5;

	/** Only a selection of one bracket (or one side of it) and no atoms can be resized. */
	boolean resizable(){
		return editmode.bracket_count == 1 && editmode.atom_count == 0;
	}

	/** Resizes the selected bracket by the handle's drag, from the selection's top left. */
	void upResize(int dx, int dy){
		Rectangle a = editmode.select_area;
		for (int i = 0; i < editmode.selected.size(); i++) {
			if (!(editmode.selected.elementAt(i) instanceof Bracket)) continue;
			((Bracket)editmode.selected.elementAt(i)).resizeDependSelected(a.x, a.y, a.width > 0 ? Math.max(a.width + dx, 1) / (double)a.width : 1,
				a.height > 0 ? Math.max(a.height + dy, 1) / (double)a.height : 1, dispscale);
		}
		changed();
	}

	/** Selected atoms and the atoms of selected bonds. */
	Vector movingAtoms(){
		Vector v = new Vector();
		for (int i = 0; i < editmode.selected.size(); i++) {
			Object o = editmode.selected.elementAt(i);
			Atom[] a = (o instanceof Bond) ? new Atom[] {((Bond)o).getAtom1(), ((Bond)o).getAtom2()}
				: (o instanceof Atom) ? new Atom[] {(Atom)o} : new Atom[0];
			for (int j = 0; j < a.length; j++) if (!v.contains(a[j])) v.addElement(a[j]);
		}
		return v;
	}

	/** Moves the selection by a screen offset (y down). */
	void moveSelection(int dx, int dy){
		Vector v = movingAtoms();
		for (int i = 0; i < v.size(); i++) ((Atom)v.elementAt(i)).moveInternal(dx, dy, dispscale);
		for (int i = 0; i < editmode.selected.size(); i++) {
			Object o = editmode.selected.elementAt(i);
			if (o instanceof Bracket) ((Bracket)o).moveInternaldependSelected(dx, dy, dispscale);
			else if (o instanceof ReactionArrow) ((ReactionArrow)o).move(dx, dy);
		}
	}

	/** Rotates the selection about a virtual screen point (angle in radians, y down). */
	void rotateSelection(double angle, int cx, int cy){
		Vector v = movingAtoms();
		for (int i = 0; i < v.size(); i++) {
			Atom a = (Atom)v.elementAt(i);
			Dimension o = a.getMol().get0point();
			a.rotate((cx - o.width) / dispscale, (cy - o.height) / dispscale, -angle);
		}
		for (int i = 0; i < editmode.selected.size(); i++) {
			Object o = editmode.selected.elementAt(i);
			if (o instanceof Bracket) ((Bracket)o).rotateDependSelected(cx, cy, angle, dispscale);
		}
	}

	/**
	 * After a move: a moved atom dropped within tolerance of an atom of another molecule is put on
	 * it, and the two molecules are fused there (Molecule.combineMol).
	 */
	void upMove(){
		Vector v = movingAtoms();
		for (int i = 0; i < v.size(); i++) {
			Atom a = (Atom)v.elementAt(i), t = null;
			for (int j = 0; j < conteiner.objectNum() && t == null; j++) {
				if (!(conteiner.getObject(j) instanceof Molecule) || conteiner.getObject(j) == a.getMol()) continue;
				t = ((Molecule)conteiner.getObject(j)).nearAtom(a.DX(dispscale), a.DY(dispscale), dispscale, tolerance);
				if (t != null && v.contains(t)) t = null;
			}
			if (t == null) continue;
			moveSelection(t.DX(dispscale) - a.DX(dispscale), t.DY(dispscale) - a.DY(dispscale));
			t.getMol().combineMol(t, a, dispscale);
			unselect();
			break;
		}
		changed();
	}

	/** Erase mode click: the atom, bond, arrow, bracket or bracket label under it. */
	void upErase(){
		if (pObj == null) return;
		editmode.setUNDO(conteiner);
		if (pAtom != null) {
			pAtom.getMol().deleteAtom(pAtom);
		} else if (pBond != null) {
			pBond.getMol().deleteBond(pBond);
		} else if (pObj instanceof ReactionArrow) {
			conteiner.delObject((ReactionArrow)pObj);
			conteiner.autoSetCategory(dispscale);
		} else {
			conteiner.delBracket((Bracket)pObj);
		}
		unselect();
		changed();
	}

	/** Label mode press: shift puts the last label on the atom, ctrl opens the field, else the popup. */
	void downLabel(boolean shift, boolean ctrl){
		editmode.atom = pAtom;
		editmode.status = 6;
		if (shift) {
			editmode.status = 0;
			if (pAtom != null && lastLabel != null) applyLabel(lastLabel);
		} else if (ctrl) {
			showField(atom_text, pAtom != null ? pAtom.getFullLabel() : "", x0, y0);
		} else {
			menuX = x0;
			menuY = y0;
			atom_choice.show(this, x0, y0);
		}
	}

	/** A chosen or typed label goes on editmode.atom (none: a new atom at the press point). */
	void applyLabel(String s){
		if (s.trim().length() == 0) return;
		lastLabel = s;
		editmode.setUNDO(conteiner);
		setAtomLabel(editmode.atom, s);
		changed();
	}

	/** Bracket mode drag: a bracket pair on the rectangle's left and right sides, labelled "n". */
	void upBracket(int vx, int vy){
		int xs = Math.min(x0 + h0, vx), xe = Math.max(x0 + h0, vx), ys = Math.min(y0 + v0, vy), ye = Math.max(y0 + v0, vy);
		if (xe - xs < tolerance || ye - ys < tolerance) return;
		editmode.setUNDO(conteiner);
		double s = dispscale;
		Bracket br = new Bracket(conteiner, new Vector2D(xs / s, ys / s), new Vector2D(xe / s, ye / s), new Vector2D((xe + 8) / s, (ye + 8) / s));
		sizeBracket(br);
		conteiner.addBracket(br);
		conteiner.checkOverlapedBracketWithRefine();
		changed();
	}

	void sizeBracket(Bracket br){
		FontMetrics fm = getFontMetrics(bFont);
		br.setSize(new Dimension(fm.stringWidth(br.getLabel()), fm.getHeight() - 2));
	}
}
