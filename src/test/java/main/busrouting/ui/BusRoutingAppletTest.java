package main.busrouting.ui;

import org.junit.Test;

import main.Ui;
import main.busrouting.Bus;
import main.busrouting.BusRoute;

// Starts the program as an applet host does: the applet's init().
public class BusRoutingAppletTest {

	@Test
	public void initStartsTheSimulation() throws Exception {
		new BusRoutingApplet().init();
		// Waits for the window, so the program is up before polling its state.
		Ui.debugPanel();
		// a bus underway: the routes, buses and timetables are there and the main loop ticks
		Ui.await(() -> {
			synchronized (BusRoutingCanvas.scheduler) {
				for (BusRoute route : BusRoutingCanvas.routes)
					for (Bus bus : route.buses)
						if (bus.state == Bus.State.UNDERWAY)
							return BusRoutingCanvas.routes.size() == 8;
				return false;
			}
		}, 60);
	}
}
