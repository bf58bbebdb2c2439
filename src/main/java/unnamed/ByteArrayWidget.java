package unnamed;

public final class ByteArrayWidget extends Animation {
	public byte[] frames;
	public byte[] values;
	public int mode;
	public int high;
	public int low;

	public ByteArrayWidget(final TileLayer tileLayer) {
		super(tileLayer);
		this.frames = null;
		this.values = null;
		this.mode = 10;
		this.high = 0;
		this.low = 0;
	}

	/**
	 * A frame change reports the step of the new frame and runs its command.
	 */
	public final boolean isFinished() {
		int before = super.frameIndex;
		boolean finished = super.isFinished();
		if (super.frameIndex != before) {
			this.refresh();
			if (this.values != null) {
				this.activate();
			}
		}
		return finished;
	}

	public final void activate() {
		// Out of range indexes do nothing.
		if (super.frameIndex >= 0 && super.frameIndex < this.values.length) {
			GameContext.gameState.gameView.onCommand(this.values[super.frameIndex]);
		}
	}

	public final void refresh() {
		if (this.frames == null) {
			return;
		}
		if (this.mode == 10) {
			return;
		}
		// Both halves are cleared so only the one set by the mode is reported.
		this.low = (this.high = 0);
		// The index is one-based here; the result is clamped into the frames array.
		int n = super.frameIndex - 1;
		if (n < 0) {
			n = 0;
		}
		if (n >= this.frames.length) {
			n = this.frames.length - 1;
		}
		final int n2 = this.frames[n];
		switch (this.mode) {
		case 0:
		case 1: {
			this.low = n2;
			break;
		}
		case 2:
		case 3: {
			this.high = n2;
			break;
		}
		}
		if (super.owner != null) {
			// Packs high into the upper 16 bits and low into the lower 16, e.g. high 2, low 3
			// gives 0x20003.
			super.owner.onEvent(4, this.high << 16 | (this.low & 0xFFFF), null);
		}
	}
}
