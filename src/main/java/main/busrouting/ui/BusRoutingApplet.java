package main.busrouting.ui;

import java.applet.Applet;

public class BusRoutingApplet extends Applet {

	@Override
	public void init() {
		// Runs the canvas entry point on its own thread so init returns at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				BusRoutingCanvas.main(new String[0]);
			}
		}).start();
	}
}
