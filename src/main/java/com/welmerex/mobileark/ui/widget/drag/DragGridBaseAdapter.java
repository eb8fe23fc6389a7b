package com.welmerex.mobileark.ui.widget.drag;

import com.welmerex.mobileark.net.obj.AppDataInfo;

/**
 * What DragGridView asks of its adapter while a cell is dragged: move the item, hide the cell
 * under the finger, and show or drop the delete icon of a cell.
 */
public interface DragGridBaseAdapter {

	/**
	 * Moves the item at oldPosition to newPosition in the adapter's list.
	 */
	void reorderItems(int oldPosition, int newPosition);

	/**
	 * The cell at hidePosition is drawn as an empty placeholder; -1 shows every cell.
	 */
	void setHideItem(int hidePosition);

	/**
	 * The cell at showPosition shows its delete icon; -1 shows none.
	 */
	void setShowItemDelIcon(int showPosition, boolean notify);

	void setShowItemDelIcon(int showPosition, boolean notify, boolean anima);

	/**
	 * The cell that shows its delete icon, or -1.
	 */
	int getmShowPosition();

	/**
	 * Removes the app of a cell whose delete icon was tapped.
	 */
	void setDelItem(AppDataInfo appItem);
}
