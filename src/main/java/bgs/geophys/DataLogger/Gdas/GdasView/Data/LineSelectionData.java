package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.util.Observable;

/**
 * Observable holding the selected function index for each channel, where -1 means none.
 */
public class LineSelectionData extends Observable {

	private int selected_index_H = -1;
	private int selected_index_D = -1;
	private int selected_index_Z = -1;
	private int selected_index_F = -1;

	// Index numbers for functions to define which one is being addressed in the functions below
	public static final int H = 0;
	public static final int D = 1;
	public static final int Z = 2;
	public static final int F = 3;

	public LineSelectionData() {
	}

	// Sets the index of the selected function for the given channel and notifies observers
	public void setSelectedFuncIndex(int chan, int index) {
		// An unknown channel changes nothing but still notifies observers.
		switch (chan) {
		case H: {
			selected_index_H = index;
			break;
		}
		case D: {
			selected_index_D = index;
			break;
		}
		case Z: {
			selected_index_Z = index;
			break;
		}
		case F: {
			selected_index_F = index;
			break;
		}
		default: {
		}
		}
		setChanged();
		// Observers receive all four indices as int[] in H, D, Z, F order.
		notifyObservers(new int[] { selected_index_H, selected_index_D, selected_index_Z, selected_index_F });
	}

	public int getSelectedFunctionIndex(int comp) {
		switch (comp) {
		case H: {
			return selected_index_H;
		}
		case D: {
			return selected_index_D;
		}
		case Z: {
			return selected_index_Z;
		}
		case F: {
			return selected_index_F;
		}
		default: {
		}
		}
		return -1;
	}

}
