/*
 * Puts a cursor of row and column over a GridTable loaded from a path, and uses the position and
 * visibility inherited from GameObject. The load variants fill table, and every other method
 * treats a null table as empty or does nothing. setRow, setColumn and advance keep columnIndex
 * within the current row. Drawing and rectangle queries pass the cursor, position and mirrored
 * flag on to the table.
 */
import javax.microedition.lcdui.Graphics;

public final class SelectionGrid extends GameObject
{
	public GridTable table;
	public short rowIndex;
	public short columnIndex;
	public boolean mirrored;
	
	public final boolean load(final String path) {
		// mirrored must be set before loading, because it is passed to the table here.
		this.table = ImageCache.loadTable(path, this.mirrored);
		return this.table != null;
	}
	
	public final boolean load(final String path, final int group) {
		this.table = ImageCache.loadTable(path, this.mirrored, group);
		return this.table != null;
	}
	
	public final boolean loadWithTables(final String path, final String[] from, final String[] to, final int group) {
		// With no replacement tables this falls back to the grouped loader; otherwise the table is
		// loaded directly and the tables are applied.
		if (to == null) {
			return this.load(path, group);
		}
		this.table = new GridTable();
		if (this.table.load(path)) {
			this.table.applyTables(from, to, this.mirrored, group);
			return true;
		}
		return false;
	}
	
	public final int getRowLength(final int row) {
		// A negative rowIndex makes every row report length 0.
		if (this.rowIndex >= 0 && this.table != null) {
			return this.table.getRowLength(row);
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
	
	private short[] buildRowRects(final int kind) {
		if (this.table != null) {
			return this.table.getCellRects(this.rowIndex, this.columnIndex, this.x, this.y, kind, this.mirrored);
		}
		return null;
	}
	
	private short[] buildRects(final int frame, final int kind) {
		if (this.table != null) {
			return this.table.getRects(frame, this.x, this.y, kind, this.mirrored);
		}
		return null;
	}
	
	public final void setRow(final int row) {
		if (row < 0) {
			return;
		}
		// A row beyond the last one leaves rowIndex unchanged, but the column clamp below still
		// runs.
		if (row <= this.getRowCount() - 1) {
			this.rowIndex = (short)row;
		}
		// Pulls the column back to the last cell of the row; an empty row leaves the column
		// untouched.
		if (this.columnIndex > this.getRowLength(this.rowIndex) - 1 && this.getRowLength(this.rowIndex) - 1 >= 0) {
			this.columnIndex = (short)(this.getRowLength(this.rowIndex) - 1);
		}
	}
	
	public final void advance(final boolean loop) {
		// At the last cell, loop wraps to 0; otherwise the cursor stays put.
		if (this.columnIndex < this.getRowLength(this.rowIndex) - 1) {
			++this.columnIndex;
		}
		else if (loop) {
			this.columnIndex = 0;
		}
	}
	
	public final void setColumn(final int column) {
		if (column <= this.getRowLength(this.rowIndex) - 1) {
			this.columnIndex = (short)column;
		}
	}
	
	public final void setPosition(final int x, final int y) {
		this.x = (short)x;
		this.y = (short)y;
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
		// Mirroring flips the box across x = 0; e.g. x 4 and width 10 become x -14.
		return new short[] { (short)-(bounds[0] + bounds[2]), bounds[1], bounds[2], bounds[3] };
	}
	
	// outlines the rectangles in red
	public final void drawEffect(final Graphics g) {
		g.setColor(16711680);
		// Frame 0 and kind 0 are outlined, using x, y, width and height quadruples.
		final short[] rects = this.getRects(0, 0);
		for (int i = 0; rects != null && i < rects.length; i += 4) {
			g.drawRect(rects[i], rects[i + 1], rects[i + 2], rects[i + 3]);
		}
	}
	
	public final short[] getFrameBounds(final int kind) {
		return this.buildRowRects(kind);
	}
	
	public final short[] getRects(final int frame, final int kind) {
		return this.buildRects(frame, kind);
	}
}
