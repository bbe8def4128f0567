import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *  Class that loads images for the NeckerCube applet
 *  This is run as a separate thread to prevent the drawing routine from
 *  bogging down while loading the (possibly large) image file
 */

public class NeckerCubeImage extends Thread {
	// panel whose image lists are filled by this class
	private NeckerCubePnl owner;
	/**
	 * Priority used by run: one below the value passed to the constructor, floored at
	 * Thread.MIN_PRIORITY. For example, 5 gives 4, and 1 gives MIN_PRIORITY.
	 */
	private int priority;
	
	// Constructor
	NeckerCubeImage(NeckerCubePnl own, int pri) {
		owner = own;
		priority = pri - 1;
		if (priority < Thread.MIN_PRIORITY) {
			priority = Thread.MIN_PRIORITY;
		}
	}
	
	/**
	 * Chooses the source by prefix only, so https and any other scheme fall through to the
	 * resource loader.
	 */
	private Image loadImage(String imagePath) {
		Image img;
		if (imagePath.startsWith("http://") ) {
			img = loadImageFromHTTP(imagePath);
		}
		else {
			img = loadImageFromJar(imagePath);
		}
		return img;
	}

	private Image loadImageFromHTTP(String urlString) {
		MediaTracker tracker = new MediaTracker(owner.owner);
		URL imageURL;
		try  { imageURL = new URL(urlString);	}
		catch (MalformedURLException e){
			System.out.println("MalformedURLException on URL " + urlString);
			return null;
		}
		Image myImage= owner.owner.getImage(imageURL);
		tracker.addImage(myImage, 1);

		// Blocks until the image has finished loading or has failed. An interrupt ends the wait
		// early, and the checks below still run.
		try { tracker.waitForAll(); }
		catch (InterruptedException e){ }
		
		if(tracker.isErrorID(1)) {
			System.out.println("Error loading image "+ urlString);
			return null;
		}
		// A negative width or height means the size is still unknown, so the image is rejected.
		if(myImage.getWidth(null) < 0 || myImage.getHeight(null) < 0) {
			System.out.println("Image "+ urlString + " has invalid width or height");
			return null;
		} else {return myImage; }
	}

	
	private Image loadImageFromJar(String imageName) {
		MediaTracker tracker = new MediaTracker(owner.owner);

		InputStream is = getClass().getResourceAsStream("images/" + 
				imageName);
		if (is == null) {
			System.out.println("getResourceAsStream returned null for "+imageName);
			return null;
		}

		// The buffer starts at 256 bytes and doubles whenever it is full. A 600-byte resource
		// grows it 256 to 512 to 1024, pos ends at 600, and the next read returns -1.
		byte[] ba = new byte[256];
		int pos =0;
		try {
			for(;;) {
				int ntoread = ba.length - pos;
				if (ntoread == 0) {
					byte[] newBa = new byte[ba.length * 2];
					System.arraycopy(ba, 0, newBa, 0, ba.length);
					ba = newBa;
				}
				else {
					int nread = is.read(ba, pos, ntoread);
					if (nread < 0) break;
					pos += nread;
				}
			}
		}
		catch (IOException e) {
			throw new RuntimeException("IOException loading image "+imageName);
		}
		finally {
			try { is.close(); }
			catch (IOException e) { }
		}

		// Only the first pos bytes are decoded; the rest of the buffer is spare capacity.
		Image myImage = Toolkit.getDefaultToolkit().createImage(ba,0,pos);

		tracker.addImage(myImage, 1);

		try { tracker.waitForAll(); }
		catch (InterruptedException e){ }

		if(tracker.isErrorID(1)) {
			System.out.println("Error loading image "+ imageName);
			return null;
		}
		if(myImage.getWidth(null) < 0 || myImage.getHeight(null) < 0) {
			System.out.println("Image "+ imageName + " has invalid width or height");
			return null;
		} else {return myImage; }
	}

	
	@Override
	public void run() {		
		// Load Each image if necessary.
		setPriority(priority);
		// List sizes are read once, so names added after the thread starts are not loaded.
		int numh = owner.horzImageNames.size();
		int numv = owner.vertImageNames.size();
		boolean bDone = false;
		// Each pass handles index m of both lists, and bDone stays true only once m is past the
		// end of both. With 2 vertical and 3 horizontal names, passes 0 to 3 run and the loop
		// stops after pass 3.
		for(int m = 0; !bDone; m++) {
			
			bDone = true;
			// vertical sets.
			if (m < numv) {
				bDone = false;
				// an already loaded vertical image skips this index entirely
				if (owner.bDoneVertURL[m]) continue;
				String imageName = owner.vertImageNames.elementAt(m);
				System.out.println("Loading image: "+imageName);
				Image newImage = loadImage(imageName);
				if (newImage != null) {
					// Images go into the next free slot, so slot positions differ from name
					// indexes whenever an earlier load failed.
					owner.vertImages[owner.vertNumImages] = newImage;
					owner.vertNumImages++;
				}
				// The index is marked done even when loading failed, so it is never retried.
				owner.bDoneVertURL[m] = true;
			}
			// horizontal sets.
			if (m < numh) {
				bDone = false;
				if (!owner.bDoneHorzURL[m]) {
					String imageName = owner.horzImageNames.elementAt(m);
					System.out.println("Loading image: "+imageName);
					Image newImage = loadImage(imageName);
					if (newImage != null) {
						owner.horzImages[owner.horzNumImages] = newImage;
						owner.horzNumImages++;
					}
					owner.bDoneHorzURL[m] = true;
				}
			}
		}
		System.out.println("Finished Loading Images");
		// Set last, after every array entry and count has been written.
		owner.bDoneImages = true;
	}
}
