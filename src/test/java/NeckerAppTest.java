/*
 * Tests start the program through NeckerApp.main with argument strings, find its frame, and paint
 * the panel into a BufferedImage whose pixel colours are counted or compared. They read and set
 * the panel's package-level fields (angle, bDoneImages, the image counts and flags) directly.
 * After each test closeAll stops every NeckerApp and disposes every frame, so the next start finds
 * only its own window. Image tests wait on bDoneImages for the background loader, one of them
 * serving files from a local HTTP server, and the Info test reads real screen pixels with Robot.
 */
import static org.junit.Assert.*;

import com.rennoren.apputil.AppInfoFrame;
import com.rennoren.apputil.AppUtil;
import com.sun.net.httpserver.HttpServer;

import java.awt.AWTException;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Starts the program through NeckerApp.main, as a user does, and checks what it shows.
 */
public class NeckerAppTest {
	/**
	 * Colours as 24-bit RGB with alpha masked off; BEAM is BEAM_COLOR (255, 220, 120) written as
	 * 0xffdc78.
	 */
	private static final int WHITE = 0xffffff, BLACK = 0, BEAM = 0xffdc78;
	/**
	 * Colours the tests expect at pixel (2, 2) when landscape.png or portrait.png fills the
	 * background.
	 */
	private static final int LANDSCAPE = 0xa0c8f0, PORTRAIT = 0xb0e0a0;

	@After
	public void closeAll() {
		for (Frame f : Frame.getFrames()) {
			// Stopping first nulls animThread, so the animation loop ends instead of repainting a
			// disposed window.
			if (f.getComponentCount() > 0 && f.getComponent(0) instanceof NeckerApp)
				((NeckerApp) f.getComponent(0)).stop();
			f.dispose();
		}
	}

	/**
	 * Keeps the last displayable frame that is not an Info window, or null if there is none.
	 */
	private static Frame start(String... args) {
		NeckerApp.main(args);
		Frame found = null;
		for (Frame f : Frame.getFrames())
			if (f.isDisplayable() && !(f instanceof AppInfoFrame)) found = f;
		return found;
	}

	private static NeckerCubePnl panelOf(Frame f) {
		// Relies on the frame's first child being the NeckerApp container, whose first child is
		// the panel.
		return (NeckerCubePnl) ((Container) f.getComponent(0)).getComponent(0);
	}

	private static BufferedImage paint(NeckerCubePnl pnl) {
		BufferedImage img = new BufferedImage(pnl.getWidth(), pnl.getHeight(), BufferedImage.TYPE_INT_RGB);
		// paint, not update, is called, so no offscreen image is involved and the current panel
		// size is drawn.
		pnl.paint(img.getGraphics());
		return img;
	}

	private static int rgb(BufferedImage img, int x, int y) {
		// getRGB returns ARGB; the mask drops alpha so values compare with the constants.
		return img.getRGB(x, y) & 0xffffff;
	}

