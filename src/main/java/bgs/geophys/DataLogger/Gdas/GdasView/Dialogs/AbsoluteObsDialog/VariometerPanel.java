/*
 * Shows a title, four values and their mean in a six-row column, in one of two modes set by the
 * constructor: variometer floats, formatted and averaged through the observation, or times, shown
 * to the minute with their mean time. The arrays are held by reference, so update redisplays
 * whatever the caller's arrays hold now, and setValue swaps in new arrays.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AbsoluteObsDialog;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.AbsoluteObservation;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/*
 * A panel for holding a set of values and their average.
 */
public class VariometerPanel extends JPanel {
	public JTextField 	titleBox;
	public JTextField 	meanBox;
	public JTextField 	dataBox[] = new JTextField[4];

	/**
	 * Used only when data is true; the time array is used otherwise.
	 */
	float		 		varioData[] = new float[4];
	DateTime			varioTime[] = new DateTime[4];
	boolean				data = true;
	boolean				editable = false;
	String 				title;
	AbsoluteObservation absOb;

	public VariometerPanel(float[] d, String t, AbsoluteObservation A, boolean ed) {
		super();
		title = new String(t);
		// Keeps the caller's array rather than a copy, so later changes to it show on the next
		// update.
		varioData = d;
		absOb = A;
		data = true;
		// Controls only whether the four value boxes can be focused and typed in; this class does
		// not read their text back.
		editable = ed;
		drawPanel();
	}
		
	public VariometerPanel(DateTime[] d, String t, AbsoluteObservation A,
	boolean ed) {
		super();
		title = new String(t);
		varioTime = d;
		absOb = A;
		data = false;
		editable = ed;
		drawPanel();
	}

	private void drawPanel() {
		// Six rows: title, four values and the mean.
		setLayout(new GridLayout(6,1));
		Border emptyBorder = BorderFactory.createEmptyBorder();

		titleBox = new JTextField(title, 8);
		titleBox.setFocusable(false);
		titleBox.setEditable(false);
		titleBox.setHorizontalAlignment(JTextField.CENTER);
		titleBox.setFont(titleBox.getFont().deriveFont(Font.BOLD));
		titleBox.setBorder(emptyBorder);
		add(titleBox);	
		for (int box=0;box<4;box++) {
			dataBox[box] = new JTextField(6);	
			if (editable) {
				dataBox[box].setFocusable(true);
				dataBox[box].setEditable(true);
			}
			else {
				dataBox[box].setFocusable(false);
				dataBox[box].setEditable(false);
				dataBox[box].setBorder(emptyBorder);
			}
			dataBox[box].setHorizontalAlignment(JTextField.RIGHT);
			add(dataBox[box]);
		}
		meanBox = new JTextField(6);
		meanBox.setFocusable(false);
		meanBox.setEditable(false);
		meanBox.setHorizontalAlignment(JTextField.RIGHT);
		meanBox.setFont(meanBox.getFont().deriveFont(Font.BOLD));
		meanBox.setBorder(emptyBorder);
		add(meanBox);	
		update();
	}
		
	/**
	 * Rewrites all four boxes and the mean from the current array; it is called after the boxes
	 * are built and by each setValue.
	 */
	public void update() {
		String dataString;
		for (int box=0;box<4;box++) {
			if (data)
				dataString = new String(absOb.getVariometerString(varioData[box]));
			else
				dataString = new String(varioTime[box].getTimeStringMinutes());
			dataBox[box].setText(dataString);
		}
		if (data) {
			// The mean comes from the observation's getMeanVar, not from the displayed strings.
			float meanData = absOb.getMeanVar(varioData);
			dataString = new String(absOb.getVariometerString(meanData));
		}
		else {
			// The mean time comes from the observation's getMeanTime over all four entries.
			DateTime meanTime = absOb.getMeanTime(varioTime);
			dataString = new String(meanTime.getTimeStringMinutes());
		}
		meanBox.setText(dataString);
	}
		
	public void setValue(float[] d) {
		varioData = d;
		update();
	}
		
	public void setValue(DateTime[] d) {
		varioTime = d;
		update();
	}
}
