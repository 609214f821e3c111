/*
 * Starts the CrazyChains MIDlet headless in MicroEmulator for every test and drives its CChGrid
 * canvas by calling commandAction and keyPressed directly, as the host would. Each test then reads
 * the balls' colours, the active chain, the game status and the scene number straight from the
 * canvas fields. The random generator is seeded after start-up, so mixing gives the same result on
 * every run.
 */
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Startet CrazyChains in MicroEmulator ohne Fenster und spielt es ueber die Commands und Tasten
 * des Canvas, so wie der Host sie weitergibt.
 */
public class CrazyChainsTest {

	/**
	 * Kept across tests so that startMIDlet can wait for a new canvas instead of taking the
	 * previous test's canvas while it is still current.
	 */
	static CChGrid last;	// Canvas des vorigen Tests
	CChGrid g;

	static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	@Before
	public void startMIDlet() throws Exception {
		// The loop below polls every 25 ms, up to 200 times (about five seconds), until a CChGrid
		// other than the previous one is shown.
		Headless.main(new String[] {"--usesystemclassloader", "CrazyChains"});
		// startApp runs on the host's own thread
		for (int i = 0; i < 200 && (!(current() instanceof CChGrid) || current() == last); i++) {
			Thread.sleep(25);
		}
		g = last = (CChGrid) current();
		g.rand = new Random(7);
	}

	void key(int gameAction) {
		// Keys are sent as the key code the canvas maps to a game action, so the test does not
		// depend on the device's keypad codes.
		g.keyPressed(g.getKeyCode(gameAction));
	}

	int[] colours() {
		int[] c = new int[g.mob.length];
		for (int i = 0; i < c.length; i++) {
			c[i] = g.mob[i].clrnr;
		}
		return c;
	}

	/** Start mixes, then every ball is put back on its colour. */
	void mixAndPutBack() {
		g.commandAction(g.cneu, g);
		for (int i = 0; i < g.mob.length; i++) {
			// destclrnr holds the colour each ball belongs on, so after this the scene is solved
			// while gsts still shows it as mixed.
			g.mob[i].clrnr = g.mob[i].destclrnr;
		}
	}

	/** LEFT unsolves the put-back scene, RIGHT solves it again. */
	void solve() {
		mixAndPutBack();
		// gsts only moves to 2 after a key turn, so the put-back scene needs one turn and its
		// reverse to be noticed.
		key(Canvas.LEFT);
		key(Canvas.RIGHT);
	}

	void assertScene(int scnr, int size, int balls, int chains) {
		assertEquals(scnr, g.scenes.scnr);
		assertEquals(size, g.elcountb);
		assertEquals(size, g.elcounth);
		assertEquals(balls, g.mob.length);
		assertEquals(chains, g.chains.length);
		assertEquals(0, g.gsts);
		assertTrue(g.winner());
	}

	@Test
	public void startShowsSceneZeroUnmixed() {
		assertScene(0, 7, 18, 3);
		int[] before = colours();
		key(Canvas.LEFT);
		key(Canvas.DOWN);
		assertArrayEquals(before, colours());
		assertEquals(0, g.actchain);
	}

	@Test
	public void startMixesInsideTheChains() {
		// Mixing only permutes colours within the chains, so adding each colour before and
		// subtracting it after must leave every counter at zero.
		int[] count = new int[10];
		for (int c : colours()) count[c]++;
		g.commandAction(g.cneu, g);
		assertEquals(1, g.gsts);
		assertEquals(0, g.actchain);
		assertFalse(g.winner());
		for (int c : colours()) count[c]--;
		assertArrayEquals(new int[10], count);
	}

	@Test
	public void leftRightTurnTheActiveChainUpDownPickAnother() {
		g.commandAction(g.cneu, g);
		key(Canvas.DOWN);
		assertEquals(1, g.actchain);
		int[] m = g.chains[1].members;
		int[] before = colours();
		key(Canvas.LEFT);
		int[] after = colours();
		int[] outside = after.clone();
		for (int i = 0; i < m.length; i++) {
			// LEFT moves each ball one place forward, so member i takes the old colour of member
			// i-1, and member 0 takes it from the last member, since (0 + n - 1) % n = n - 1.
			assertEquals(before[m[(i + m.length - 1) % m.length]], after[m[i]]);
			outside[m[i]] = before[m[i]];
		}
		assertArrayEquals("no ball outside the chain changes", before, outside);
		key(Canvas.RIGHT);
		for (int i = 0; i < m.length; i++) {
			assertEquals(after[m[(i + 1) % m.length]], g.mob[m[i]].clrnr);
		}
		key(Canvas.UP);
		// With three chains, UP goes from 1 to 0 and then wraps to 2, and DOWN from 2 wraps back
		// to 0.
		key(Canvas.UP);
		assertEquals(2, g.actchain);
		key(Canvas.DOWN);
		assertEquals(0, g.actchain);
	}

	@Test
	public void solvingShowsTheWinnerAndStopsTheKeys() {
		mixAndPutBack();
		key(Canvas.LEFT);
		assertEquals(1, g.gsts);
		assertSame(g, current());
		key(Canvas.RIGHT);
		assertEquals(2, g.gsts);
		assertTrue(current() instanceof Alert);
		assertEquals("WINNER", ((Alert) current()).getTitle());
		int[] before = colours();
		key(Canvas.LEFT);
		assertArrayEquals(before, colours());
	}

	@Test
	public void startReloadsAnUnsolvedSceneAndAdvancesASolvedOne() {
		g.commandAction(g.cneu, g);
		// Two starts on an unsolved scene stay on scene 0.
		g.commandAction(g.cneu, g);
		assertScene(0, 7, 18, 3);
		solve();
		g.commandAction(g.cneu, g);
		assertScene(1, 7, 18, 4);
		solve();
		g.commandAction(g.cneu, g);
		assertScene(2, 8, 23, 5);
		solve();
		g.commandAction(g.cneu, g);
		// After the last scene, the next start wraps around to scene 0.
		assertScene(0, 7, 18, 3);
	}

	@Test
	public void endeQuitsTheMIDlet() throws Exception {
		g.commandAction(g.cend, g);
		// The host quits the MIDlet on its own thread, so the test polls again for up to about
		// five seconds.
		for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() instanceof CrazyChains; i++) {
			Thread.sleep(25);
		}
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof CrazyChains);
		assertNotSame(g, current());
	}

	@Test
	public void splitAndSceneRules() {
		// An empty part between two separators is kept, but a trailing empty part is dropped, and
		// an empty input gives no parts.
		assertArrayEquals(new String[] {"1", "", "2"}, g.split("1cc2", "c"));
		assertArrayEquals(new String[] {"1", "2"}, g.split("1c2c", "c"));
		assertEquals(0, g.split("", "c").length);
		// The three scene strings share their start and differ only in their tail. Only the last
		// one is accepted.
		assertFalse("three parts", g.new mScene("7bFFFFFFb3d1c3d2", g).activate(0));
		assertFalse("element without position", g.new mScene("7bFFFFFFb3d1c3b0d1", g).activate(0));
		assertTrue(g.new mScene("7bFFFFFFb3d1c3d2b0d1", g).activate(0));
	}
}
