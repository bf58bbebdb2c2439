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

	public final void activate() {
		// Out of range indexes do nothing.
		if (super.index >= 0 && super.index < this.values.length) {
			GameContext.gameState.saveData.dispatch(this.values[super.index]);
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
		int n = super.index - 1;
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
		if (super.listener != null) {
			// Packs high into the upper 16 bits and low into the lower 16, e.g. high 2, low 3
			// gives 0x20003.
			super.listener.closePanel(4, this.high << 16 | (this.low & 0xFFFF), null);
		}
	}
}
