package com.rennoren.apputil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

/*
 * Wrapper to get an App-like Frame.
 */
public abstract class NonApplet extends Panel {
    
  private HashMap<String, String> argsHash;
  private Frame myFrame;
  
  abstract public void init();
  abstract public void start();
  abstract public void stop();
    
  /**
   * Every keyword gets an entry, possibly null, so a missing value and an unknown name both read
   * as null.
   */
  public NonApplet(String[] keywords, String[] args) {
    String[] foundargs = AppUtil.parseAppArgs(keywords, args);
    this.argsHash = new HashMap<String, String>();
    for (int k=0; k<foundargs.length; k++)
      this.argsHash.put(keywords[k], foundargs[k]);
    this.myFrame = new Frame();
  }
  public Frame getFrame() {
    return this.myFrame;
  }

  /**
   * init runs after the panel joins the frame but before pack, so components it adds count toward
   * the frame size. start runs once visible. Closing the frame calls stop, then exits the JVM.
   */
  public void launch(String frameTitle) {
    this.myFrame.setTitle(frameTitle);
    this.myFrame.setLayout(new BorderLayout());
    this.myFrame.add(this,"Center");
    this.myFrame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        stop();
        myFrame.dispose();
        System.exit(0);
      }
    });
    this.init();
    this.myFrame.pack();
    this.myFrame.setVisible(true);
    this.start();
  }
  
  public String getParameter(String name) {
    return this.argsHash.get(name);
  }
  
}
