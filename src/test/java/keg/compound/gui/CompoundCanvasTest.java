/*
 * Drives a live KegFrame's compound editor by sending built mouse and key events to its canvas on
 * the event dispatch thread, then checks the resulting Reaction through cp.reaction. setUp builds
 * a fresh frame for every test and tearDown disposes it. Helpers wrap press, release, click and
 * drag sequences, tool choice through activateCB, popup menu items and text-field entry. atom and
 * bond look up what lies at a canvas point at the canvas's display scale. Most tests draw with one
 * tool, check counts, orders or places, then undo once and check that only the last step is
 * reverted.
 */
package keg.compound.gui;

import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

import keg.KegDraw;
import keg.KegDrawUtil;
import keg.KegFrame;
import keg.common.tools.service.Dialogs;
import keg.compound.Atom;
import keg.compound.Bond;
import keg.compound.Bracket;
import keg.compound.Molecule;
import keg.compound.ReactionArrow;

/**
 * The editing jobs, run through the canvas's own mouse and key listeners in a real KegFrame (needs
 * a display, e.g. Xvfb). Points are canvas pixels; scroll offsets stay 0.
 */
public class CompoundCanvasTest extends TestCase {
	KegFrame kegF;
	CompoundPanel cp;
	CompoundCanvas c;

	protected void setUp() throws Exception {
		// FORSTAFF is static, so it is set again in every setUp; it is true only when the running
		// test is testEditMenu.
		KegFrame.FORSTAFF = getName().equals("testEditMenu");
		kegF = (KegFrame) (new KegDraw(new String[0])).getFrame();
		kegF.doEdit();
		cp = kegF.compoundP;
		c = cp.canvas;
	}

	protected void tearDown() {
		kegF.dispose();
	}

	void edt(Runnable r) throws Exception {
		// invokeAndWait blocks until the runnable has run on the event dispatch thread, so the
		// assertion after a helper sees the state after the event.
		EventQueue.invokeAndWait(r);
	}

