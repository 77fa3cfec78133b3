/*
 * Walks one passenger through a travel guide's instruction list using a cursor that starts at zero
 * and advances one step per next() call.
 */
package main.busrouting.ai;

import quarovan.util.Asserts;

import main.busrouting.Passenger;

public class PassengerTravelGuide {

	private final Passenger passenger;
	private final TravelGuide guide;
	private int index;

	public PassengerTravelGuide(Passenger passenger, TravelGuide guide) {
		Asserts.assertNotNull(passenger);
		Asserts.assertNotNull(guide);
		this.passenger = passenger;
		this.guide = guide;
		this.index = 0;
	}

	public TravelGuide.TravelInstruction currentInstruction() {
		return guide.instructions.get(index);
	}

	public TravelGuide.TravelInstruction nextInstruction() {
		// Clamped so the last instruction returns itself: with 3 instructions and index 2, min(2,
		// 3) gives 2.
		return guide.instructions.get(Math.min(guide.instructions.size() - 1, index + 1));
	}

	public void next() {
		index += 1;
	}

	public boolean reachedEnd() {
		// True only when index equals the list size exactly, after next() has passed the last
		// instruction.
		if (index == guide.instructions.size()) return true;
		return false;
	}
}
