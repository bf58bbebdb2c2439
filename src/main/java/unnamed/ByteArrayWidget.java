/*
 * Extends an animation so that each frame change can publish a size and fire a per-frame command.
 * isFinished lets the base class advance, then, only when frameIndex moved, calls refresh, which
 * picks a size from sizes and reports it to the owner as event 4, and activate, which sends
 * commands[frameIndex] to the game view.
 */
package unnamed;

public final class ByteArrayWidget extends Animation {
	public byte[] sizes;
	public byte[] commands;
	public int direction;
	public int width;
	public int height;

	public ByteArrayWidget(final TileLayer tileLayer) {
		super(tileLayer);
		this.sizes = null;
		this.commands = null;
		// Direction 10 turns refresh off; 0 and 1 set height, 2 and 3 set width.
		this.direction = 10;
		this.width = 0;
		this.height = 0;
	}

	/**
	 * A frame change reports the step of the new frame and runs its command.
	 */
	public final boolean isFinished() {
		int before = super.frameIndex;
		boolean finished = super.isFinished();
		if (super.frameIndex != before) {
			this.refresh();
			if (this.commands != null) {
				this.activate();
			}
		}
		return finished;
	}

	public final void activate() {
		// Frames past the end of commands send nothing.
		if (super.frameIndex >= 0 && super.frameIndex < this.commands.length) {
			GameContext.gameState.gameView.onCommand(this.commands[super.frameIndex]);
		}
	}

	public final void refresh() {
		if (this.sizes == null) {
			return;
		}
		if (this.direction == 10) {
			return;
		}
		this.height = (this.width = 0);
		// sizes is read one entry behind frameIndex and clamped to its ends, e.g. frameIndex 0
		// reads sizes[0] and frameIndex 9 with 4 sizes reads sizes[3].
		int n = super.frameIndex - 1;
		if (n < 0) {
			n = 0;
		}
		if (n >= this.sizes.length) {
			n = this.sizes.length - 1;
		}
		final int size = this.sizes[n];
		switch (this.direction) {
		case 0:
		case 1: {
			this.height = size;
			break;
		}
		case 2:
		case 3: {
			this.width = size;
			break;
		}
		}
		if (super.owner != null) {
			// Width goes in the high 16 bits and height in the low 16, e.g. width 5 and height 0
			// give 0x50000.
			super.owner.onEvent(4, this.width << 16 | (this.height & 0xFFFF), null);
		}
	}
}
