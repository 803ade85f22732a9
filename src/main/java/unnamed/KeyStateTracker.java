/*
 * Tracks fifteen key slots: digits 1 through 9 and 0 fill slots 5 to 14, and the LEFT, RIGHT, UP,
 * DOWN and FIRE game actions fill slots 0 to 4. keyPressed and keyReleased only record state. The
 * consume methods, polled later, turn that state into one report for the first press and then
 * timed repeats while the key stays down. consumeUp and consumeDown merge a digit key with its
 * matching game action.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyStateTracker {

	private Canvas canvas = null;

	/**
	 * Zero means the slot is up. Otherwise this holds the time of the press, or of the last hold
	 * or repeat step.
	 */
	private long[] pressTimes = new long[15];

	private boolean[] pressed = new boolean[15];

	private boolean[] held = new boolean[15];

	/**
	 * Set once the first press of the current hold has been reported.
	 */
	private boolean[] fired = new boolean[15];

	private long holdDelay = 800;

	private long repeatDelay = 80;

	public KeyStateTracker(Canvas canvas) {
		this.canvas = canvas;
		reset();
	}

	public final void setHoldDelay(int ms) {
		holdDelay = ms;
	}

	public final void setRepeatDelay(int ms) {
		repeatDelay = ms;
	}

	private void press(int index) {
		// Press events that arrive while the key is already down are ignored, so the stored time
		// and the fired flag are not reset.
		if (pressTimes[index] == 0) {
			pressTimes[index] = System.currentTimeMillis();
			pressed[index] = true;
			held[index] = true;
			fired[index] = false;
		}
	}

	private void release(int index) {
		pressTimes[index] = 0;
		pressed[index] = false;
		held[index] = false;
	}

	public final void keyPressed(int keyCode) {
		if (keyCode == Canvas.KEY_NUM1) {
			press(5);
			return;
		}

		if (keyCode == Canvas.KEY_NUM2) {
			press(6);
			return;
		}

		if (keyCode == Canvas.KEY_NUM3) {
			press(7);
			return;
		}

		if (keyCode == Canvas.KEY_NUM4) {
			press(8);
			return;
		}

		if (keyCode == Canvas.KEY_NUM5) {
			press(9);
			return;
		}

		if (keyCode == Canvas.KEY_NUM6) {
			press(10);
			return;
		}

		if (keyCode == Canvas.KEY_NUM7) {
			press(11);
			return;
		}

		if (keyCode == Canvas.KEY_NUM8) {
			press(12);
			return;
		}

		if (keyCode == Canvas.KEY_NUM9) {
			press(13);
			return;
		}

		if (keyCode == Canvas.KEY_NUM0) {
			press(14);
			return;
		}

		// getGameAction can throw for a key code it does not recognise. The catch makes such keys
		// do nothing.
		try {
			int gameAction;
			if ((gameAction = canvas.getGameAction(keyCode)) == Canvas.UP) {
				press(2);
			} else if (gameAction == Canvas.DOWN) {
				press(3);
			} else if (gameAction == Canvas.LEFT) {
				press(0);
			} else if (gameAction == Canvas.RIGHT) {
				press(1);
			} else if (gameAction == Canvas.FIRE) {
				press(4);
			}
		} catch (Exception exception) {
		}
	}

	public final void keyReleased(int keyCode) {
		if (keyCode == Canvas.KEY_NUM1) {
			release(5);
			return;
		}

		if (keyCode == Canvas.KEY_NUM2) {
			release(6);
			return;
		}

		if (keyCode == Canvas.KEY_NUM3) {
			release(7);
			return;
		}

		if (keyCode == Canvas.KEY_NUM4) {
			release(8);
			return;
		}

		if (keyCode == Canvas.KEY_NUM5) {
			release(9);
			return;
		}

		if (keyCode == Canvas.KEY_NUM6) {
			release(10);
			return;
		}

		if (keyCode == Canvas.KEY_NUM7) {
			release(11);
			return;
		}

		if (keyCode == Canvas.KEY_NUM8) {
			release(12);
			return;
		}

		if (keyCode == Canvas.KEY_NUM9) {
			release(13);
			return;
		}

		if (keyCode == Canvas.KEY_NUM0) {
			release(14);
			return;
		}

		try {
			int gameAction;
			if ((gameAction = canvas.getGameAction(keyCode)) == Canvas.UP) {
				release(2);
			} else if (gameAction == Canvas.DOWN) {
				release(3);
			} else if (gameAction == Canvas.LEFT) {
				release(0);
			} else if (gameAction == Canvas.RIGHT) {
				release(1);
			} else if (gameAction == Canvas.FIRE) {
				release(4);
			}
		} catch (Exception exception) {
		}
	}

	public final void reset() {
		for (int index = 0; index < pressTimes.length; index++) {
			pressTimes[index] = 0;
			pressed[index] = false;
			held[index] = false;
			fired[index] = false;
		}
	}

	// Reports the first press once, then repeats at repeatDelay after holdDelay has passed.
	private boolean consumeKey(int index) {
		// Any index outside 0 to 14 reports false.
		if (index >= 0 && index <= 14) {
			boolean result = false;
			if (pressTimes[index] != 0) {
				long time = System.currentTimeMillis();

				if (pressed[index]) {
					if (!fired[index]) {
						fired[index] = true;
						result = true;
					}
					// With the defaults, a press at t=0 reports on the first poll. A poll at 800
					// ms or later restarts the clock and leaves this phase, so the next report
					// comes 80 ms after that.
					if (time - pressTimes[index] >= holdDelay) {
						pressTimes[index] = time;
						pressed[index] = false;
					}
				} else if (time - pressTimes[index] >= repeatDelay) {
					pressTimes[index] = time;
					held[index] = true;
					result = true;
				}
			}
			return result;
		}

		return false;
	}

	public final boolean consumeUp() {
		// The NUM2 slot is checked first. If it reports, the UP slot is not polled on this call.
		if (consumeKey(6)) {
			return true;
		}
		if (consumeKey(2)) {
			return true;
		}

		return false;
	}

	public final boolean consumeDown() {
		if (consumeKey(12)) {
			return true;
		}
		if (consumeKey(3)) {
			return true;
		}

		return false;
	}

}
