import javax.microedition.lcdui.Graphics;

public final class SelectionGrid extends GameObject
{
	public GridTable table;
	public short rowIndex;
	public short columnIndex;
	public boolean mirrored;
	
	public final boolean load(final String str) {
		this.table = ImageCache.loadTable(str, this.mirrored);
		return this.table != null;
	}
	
	public final boolean load(final String str, final int n) {
		this.table = ImageCache.loadTable(str, this.mirrored, n);
		return this.table != null;
	}
	
	public final boolean loadWithTables(final String region, final String[] array, final String[] array2, final int n) {
		if (array2 == null) {
			return this.load(region, n);
		}
		this.table = new GridTable();
		if (this.table.load(region)) {
			this.table.applyTables(array, array2, this.mirrored, n);
			return true;
		}
		return false;
	}
	
	public final int getRowLength(final int n) {
		if (this.rowIndex >= 0 && this.table != null) {
			return this.table.getRowLength(n);
		}
		return 0;
	}
	
	public final int getCellCount() {
		if (this.rowIndex >= 0 && this.table != null) {
			return this.table.getRowLength(this.rowIndex);
		}
		return 0;
	}
	
	private int getRowCount() {
		if (this.table != null) {
			return this.table.getRowCount();
		}
		return 0;
	}
	
	private short[] buildRowRects(final int n) {
		if (this.table != null) {
			return this.table.getCellRects(this.rowIndex, this.columnIndex, this.x, this.y, n, this.mirrored);
		}
		return null;
	}
	
	private short[] buildRects(final int n, final int n2) {
		if (this.table != null) {
			return this.table.getRects(n, this.x, this.y, n2, this.mirrored);
		}
		return null;
	}
	
	public final void setRow(final int n) {
		if (n < 0) {
			return;
		}
		if (n <= this.getRowCount() - 1) {
			this.rowIndex = (short)n;
		}
		if (this.columnIndex > this.getRowLength(this.rowIndex) - 1 && this.getRowLength(this.rowIndex) - 1 >= 0) {
			this.columnIndex = (short)(this.getRowLength(this.rowIndex) - 1);
		}
	}
	
	public final void advance(final boolean b) {
		if (this.columnIndex < this.getRowLength(this.rowIndex) - 1) {
			++this.columnIndex;
		}
		else if (b) {
			this.columnIndex = 0;
		}
	}
	
	public final void setColumn(final int n) {
		if (n <= this.getRowLength(this.rowIndex) - 1) {
			this.columnIndex = (short)n;
		}
	}
	
	public final void setPosition(final int n, final int n2) {
		this.x = (short)n;
		this.y = (short)n2;
	}
	
	public final void draw(final Graphics g) {
		if (this.visible && this.table != null) {
			this.table.draw(g, this.rowIndex, this.columnIndex, this.x, this.y, this.mirrored);
		}
	}
	
	public final short[] getBounds() {
		if (!this.mirrored) {
			return this.table.getBounds();
		}
		final short[] bounds = this.table.getBounds();
		return new short[] { (short)-(bounds[0] + bounds[2]), bounds[1], bounds[2], bounds[3] };
	}
	
	// outlines the rectangles in red
	public final void drawEffect(final Graphics g) {
		g.setColor(16711680);
		final short[] rects = this.getRects(0, 0);
		for (int i = 0; rects != null && i < rects.length; i += 4) {
			g.drawRect(rects[i], rects[i + 1], rects[i + 2], rects[i + 3]);
		}
	}
	
	public final short[] getFrameBounds(final int n) {
		return this.buildRowRects(n);
	}
	
	public final short[] getRects(final int n, final int n2) {
		return this.buildRects(n, n2);
	}
}
