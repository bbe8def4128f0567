import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 *  Panel that draws the animated Necker cube over the optional background images.
 *  The images are loaded in the background by NeckerCubeImage.
 */
public class NeckerCubePnl extends Panel implements Runnable {
	// the program whose parameters are read and which NeckerCubeImage loads URLs through
	NeckerApp owner;

	// image lists filled by NeckerCubeImage
	Vector<String> horzImageNames;
	Vector<String> vertImageNames;
	boolean[] bDoneHorzURL;
	boolean[] bDoneVertURL;
	Image[] horzImages;
	Image[] vertImages;
	volatile int horzNumImages;
	volatile int vertNumImages;
	volatile boolean bDoneImages = false;

	// 0: thin lines; 1: beams painted far to near; 2: beams painted near to far
	private int beamopt = 0;
	private volatile Thread animThread;
	// the cube's turn about the vertical axis, in radians, and the number of full turns so far
	double angle = 0;
	private int turns = 0;
	private Image offImage;

	private static final double TILT = Math.toRadians(25);
	private static final Color BEAM_COLOR = new Color(255, 220, 120);

	// Constructor
	NeckerCubePnl(NeckerApp own) {
		owner = own;
	}

	private Vector<String> readImageNames(String prefix) {
		Vector<String> names = new Vector<String>();
		for (int k = 1; k <= 3; k++) {
			String name = owner.getParameter(prefix + k);
			if (name != null) names.addElement(name);
		}
		return names;
	}

	public void init() {
		horzImageNames = readImageNames("imgh");
		vertImageNames = readImageNames("imgv");
		bDoneHorzURL = new boolean[horzImageNames.size()];
		bDoneVertURL = new boolean[vertImageNames.size()];
		horzImages = new Image[horzImageNames.size()];
		vertImages = new Image[vertImageNames.size()];

		String beamarg = owner.getParameter("beamopt");
		if (beamarg != null) {
			if (beamarg.matches("[012]"))
				beamopt = Integer.parseInt(beamarg);
			else
				System.out.println("Invalid beamopt argument: "+beamarg);
		}
	}

	public void start() {
		animThread = new Thread(this);
		animThread.start();
		if (horzImageNames.size() + vertImageNames.size() > 0 && !bDoneImages)
			new NeckerCubeImage(this, animThread.getPriority()).start();
	}

	public void stop() {
		animThread = null;
	}

	@Override
	public void run() {
		// 250 steps of 40 ms make one turn in 10 seconds.
		while (animThread == Thread.currentThread()) {
			angle += 2 * Math.PI / 250;
			if (angle >= 2 * Math.PI) {
				angle -= 2 * Math.PI;
				turns++;
			}
			repaint();
			try { Thread.sleep(40); }
			catch (InterruptedException e) { }
		}
	}

	/**
	 * Paints through an offscreen image of the panel's current size, so the animation does not
	 * flicker.
	 */
	@Override
	public void update(Graphics g) {
		Dimension d = getSize();
		if (d.width <= 0 || d.height <= 0) return;
		if (offImage == null || offImage.getWidth(null) != d.width || offImage.getHeight(null) != d.height)
			offImage = createImage(d.width, d.height);
		Graphics og = offImage.getGraphics();
		paint(og);
		og.dispose();
		g.drawImage(offImage, 0, 0, this);
	}

	@Override
	public void paint(Graphics g) {
		Dimension d = getSize();
		g.setColor(Color.white);
		g.fillRect(0, 0, d.width, d.height);

		// The set that matches the panel's shape, else the other one while it has none loaded.
		boolean horz = d.width >= d.height;
		if ((horz ? horzNumImages : vertNumImages) == 0) horz = !horz;
		Image[] images = horz ? horzImages : vertImages;
		int num = horz ? horzNumImages : vertNumImages;
		if (num > 0)
			g.drawImage(images[turns % num], 0, 0, d.width, d.height, this);

		// Corners (+-1,+-1,+-1), turned about the vertical axis, tilted so the top face shows and
		// projected in parallel. z is the depth, larger toward the viewer.
		double scale = Math.min(d.width, d.height) / 4.5;
		double cos = Math.cos(angle), sin = Math.sin(angle);
		final double[] x = new double[8], y = new double[8], z = new double[8];
		for (int i = 0; i < 8; i++) {
			double cx = (i & 1) == 0 ? -1 : 1, cy = (i & 2) == 0 ? -1 : 1, cz = (i & 4) == 0 ? -1 : 1;
			double rz = -cx * sin + cz * cos;
			x[i] = d.width / 2.0 + scale * (cx * cos + cz * sin);
			y[i] = d.height / 2.0 - scale * (cy * Math.cos(TILT) - rz * Math.sin(TILT));
			z[i] = cy * Math.sin(TILT) + rz * Math.cos(TILT);
		}
		// The 12 edges join corners that differ in one coordinate.
		int[][] edges = new int[12][];
		int n = 0;
		for (int i = 0; i < 8; i++)
			for (int bit = 1; bit < 8; bit <<= 1)
				if ((i & bit) == 0) edges[n++] = new int[] { i, i | bit };

		if (beamopt == 0) {
			g.setColor(Color.black);
			for (int[] e : edges)
				g.drawLine((int) Math.round(x[e[0]]), (int) Math.round(y[e[0]]),
						(int) Math.round(x[e[1]]), (int) Math.round(y[e[1]]));
			return;
		}

		// Beams are painted from the farthest edge to the nearest (1), or the reverse (2).
		final int order = (beamopt == 1) ? 1 : -1;
		Arrays.sort(edges, new Comparator<int[]>() {
			@Override
			public int compare(int[] a, int[] b) {
				return order * Double.compare(z[a[0]] + z[a[1]], z[b[0]] + z[b[1]]);
			}
		});
		double half = scale / 10;
		for (int[] e : edges) {
			double dx = x[e[1]] - x[e[0]], dy = y[e[1]] - y[e[0]];
			double len = Math.sqrt(dx * dx + dy * dy);
			// A band of width 2*half around the edge, lengthened by half at each end so beams
			// meet at the corners.
			double ux = dx / len * half, uy = dy / len * half;
			int[] px = new int[4], py = new int[4];
			for (int k = 0; k < 4; k++) {
				int end = (k == 1 || k == 2) ? 1 : 0;
				double along = (end == 0) ? -1 : 1, side = (k < 2) ? 1 : -1;
				px[k] = (int) Math.round(x[e[end]] + along * ux - side * uy);
				py[k] = (int) Math.round(y[e[end]] + along * uy + side * ux);
			}
			g.setColor(BEAM_COLOR);
			g.fillPolygon(px, py, 4);
			g.setColor(Color.black);
			g.drawPolygon(px, py, 4);
		}
	}
}