	void mouse(int id, int x, int y, int n, int mods) throws Exception {
		// The event goes straight to the canvas's own listeners as BUTTON1, never as a popup
		// trigger; n is the click count.
		edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, n, false, MouseEvent.BUTTON1)));
	}

	/** Press, release and click; the click runs when the click timer fires. */
	void click(int x, int y, int mods) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 1, mods);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, 1, mods);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, 1, mods);
		// The click's action waits for c.clickTimer. The helper sleeps 350 ms, then polls up to 40
		// times every 50 ms while the timer runs. The final empty edt call lets work queued by the
		// timer finish before the test reads state.
		Thread.sleep(350);
		for (int i = 0; i < 40 && c.clickTimer.isRunning(); i++) Thread.sleep(50);
		edt(() -> {});
	}

	void click(int x, int y) throws Exception {
		click(x, y, 0);
	}

	void doubleClick(int x, int y) throws Exception {
		// Click counts 1 and 2 are sent back to back, without the wait click() makes, so the
		// canvas sees a double click.
		for (int n = 1; n <= 2; n++) {
			mouse(MouseEvent.MOUSE_PRESSED, x, y, n, 0);
			mouse(MouseEvent.MOUSE_RELEASED, x, y, n, 0);
			mouse(MouseEvent.MOUSE_CLICKED, x, y, n, 0);
		}
	}

	void drag(int x0, int y0, int x1, int y1) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x0, y0, 1, 0);
		// Four drag events at quarter steps. For example, 100,100 to 160,100 drags through x 115,
		// 130, 145 and 160.
		for (int i = 1; i <= 4; i++) mouse(MouseEvent.MOUSE_DRAGGED, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 1, 0);
		mouse(MouseEvent.MOUSE_RELEASED, x1, y1, 1, 0);
	}

	void tool(int id) throws Exception {
		edt(() -> cp.activateCB(id));
	}

	void key(int code, int mods) throws Exception {
		edt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), mods, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/** Chooses an item of the atom popup (a submenu's too). */
	void choose(String label) throws Exception {
		// The three popups are searched in order, and the first item whose label matches is fired.
		// If none matches, the test fails with the label.
		java.awt.Menu[] m = {c.atom_choice, c.atom_choice1, c.atom_choice2};
		for (int i = 0; i < m.length; i++) {
			for (int j = 0; j < m[i].getItemCount(); j++) {
				MenuItem it = m[i].getItem(j);
				if (it.getLabel().equals(label)) {
					edt(() -> it.dispatchEvent(new ActionEvent(it, ActionEvent.ACTION_PERFORMED, label)));
					return;
				}
			}
		}
		fail(label);
	}

	/** Types into a shown text field and presses Enter. */
	void enter(TextField t, String s) throws Exception {
		// A step that did not open the field stops here rather than typing into a hidden field.
		assertTrue(t.isVisible());
		edt(() -> {
			t.setText(s);
			t.dispatchEvent(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, s));
		});
	}

	double s() {
		return c.getDispscale();
	}

	Molecule mol(int i) {
		return (Molecule) cp.reaction.getObject(i);
	}

	int count(boolean bonds) {
		int n = 0;
		for (int i = 0; i < cp.reaction.objectNum(); i++) {
			// Only Molecule objects are summed, so arrows and other objects add nothing.
			if (cp.reaction.getObject(i) instanceof Molecule) n += bonds ? mol(i).getBondNum() : mol(i).getAtomNum();
		}
		return n;
	}

	Atom atom(int x, int y) {
		return cp.reaction.nearAtom(x, y, s(), 3);
	}

	Bond bond(int x, int y) {
		return cp.reaction.nearBond(x, y, s(), 3);
	}

	/** Each bond tool from space and from an atom; a single bond over a bond raises its order. */
	public void testBonds() throws Exception {
		tool(CompoundPanel.SINGLE_BOND);
		drag(100, 100, 160, 100);
		// Clicking the end atom at 160 grows a second bond from it, so the molecule has 3 atoms
		// and 2 bonds.
		click(160, 100);
		assertEquals(1, cp.reaction.objectNum());
		assertEquals(3, count(false));
		assertEquals(2, count(true));
		// The bond at 130 starts at the atom at x 100; 100 + 30 = 130.
		assertEquals(130, bond(130, 100).getAtom1().DX(s()) + 30);
		// Each single-bond click on an existing bond raises its order: 1 to 2, then 2 to 3.
		click(130, 100);
		assertEquals(2, bond(130, 100).getOrder());
		click(130, 100);
		assertEquals(3, bond(130, 100).getOrder());
		// Each row is tool, expected order and expected stereo. Rows are drawn 40 pixels apart, at
		// y 200, 240, 280 and 320, so each makes its own molecule.
		int[][] t = {{CompoundPanel.DOUBLE_BOND, 2, 0}, {CompoundPanel.UP_BOND, 1, 1}, {CompoundPanel.DOWN_BOND, 1, 6},
			{CompoundPanel.EITHER_BOND, 1, 4}};
		for (int i = 0; i < t.length; i++) {
			tool(t[i][0]);
			drag(100, 200 + 40 * i, 160, 200 + 40 * i);
			Bond b = bond(130, 200 + 40 * i);
			assertEquals(t[i][1], b.getOrder());
			assertEquals(t[i][2], b.getStereo());
			assertEquals(100, b.getAtom1().DX(s()));
		}
		// Undo removes the either-bond row at y 320. This leaves the first molecule plus three
		// rows, 4 objects.
		edt(() -> cp.doUndo());
		assertNull(bond(130, 320));
		assertEquals(4, cp.reaction.objectNum());
	}

	/** Each ring tool alone, fused onto a bond and onto an atom; the chain follows the drag. */
	public void testRings() throws Exception {
		// Each row is tool, ring size and the sum of (order − 1) over its bonds. Benzene's three
		// double bonds give 3. Rings are placed 90 pixels apart from x 60.
		int[][] r = {{CompoundPanel.CYCLO_4, 4, 0}, {CompoundPanel.CYCLO_5, 5, 0}, {CompoundPanel.CYCLO_6, 6, 0},
			{CompoundPanel.BENZENE, 6, 3}, {CompoundPanel.CYCLO_5B, 5, 0}, {CompoundPanel.CYCLO_5BB, 5, 0}};
		for (int i = 0; i < r.length; i++) {
			tool(r[i][0]);
			click(60 + 90 * i, 100);
			Molecule m = mol(i);
			assertEquals(r[i][1], m.getAtomNum());
			assertEquals(r[i][1], m.getBondNum());
			int d = 0;
			// Bonds are numbered from 1 to getBondNum.
			for (int j = 1; j <= m.getBondNum(); j++) d += m.getBond(j).getOrder() - 1;
			assertEquals(r[i][2], d);
		}
		// The ring clicked at x 420 has an atom 26 pixels above the click point, and the ring at
		// 510 has one 26 pixels below.
		assertNotNull(atom(420, 74));
		assertNotNull(atom(510, 126));
		tool(CompoundPanel.CYCLO_6);
		// The click at 214 is on a bond of the six-ring centred at 240. Fusing shares that bond,
		// so there are 6 + 4 atoms and 6 + 5 bonds.
		click(214, 100);
		assertEquals(10, mol(2).getAtomNum());
		assertEquals(11, mol(2).getBondNum());
		tool(CompoundPanel.CYCLO_5);
		// The click at 75,85 is on an atom of the four-ring; the five-ring shares that one atom,
		// giving 4 + 4 atoms and no new object.
		click(75, 85);
		assertEquals(8, mol(0).getAtomNum());
		assertEquals(6, cp.reaction.objectNum());
		tool(CompoundPanel.CHAIN);
		// A 156-pixel drag gives a six-bond chain as a new seventh object, which undo removes.
		drag(100, 300, 256, 300);
		assertEquals(6, mol(6).getBondNum());
		edt(() -> cp.doUndo());
		assertEquals(6, cp.reaction.objectNum());
	}

	/** The atom popup (with the template submenus), shift for the last label, "other" and ctrl. */
	public void testLabel() throws Exception {
		tool(CompoundPanel.SINGLE_BOND);
		drag(100, 100, 160, 100);
		tool(CompoundPanel.LABEL);
		// The LABEL tool's popup has the submenu ATOM1, and its second submenu has one item per
		// entry of getAtomTemplate2.
		assertEquals("ATOM1", c.atom_choice1.getLabel());
		assertEquals(cp.getAtomTemplate2().size(), c.atom_choice2.getItemCount());
		click(100, 100);
		choose("N");
		assertEquals("N", atom(100, 100).getLabel());
		// Shift-click applies the last chosen label, N, without opening the popup.
		click(160, 100, InputEvent.SHIFT_DOWN_MASK);
		assertEquals("N", atom(160, 100).getLabel());
		// Labelling empty space makes a new lone atom, and so a second object; "O2-" gives charge
		// -2.
		click(300, 200);
		choose("other");
		enter(c.atom_text, "O2-");
		assertEquals(-2, atom(300, 200).getCharge());
		assertEquals(2, cp.reaction.objectNum());
		click(100, 100, InputEvent.CTRL_DOWN_MASK);
		// Ctrl-click opens the text field filled with the atom's full label.
		assertEquals("N", c.atom_text.getText());
		enter(c.atom_text, "13C");
		assertEquals("13C", atom(100, 100).getFullLabel());
		edt(() -> cp.doUndo());
		assertEquals("N", atom(100, 100).getFullLabel());
		// the text shown for a radical reads back as the same radical
		click(160, 100, InputEvent.CTRL_DOWN_MASK);
		enter(c.atom_text, "C2*");
		click(160, 100, InputEvent.CTRL_DOWN_MASK);
		enter(c.atom_text, c.atom_text.getText());
		assertEquals(2, atom(160, 100).getRadical());
		assertEquals("C", atom(160, 100).getLabel());
	}

	/** A rectangle across a bond makes a bracket crossing it; a press on its label edits it. */
	public void testBracket() throws Exception {
		tool(CompoundPanel.SINGLE_BOND);
		drag(100, 100, 200, 100);
		tool(CompoundPanel.BRACKET);
		// The rectangle from x 130 to 170 spans the middle of the bond drawn from 100 to 200.
		drag(130, 60, 170, 140);
		assertEquals(1, cp.reaction.bracketNum());
		Bracket b = cp.reaction.getBracket(0);
		assertEquals(2, b.getBonds().size());
		assertTrue(b.DX(s(), 1, 2) < b.DX(s(), 1, 1));
		// The press lands 2 pixels right of and 4 above the bracket's first point, where its label
		// is; the default label is "n".
		click(b.DX(s(), 0, 0) + 2, b.DY(s(), 0, 0) - 4);
		assertEquals("n", c.bracket_text.getText());
		enter(c.bracket_text, "3");
		assertEquals("3", cp.reaction.getBracket(0).getLabel());
		edt(() -> cp.doUndo());
		assertEquals("n", cp.reaction.getBracket(0).getLabel());
	}

	/** A click removes the atom, bond, arrow, bracket or bracket label under it. */
	public void testErase() throws Exception {
		tool(CompoundPanel.SINGLE_BOND);
		drag(100, 100, 160, 100);
		drag(160, 100, 220, 100);
		drag(100, 200, 160, 200);
		tool(CompoundPanel.BRACKET);
		// Two bracket rectangles are drawn at x 300 to 360, one at y 100 to 160 and one at y 200
		// to 260.
		drag(300, 100, 360, 160);
		drag(300, 200, 360, 260);
		cp.reaction.addObject(new ReactionArrow(100, 300, ReactionArrow.RIGHT, 80), 0);
		tool(CompoundPanel.ERASE);
		// x 296 is just left of the first rectangle's edge. After this click the remaining bracket
		// is erased through a press on its label, leaving none.
		click(296, 130);
		Bracket b = cp.reaction.getBracket(0);
		click(b.DX(s(), 0, 0) + 2, b.DY(s(), 0, 0) - 4);
		assertEquals(0, cp.reaction.bracketNum());
		// x 140 lies on the arrow, which runs from 100 for 80 pixels along y 300.
		click(140, 300);
		assertNull(cp.reaction.getReactionArrow());
		// Erasing the lone lower bond leaves only the upper molecule.
		click(130, 200);
		assertEquals(1, cp.reaction.objectNum());
		// Erasing the chain's end atom at 220 leaves 2 of its 3 atoms, and undo restores the
		// third.
		click(220, 100);
		assertEquals(2, mol(0).getAtomNum());
		edt(() -> cp.doUndo());
		assertEquals(3, mol(0).getAtomNum());
	}

	/** Rectangle and lasso, shift toggles, keys act on the selection, double-click opens dialogs. */
	public void testSelect() throws Exception {
		tool(CompoundPanel.SINGLE_BOND);
		drag(100, 100, 160, 100);
		drag(100, 200, 160, 200);
		tool(CompoundPanel.SELECT);
		// The rectangle covers the upper bond and its two atoms, so 3 items are selected.
		drag(90, 90, 170, 110);
		assertEquals(3, c.editmode.selected.size());
		click(100, 200, InputEvent.SHIFT_DOWN_MASK);
		assertTrue(atom(100, 200).isSelect());
		click(100, 200, InputEvent.SHIFT_DOWN_MASK);
		assertFalse(atom(100, 200).isSelect());
		// After shift-right and plain down, the atom from 100,100 is found at 110,101.
		key(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK);
		key(KeyEvent.VK_DOWN, 0);
		assertNotNull(atom(110, 101));
		key(KeyEvent.VK_ESCAPE, 0);
		assertEquals(0, c.editmode.selected.size());
		// Setting status 3 on graphicButton2[0] before choosing SELECT again leaves select_mode 0,
		// and the polygon drag below acts as the lasso.
		cp.graphicButton2[0].setStatus(3);
		tool(CompoundPanel.SELECT);
		assertEquals(0, c.editmode.select_mode);
		mouse(MouseEvent.MOUSE_PRESSED, 90, 190, 1, 0);
		// The path closes round the lower bond at y 200, selecting its 3 items; Delete then leaves
		// one molecule.
		int[][] p = {{130, 180}, {170, 190}, {170, 210}, {90, 210}};
		for (int i = 0; i < p.length; i++) mouse(MouseEvent.MOUSE_DRAGGED, p[i][0], p[i][1], 1, 0);
		mouse(MouseEvent.MOUSE_RELEASED, 90, 210, 1, 0);
		assertEquals(3, c.editmode.selected.size());
		key(KeyEvent.VK_DELETE, 0);
		assertEquals(1, cp.reaction.objectNum());
		// The Dialogs object is built with its answer before the double click, and done() gives
		// text that starts with the opened dialog's name.
		Dialogs d = new Dialogs(new String[] {"OK"});
		doubleClick(110, 101);
		assertTrue(d.done().startsWith("Atom Preferences Dialog: "));
		d = new Dialogs(new String[] {"OK"});
		doubleClick(140, 101);
		assertTrue(d.done().startsWith("Bond Preferences Dialog: "));
	}

	/** A drag moves the selection; undo puts it back; atoms dropped on atoms fuse the molecules. */
	public void testMove() throws Exception {
		tool(CompoundPanel.CYCLO_6);
		click(100, 100);
		click(300, 100);
		tool(CompoundPanel.SELECT);
		// The rectangle selects only the ring clicked at 300,100.
		drag(250, 50, 350, 150);
		// The press at 300,70 is on the selected ring's top atom, and the drag moves the ring down
		// 100.
		drag(300, 70, 300, 170);
		assertNotNull(atom(300, 170));
		edt(() -> cp.doUndo());
		assertNotNull(atom(300, 70));
		drag(250, 50, 350, 150);
		// The ring is dragged so two of its atoms land on two atoms of the first ring. They fuse
		// into 6 + 6 − 2 atoms and 6 + 6 − 1 bonds.
		drag(274, 85, 128, 86);
		assertEquals(1, cp.reaction.objectNum());
		assertEquals(10, mol(0).getAtomNum());
		assertEquals(11, mol(0).getBondNum());
	}

	/** A drag in rotation mode turns the selection about the frame's centre; undo after a flip of a new selection undoes the flip only. */
	public void testRotation() throws Exception {
		tool(CompoundPanel.SINGLE_BOND);
		drag(100, 100, 160, 100);
		edt(() -> cp.selectAllObject());
		tool(CompoundPanel.ROTATION);
		// The drag from 180,100 to 130,150 turns 90 degrees about the centre 130,100. The atoms at
		// 100,100 and 160,100 go to 130,70 and 130,130.
		drag(180, 100, 130, 150);
		assertNotNull(atom(130, 70));
		assertNotNull(atom(130, 130));
		edt(() -> cp.doUndo());
		assertNotNull(atom(160, 100));
		tool(CompoundPanel.SINGLE_BOND);
		drag(160, 100, 160, 160);
		tool(CompoundPanel.SELECT);
		// The rectangle selects both bonds and all three atoms before the flip. Undo must bring
		// back the vertical bond at x 160, not the earlier rotation state.
		drag(90, 90, 170, 170);
		edt(() -> cp.flipHorizontal());
		edt(() -> cp.doUndo());
		assertNotNull(bond(160, 130));
	}

	void menu(MenuItem m) throws Exception {
		edt(() -> m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getLabel())));
	}

	/** The Edit menu on a drawing, and staff mode's Adjust Structure and Create Text. */
	public void testEditMenu() throws Exception {
		CompoundInterface pi = cp.getCompundPI();
		tool(CompoundPanel.SINGLE_BOND);
		// The bond runs from 100,100 to 160,130. The vertical flip moves the atom at 100,100 to
		// 100,130, and the horizontal flip then moves it to 160,130.
		drag(100, 100, 160, 130);
		menu(pi.selectAllMI);
		assertEquals(3, c.editmode.selected.size());
		menu(pi.flipVerticalMI);
		assertNotNull(atom(100, 130));
		menu(pi.flipHorizontalMI);
		assertNotNull(atom(160, 130));
		// Copy, paste and duplicate give the original plus two copies.
		menu(pi.copyMI);
		menu(pi.pasteMI);
		menu(pi.duplicateMI);
		assertEquals(3, cp.reaction.objectNum());
		// Delete removes only the selected duplicate, and undo brings it back.
		menu(pi.deleteMI);
		assertEquals(2, cp.reaction.objectNum());
		menu(pi.undoMI);
		assertEquals(3, cp.reaction.objectNum());
		menu(pi.selectAllMI);
		menu(pi.cutMI);
		assertEquals(0, cp.reaction.objectNum());
		menu(pi.pasteMI);
		assertEquals(3, cp.reaction.objectNum());
		menu(pi.selectAllMI);
		menu(pi.adjustmentMI);
		Atom a = mol(0).getAtom(1);
		// Adjust Structure leaves each x on a multiple of 1/8, so x·8 is a whole number.
		assertEquals(a.x * 8, Math.rint(a.x * 8), 1e-9);
		// The answers "OK" and "Hello" are queued before Create Text opens its dialog; the text's
		// content is "Hello".
		Dialogs d = new Dialogs(new String[] {"OK", "Hello"});
		menu(pi.createTextMI);
		d.done();
		assertEquals(1, c.texts.size());
		// The canvas repaints and the test waits 300 ms, so the text is drawn before the click at
		// 5,10 selects it.
		edt(() -> c.repaint());
		Thread.sleep(300);
		tool(CompoundPanel.SELECT);
		click(5, 10);
		assertEquals("Hello", c.selectedText.getText());
		key(KeyEvent.VK_DELETE, 0);
		assertEquals(0, c.texts.size());
		tool(CompoundPanel.SINGLE_BOND);
		drag(300, 300, 360, 300);
		tool(CompoundPanel.SELECT);
		click(330, 300);
		// A click on a bond in select mode selects that bond alone; cut then removes it.
		assertEquals(1, c.editmode.selected.size());
		menu(pi.cutMI);
		assertNull(bond(330, 300));
	}

	/** A drawing saved as MOL and opened again is the same structure, the same way up. */
	public void testSaveOpen() throws Exception {
		tool(CompoundPanel.BENZENE);
		click(200, 200);
		tool(CompoundPanel.SINGLE_BOND);
		// Clicking benzene's top atom at 200,170 adds a bond up to 200,140, which is then labelled
		// N+.
		click(200, 170);
		tool(CompoundPanel.LABEL);
		click(200, 140);
		choose("other");
		enter(c.atom_text, "N+");
		// Files go under the home folder in a folder named after the test, and a t.mol left from a
		// past run is deleted first.
		File dir = new File(System.getProperty("user.home"), getName());
		dir.mkdirs();
		new File(dir, "t.mol").delete();
		edt(() -> cp.saveFile(dir.getPath(), "t.mol"));
		edt(() -> cp.openFile(new File(dir, "t.mol")));
		assertEquals(1, cp.reaction.objectNum());
		Molecule m = mol(0);
		assertEquals(7, m.getAtomNum());
		assertEquals(7, m.getBondNum());
		// Atom 7 is the added N and atom 1 is the top ring atom. The N must be 30 pixels above it
		// after reopening, not below.
		Atom n = m.getAtom(7), top = m.getAtom(1);
		assertEquals("N", n.getLabel());
		assertEquals(1, n.getCharge());
		assertEquals(0, n.DX(s()) - top.DX(s()), 1);
		assertEquals(-30, n.DY(s()) - top.DY(s()), 1);
		int d = 0;
		for (int j = 1; j <= m.getBondNum(); j++) d += m.getBond(j).getOrder() - 1;
		assertEquals(3, d);
	}

	/** --png draws a file as the canvas does: the same way up, bonds FIXED_LENGTH long. */
	public void testPng() throws Exception {
		File in = new File(System.getProperty("user.home"), "canvas.mol"), out = new File(in.getPath() + ".png");
		out.delete();
		FileWriter w = new FileWriter(in);
		// A three-atom MOL with 1.4-unit bonds: O at 0,0, C at 1.4,0 and O at 1.4,1.4.
		w.write("L\n\n\n  3  2  0  0  0  0  0  0  0  0999 V2000\n"
			+ "    0.0000    0.0000    0.0000 O   0  0\n    1.4000    0.0000    0.0000 C   0  0\n"
			+ "    1.4000    1.4000    0.0000 O   0  0\n  1  2  1  0\n  2  3  1  0\nM  END\n");
		w.close();
		assertTrue(KegDrawUtil.createPngfileFromCompoundfile(in, out));
		BufferedImage img = ImageIO.read(out);
		assertTrue(img.getWidth() > 40 && img.getWidth() < 70);
		assertTrue(img.getHeight() > 40 && img.getHeight() < 70);
		// With file y pointing up, the upper left of the image holds no atom, so the left half of
		// the top third must be white.
		for (int x = 0; x < img.getWidth() / 2; x++) {
			for (int y = 0; y < img.getHeight() / 3; y++) assertEquals(0xffffff, img.getRGB(x, y) & 0xffffff);
		}
	}
}