	private static int[] pixels(BufferedImage img) {
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	private static int count(BufferedImage img, int color) {
		int n = 0;
		for (int p : pixels(img))
			if ((p & 0xffffff) == color) n++;
		return n;
	}

	/** The bounds of the black pixels: the cube's edges. */
	private static Rectangle blackBounds(BufferedImage img) {
		Rectangle r = null;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if (rgb(img, x, y) == BLACK) {
					// Rectangle.add grows r to the union; r stays null when no pixel is black.
					if (r == null) r = new Rectangle(x, y, 1, 1);
					else r.add(new Rectangle(x, y, 1, 1));
				}
		return r;
	}

	private static void waitForImages(NeckerCubePnl pnl) throws InterruptedException {
		// Waits at most 200 x 50 ms = 10 seconds.
		for (int k = 0; k < 200 && !pnl.bDoneImages; k++)
			Thread.sleep(50);
		assertTrue("the loader finished", pnl.bDoneImages);
	}

	@Test
	public void startOpensTheWindowWithThePanelSizeFromTheArguments() {
		Frame f = start("size=250");
		assertEquals("Animated Necker Cube", f.getTitle());
		assertTrue(f.isVisible());
		assertEquals(new Dimension(250, 250), panelOf(f).getSize());
		f.dispose();

		// The expected preferred sizes: 50 is raised to 100, 5000 lowered to 3000, and a
		// non-number gives 400.
		String[][] cases = { { "size=50", "100" }, { "size=5000", "3000" }, { "size=big", "400" } };
		for (String[] c : cases) {
			f = start(c[0]);
			int side = Integer.parseInt(c[1]);
			assertEquals(c[0], new Dimension(side, side), panelOf(f).getPreferredSize());
			f.dispose();
		}
	}

	@Test
	public void parseAppArgsFollowsItsRules() {
		String[] keywords = { "a", "b", "c" };
		// Expected: a value keeps later '=' signs, the first b wins, d is not a keyword, and
		// neither "c" nor "=4" sets c, so it stays null.
		String[] args = { "a=x=y", "b=1", "b=2", "d=3", "c", "=4" };
		assertArrayEquals(new String[] { "x=y", "1", null }, AppUtil.parseAppArgs(keywords, args));
	}

	@Test
	public void panelDrawsTheTurningCubeCentredOnWhite() throws InterruptedException {
		NeckerCubePnl pnl = panelOf(start("size=300"));
		BufferedImage first = paint(pnl);
		assertEquals(WHITE, rgb(first, 2, 2));
		assertTrue("edges drawn", count(first, BLACK) > 300);
		Rectangle r = blackBounds(first);
		// scale is 300 / 4.5 = 66.7 and corners reach at most about 94 pixels from the centre 150,
		// so edges lie within 56..244.
		assertTrue("cube fits with a margin: " + r, new Rectangle(20, 20, 260, 260).contains(r));

		// 300 ms is about seven 40 ms steps, enough to change the drawn pose.
		Thread.sleep(300);
		assertFalse("the cube turns", Arrays.equals(pixels(first), pixels(paint(pnl))));

		// A wide panel: the cube follows its centre and its smaller side.
		pnl.setSize(500, 200);
		// scale is now 200 / 4.5 = 44.4, centred at (250, 100).
		r = blackBounds(paint(pnl));
		assertEquals(250, r.getCenterX(), 2);
		assertEquals(100, r.getCenterY(), 2);
		// Vertical reach is at most 44.4 x (cos 25° + 1.414 x sin 25°) = 44.4 x 1.50 = 67, so
		// edges span about 33..167.
		assertTrue("fits the height: " + r, r.y > 10 && r.y + r.height < 190);
	}

	@Test
	public void beamoptChoosesLinesOrBeamsInEitherOrder() throws InterruptedException {
		String[] opts = { "0", "1", "2", "9" };
		BufferedImage[] imgs = new BufferedImage[opts.length];
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		for (int k = 0; k < opts.length; k++) {
			// Captures output because init prints the invalid-value message while main runs.
			System.setOut(new PrintStream(printed, true));
			NeckerCubePnl pnl;
			try {
				pnl = panelOf(start("size=300", "beamopt=" + opts[k]));
			} finally {
				System.setOut(out);
			}
			// Stopping the thread and waiting past one 40 ms step keeps angle fixed, so all four
			// images show the same pose.
			pnl.stop();
			Thread.sleep(100);
			pnl.angle = 0.5;
			imgs[k] = paint(pnl);
		}
		assertEquals(0, count(imgs[0], BEAM));
		assertTrue(count(imgs[1], BEAM) > 1000);
		assertTrue(count(imgs[2], BEAM) > 1000);
		// Overlapping beams cover each other differently depending on paint order.
		assertFalse("far-to-near and near-to-far differ", Arrays.equals(pixels(imgs[1]), pixels(imgs[2])));
		assertTrue(printed.toString().contains("Invalid beamopt argument: 9"));
		assertEquals("an invalid value draws lines", 0, count(imgs[3], BEAM));
		// An invalid value leaves beamopt at 0, so the picture equals the "0" one pixel for pixel.
		assertArrayEquals(pixels(imgs[0]), pixels(imgs[3]));
	}

	@Test
	public void shippedImagesFillTheBackgroundByShape() throws InterruptedException {
		NeckerCubePnl pnl = panelOf(start("size=200", "imgh1=landscape.png", "imgv1=portrait.png"));
		waitForImages(pnl);
		assertEquals(1, pnl.horzNumImages);
		assertEquals(1, pnl.vertNumImages);
		// 200 x 200 counts as wide, since width >= height.
		assertEquals(LANDSCAPE, rgb(paint(pnl), 2, 2));
		pnl.setSize(100, 200);
		assertEquals(PORTRAIT, rgb(paint(pnl), 2, 2));

		// A name missing from the jar is skipped; with no landscape image loaded, a wide panel
		// shows the portrait one.
		pnl = panelOf(start("size=200", "imgv1=nosuch.png", "imgv2=portrait.png"));
		waitForImages(pnl);
		assertEquals(1, pnl.vertNumImages);
		assertEquals(PORTRAIT, rgb(paint(pnl), 2, 2));
	}

	@Test
	public void imagesLoadOverHttpAndAFailedNameIsSkipped() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Serves the bytes of landscape.png at /bg.png and 404 for any other path.
		server.createContext("/", exchange -> {
			InputStream in = NeckerAppTest.class.getResourceAsStream("images/landscape.png");
			byte[] png = new byte[4096];
			int len = in.read(png);
			if (exchange.getRequestURI().getPath().equals("/bg.png")) {
				exchange.sendResponseHeaders(200, len);
				exchange.getResponseBody().write(png, 0, len);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		try {
			// Port 0 let the server pick a free port; the real one is read back here.
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			NeckerCubePnl pnl = panelOf(start("size=200", "imgh1=" + base + "/none.png", "imgh2=" + base + "/bg.png"));
			waitForImages(pnl);
			assertEquals(1, pnl.horzNumImages);
			// Both names are marked done, the failed one as well as the loaded one.
			assertTrue(pnl.bDoneHorzURL[0] && pnl.bDoneHorzURL[1]);
			assertEquals(LANDSCAPE, rgb(paint(pnl), 2, 2));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void infoButtonOpensTheInfoWindowBesideTheMainWindow() throws Exception {
		Frame f = start("size=300");
		// The Info button is the panel's first child.
		final Button info = (Button) panelOf(f).getComponent(0);
		// Clicked twice, on the event thread as a user's click is.
		for (int click = 0; click < 2; click++)
			EventQueue.invokeAndWait(() -> {
				for (ActionListener l : info.getActionListeners())
					l.actionPerformed(new ActionEvent(info, ActionEvent.ACTION_PERFORMED, "Info"));
			});
		List<AppInfoFrame> infos = new ArrayList<AppInfoFrame>();
		for (Frame g : Frame.getFrames())
			if (g instanceof AppInfoFrame && g.isDisplayable()) infos.add((AppInfoFrame) g);
		assertEquals("reused on the second click", 1, infos.size());
		assertTrue(infos.get(0).isVisible());
		Dimension size = infos.get(0).getSize();

		// Placement: to the left when there is no room on the right, else at the screen's right;
		// 40 pixels from the screen's edges.
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Two more Info windows placed against rectangles near the screen's right edge and
		// spanning its bottom, to check placement without moving the real window.
		EventQueue.invokeAndWait(() -> {
			new AppInfoFrame("t", "h", "c", "http://necker.example/java/necker.html")
					.displayAppInfo(new Rectangle(screenSize.width - 300, 300, 300, 300));
			new AppInfoFrame("t", "h", "c", "http://necker.example/java/necker.html")
					.displayAppInfo(new Rectangle(0, screenSize.height - 50, screenSize.width, 300));
		});
		Thread.sleep(500); // lets the windows show
		Rectangle b = f.getBounds();
		// Expected 5 pixels right of the main frame, and no higher than 40 from the top.
		assertWindowAt(b.x + b.width + 5, Math.max(b.y, 40));
		// No room on the right of the rectangle, so 5 pixels left of its x = width - 300.
		assertWindowAt(screenSize.width - 305 - size.width, 300);
		assertWindowAt(screenSize.width - size.width - 40, screenSize.height - size.height - 40);
	}

	/** Reads the screen: the Info window's grey starts at x, y. */
	private static void assertWindowAt(int x, int y) throws AWTException {
		Robot robot = new Robot();
		Color grey = new Color(235, 235, 235);
		// Grey just inside the corner, not just left of it or above it, marks the window's exact
		// top-left.
		assertEquals(grey, robot.getPixelColor(x + 2, y + 2));
		assertNotEquals(grey, robot.getPixelColor(x - 2, y + 2));
		assertNotEquals(grey, robot.getPixelColor(x + 2, y - 2));
	}
}
