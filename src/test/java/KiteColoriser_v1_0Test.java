/*
 * Tests a Processing sketch that dresses a kite template with materials by driving its real
 * window. A daemon thread starts one sketch for the whole class. Each test then posts mouse events
 * to it and waits for frames before it reads fields or pixel arrays. All tests share that sketch
 * and whatever state earlier tests left, so tests that depend on a mode set it first, for example
 * with set3D. Pixel constants index 600-wide images as row*600+column.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.event.MouseEvent;

// Runs the real sketch in its window (under Xvfb) and clicks it through its own event queue.
public class KiteColoriser_v1_0Test {

	/**
	 * One instance shared by every test. JUnit does not promise the order of tests, so a test must
	 * not expect another to have run first.
	 */
	static KiteColoriser_v1_0 sketch;
	/**
	 * Passed as the sketch path, so the save button writes kite.png here.
	 */
	static File sketchFolder;

	// Template pixel (x, y) is shown at window (x+10, y+10).
	static final int TOP_LEFT = 90*600+190;      // grey 60
	/**
	 * Row 200, column 410, which is shown at window (420, 210), the second click in the reset
	 * test.
	 */
	static final int BOTTOM_RIGHT = 200*600+410; // grey 210
	/**
	 * Row 90, column 298.
	 */
	static final int BESIDE_SPAR = 90*600+298;   // grey 60, next to the black spar at x 299
	/**
	 * Shown at window (310, 100).
	 */
	static final int SPAR = 90*600+300;          // grey 0
	/**
	 * Row 10, column 10, which is shown at window (20, 20).
	 */
	static final int OUTSIDE = 10*600+10;        // grey 255

	@BeforeClass
	public static void start() throws Exception {
		sketchFolder = Files.createTempDirectory("kite").toFile();
		sketch = new KiteColoriser_v1_0();
		// runSketch waits for setup() to end, so a sketch that fails to start must not hold the run.
		Thread starter = new Thread(() -> PApplet.runSketch(
				new String[] { "--sketch-path=" + sketchFolder, "KiteColoriser_v1_0" }, sketch));
		// As a daemon, a sketch thread that never returns cannot keep the JVM alive after the
		// tests.
		starter.setDaemon(true);
		starter.start();
		// Waiting for frames proves that setup ended and drawing began before any test runs.
		frames(3);
	}

	static void frames(int n) throws InterruptedException {
		int end = sketch.frameCount + n;
		// Polls every 10 ms up to 2000 times, giving about 20 s before the assertion fails.
		for (int i = 0; i < 2000 && sketch.frameCount < end; i++) Thread.sleep(10);
		assertTrue("the sketch draws frames", sketch.frameCount >= end);
	}

	static void click(int x, int y) throws InterruptedException {
		long now = System.currentTimeMillis();
		// postEvent only queues the events; the sketch handles them on its own thread between
		// frames, so click waits two frames before callers read state.
		sketch.postEvent(new MouseEvent(null, now, MouseEvent.MOVE, 0, x, y, 0, 0));
		sketch.postEvent(new MouseEvent(null, now, MouseEvent.CLICK, 0, x, y, PApplet.LEFT, 1));
		frames(2);
	}

	static void material(int i) throws InterruptedException {
		// Six buttons per row, 38 px apart; material 7 is column 1, row 1, at (83, 423).
		click(45+(i%6)*38, 385+(i/6)*38);
	}

	static void set3D(boolean on) throws InterruptedException {
		// The button toggles, so it is clicked only when the state differs.
		if (sketch.effect3D != on) click(504, 530);
	}

	static int alpha(int c) {
		// The unsigned shift keeps alpha in 0..255 instead of sign-extending.
		return c >>> 24;
	}

	@Test
	public void startLoadsEveryImageAndDraws() {
		assertNotNull(sketch.guiBase);
		assertEquals(600, sketch.kiteTemplate.width);
		assertNotNull(sketch.kiteShadow);
		for (int i = 0; i < 5; i++) assertTrue(sketch.kiteBackground[i].width > 0);
		for (int i = 0; i < 22; i++) assertTrue(sketch.materials[i].width > 0);
		assertEquals(600, sketch.kiteResult.width);
		assertEquals(300, sketch.kiteResult.height);
		assertEquals(600, sketch.kiteEdges.width);
		assertEquals(300, sketch.kiteEdges.height);
		assertEquals(620, sketch.width);
		assertEquals(630, sketch.height);
	}

	@Test
	public void materialButtonMakesItActive() throws Exception {
		material(7);
		assertEquals(7, sketch.activeMaterial);
	}

	@Test
	public void clickOnPartDressesThatPartAlone() throws Exception {
		set3D(false);
		// Reset first, so every grey except the clicked one still maps to material 0.
		click(504, 597);
		material(4);
		click(200, 100);
		// Window (200, 100) is template (190, 90), which holds grey 60.
		assertEquals(4, sketch.mappingGreys2Materials[60]);
		assertEquals(sketch.materials[4].pixels[TOP_LEFT], sketch.kiteResult.pixels[TOP_LEFT]);
		assertEquals(sketch.materials[0].pixels[BOTTOM_RIGHT], sketch.kiteResult.pixels[BOTTOM_RIGHT]);
	}

	@Test
	public void backgroundButtonMakesItActive() throws Exception {
		// Background buttons sit in the column at x 330; y 423 is the second row, so index 1.
		click(330, 385+38);
		assertEquals(1, sketch.activeBackground);
	}

	@Test
	public void seamsSquaresSetStateAndLightAlone() throws Exception {
		int[] xs = { 449, 504, 557 };
		for (int s = 0; s < 3; s++) {
			click(xs[s], 391);
			assertEquals(s, sketch.seamsState);
			// Exactly the chosen seams button is opaque.
			for (int b = 0; b < 3; b++) assertEquals(b == s ? 255 : 0, alpha(sketch.seamsButtons[b].bColor));
		}
		assertEquals(255, alpha(sketch.kiteEdges.pixels[BESIDE_SPAR]));
		assertEquals(0, alpha(sketch.kiteEdges.pixels[TOP_LEFT]));
	}

	@Test
	public void resetSendsEveryGreyBackToMaterialZero() throws Exception {
		material(5);
		click(200, 100);
		click(420, 210);
		click(504, 597);
		assertArrayEquals(new int[256], sketch.mappingGreys2Materials);
	}

	@Test
	public void effect3DButtonTogglesAndDarkens() throws Exception {
		set3D(false);
		float off = sketch.brightness(sketch.kiteResult.pixels[TOP_LEFT]);
		click(504, 530);
		assertTrue(sketch.effect3D);
		assertTrue(sketch.brightness(sketch.kiteResult.pixels[TOP_LEFT]) < off);
	}

	@Test
	public void saveButtonWritesTheWindow() throws Exception {
		File kite = new File(sketchFolder, "kite.png");
		click(504, 563);
		for (int i = 0; i < 500 && !kite.exists(); i++) Thread.sleep(10);
		// The file may appear before it is fully written, so the test waits a little longer before
		// reading it.
		Thread.sleep(200);
		BufferedImage saved = ImageIO.read(kite);
		assertEquals(620, saved.getWidth());
		assertEquals(630, saved.getHeight());
	}

	@Test
	public void clickBetweenKiteAndGuiChangesNothing() throws Exception {
		int[] mapping = sketch.mappingGreys2Materials.clone();
		int material = sketch.activeMaterial, background = sketch.activeBackground, seams = sketch.seamsState;
		boolean effect = sketch.effect3D;
		// These points fall in the gap between the kite and the button rows.
		click(45, 311);
		click(330, 319);
		assertArrayEquals(mapping, sketch.mappingGreys2Materials);
		assertEquals(material, sketch.activeMaterial);
		assertEquals(background, sketch.activeBackground);
		assertEquals(seams, sketch.seamsState);
		assertEquals(effect, sketch.effect3D);
	}

	@Test
	public void isInsideTakesBothEdges() {
		assertTrue(sketch.isInside(10, 10, 10, 10, 30, 30));
		// Both edges count: 10+30 = 40 is inside, and 41 is not.
		assertTrue(sketch.isInside(40, 40, 10, 10, 30, 30));
		assertFalse(sketch.isInside(41, 40, 10, 10, 30, 30));
		assertFalse(sketch.isInside(40, 41, 10, 10, 30, 30));
		assertFalse(sketch.isInside(9, 10, 10, 10, 30, 30));
	}

	@Test
	public void clicksOnWhiteAndOutlinesChangeNoVisiblePart() throws Exception {
		set3D(false); // with 3D on, each frame writes a pixel twice and a copy may catch the first
		int[] before = sketch.kiteResult.pixels.clone();
		material(3);
		click(20, 20);
		click(310, 100);
		assertEquals(3, sketch.mappingGreys2Materials[255]);
		assertEquals(3, sketch.mappingGreys2Materials[0]);
		// Greys 255 and 0 now map to material 3, yet no pixel changes.
		assertArrayEquals(before, sketch.kiteResult.pixels);
		assertEquals(0, alpha(sketch.kiteResult.pixels[OUTSIDE]));
		assertEquals(0xFF000000, sketch.kiteResult.pixels[SPAR]);
	}

	@Test
	public void isBorderStaysInsideTheArrayAtBothEnds() {
		// The first and last indices must return without reading outside the array.
		assertFalse(sketch.isBorder(0));
		assertFalse(sketch.isBorder(600*300-1));
		assertTrue(sketch.isBorder(BESIDE_SPAR));
	}
}
