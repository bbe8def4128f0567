/*
 * Runs the animated Necker cube as a standalone program. main passes the accepted parameter names
 * and the command-line arguments to the superclass, clamps the size argument, and then launches a
 * window. init builds a square NeckerCubePnl of the clamped size, adds an Info button to the
 * panel's bottom-right corner and places the panel in the center of the layout. start and stop
 * forward to the panel, and getImage returns a toolkit image for a URL.
 */
import com.rennoren.apputil.AppInfoFrame;
import com.rennoren.apputil.NonApplet;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

/**
 * 
 * Application that displays an animated Necker cube, optionally with 
 * user-specified background images
 * @see NeckerCubePnl
 *
 */
public class NeckerApp extends NonApplet {
	private NeckerCubePnl pnlDraw;
	/**
	 * Side length in pixels of the square drawing panel; it stays 400 unless a valid size
	 * parameter replaces it.
	 */
	private int pnlSize = 400;
    private AppInfoFrame appInfoFrame;
    
	public static void main(String[] args) {

		// Construct an array of valid parameters
		String[] keywords = { "size", "beamopt", 
				"imgh1","imgh2","imgh3","imgv1","imgv2","imgv3"};
		
		NeckerApp app = new NeckerApp(keywords, args);
		// Runs before launch, so anything launch triggers already sees the clamped pnlSize.
		app.fixargs();
		
		app.launch("Animated Necker Cube");
	}
	
	private NeckerApp(String[] keywords, String[] args) {
		super(keywords, args);
	}
	
	/**
	 * Clamps the size parameter to the range 100 to 3000. For example, 50 becomes 100 and 5000
	 * becomes 3000. A non-number such as abc prints a message and leaves pnlSize at 400.
	 */
	private void fixargs() {
		// Check the size argument
		String sizearg = getParameter("size");
		if (sizearg != null) {
			try {
				int newsize = Integer.parseInt(sizearg);
				if (newsize < 100) {
					newsize = 100;
					System.out.println("Size argument rounded up to "+newsize);
				}
				if (newsize > 3000) {
					newsize = 3000;
					System.out.println("Size argument rounded down to "+newsize);
				}
				pnlSize = newsize;
			}
			catch (NumberFormatException ignore) {
				System.out.println("Invalid size argument: "+sizearg);
			}
		}
	}

    /**
     * Builds the drawing panel with its Info button.
     */
    @Override
    public void init() {
        System.out.println( getAppletInfo() );
		pnlDraw = new NeckerCubePnl(this);
		pnlDraw.setPreferredSize(new Dimension(pnlSize,pnlSize));
        pnlDraw.setLayout(new GridBagLayout());
    	Button btnInfo = new Button("Info");
    	// Keeps the button from taking keyboard focus when it is clicked.
    	btnInfo.setFocusable(false);
    	// Weights of 1 let the single grid cell fill the whole panel, so the SOUTHEAST anchor pins
    	// the button to the bottom-right corner, 2 pixels in from the bottom and right edges.
    	pnlDraw.add(btnInfo,new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.SOUTHEAST,GridBagConstraints.NONE,new Insets(0,0,2,2),0,0));
    	btnInfo.addActionListener(new ActionListener() {@Override public void actionPerformed(ActionEvent e) {
    		// The info frame is created on the first click and reused on later clicks.
    		if (appInfoFrame == null)
    			appInfoFrame = new AppInfoFrame("Animated Necker Cube","Animated Necker Cube",
    			"Copyright (c) 2017, all rights reserved","http://necker.example/java/necker.html");
    		// The info display is placed using the current bounds of the application frame.
    		appInfoFrame.displayAppInfo(getFrame().getBounds());
    	}});
		pnlDraw.init();
		this.setLayout(new BorderLayout());
		this.add(pnlDraw,BorderLayout.CENTER);
    }

    /**
     * Starts the drawing panel.
     */
    @Override
    public void start() { 
        pnlDraw.start();
    }

    /**
     * Stops the drawing panel.
     */
    @Override
    public void stop() { 
    	pnlDraw.stop();
    }

    /**
     * Method to return the name and copyright info for the applet.
     * @return String Applet copyright and name info.
     */
    public String getAppletInfo() {

        return "Necker Cube v2.0\nCopyright (c) 2017 Alex Example\n"+
        "Last updated: May 12, 2017\n" +
        "Author: Alex Example\n"+
        "http://necker.example/necker.html";
    }
	/**
	 * Toolkit images load their pixels asynchronously, so callers that need the size must wait for
	 * the image, as the MediaTracker in the image loader does.
	 */
	public Image getImage(URL imageURL) {
		return Toolkit.getDefaultToolkit().getImage(imageURL);
	}
}
