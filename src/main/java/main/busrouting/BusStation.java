/*
 * A stop at integer coordinates holding the passengers waiting there; hashing and equality use
 * only the coordinates, so two stations at one point are equal whatever their names.
 */
package main.busrouting;

import quarovan.util.Asserts;

import java.util.ArrayList;
import java.util.List;

public class BusStation {

	public String name;

	public int x;
	public int y;

	public List<Bus> buses = new ArrayList<Bus>();
	public List<Passenger> passengers = new ArrayList<Passenger>();

	/**
	 * Each waiting passenger must point back to this station.
	 */
	public void verifyState() {
		for (Passenger passenger : this.passengers) {
			Asserts.assertEquals(passenger.waitingAt, this);
		}
	}

	@Override
	public int hashCode() {
		return x * 37 + y * 17;
	}

	@Override
	public boolean equals(Object obj) {
		BusStation that = (BusStation) obj;
		if (this.x == that.x && this.y == that.y) { return true; }
		return false;
	}

	@Override
	public String toString() {
		return "BusStation[name=" + this.name + "]";
	}
}
