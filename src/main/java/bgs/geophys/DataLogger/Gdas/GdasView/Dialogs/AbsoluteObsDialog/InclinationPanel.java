/*
 * Shows four inclination readings (time and angle) bound to the observation's incTime, incAngle
 * and incTag arrays, a result row with their mean time and the computed inclination, and an
 * editable theodolite vertical offset. When any of these boxes loses focus its value is read back
 * into the observation, marked edited, and calculate recomputes the derived angles, refreshes the
 * display and asks the shared BaselinePanel to recalculate.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AbsoluteObsDialog;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.AbsoluteObservation;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AnglePanel;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *  The inclination panel for the absolute window.
 *
 */
class InclinationPanel extends JPanel implements FocusListener {
	private JPanel anglesPanel;
	private JPanel offsetPanel;
	private AnglePanel incPanel[] = new AnglePanel[4];
	private AnglePanel titlePanel;
	private AnglePanel rsPanel;
	private AbsoluteObservation absOb;
	private BaselinePanel basePanel;
	private JTextField offset;
	/**
	 * Used for the title row, the four readings and the result row.
	 */
	private int unitsType; /* degrees, minutes, gradians */

	InclinationPanel(AbsoluteObservation ao, BaselinePanel bp, int unitsType) {
		super();
		absOb = ao;
		basePanel = bp;
		setLayout(new FlowLayout());
		this.unitsType = unitsType;
		anglesPanel = new JPanel();
		// Holds seven rows (title, four readings, result, offset), so one grid cell stays empty.
		anglesPanel.setLayout(new GridLayout(8, 1));
		add(anglesPanel);
		titlePanel = new AnglePanel(true);
		titlePanel.setType(unitsType);
		anglesPanel.add(titlePanel);
		for (int panel = 0; panel < 4; panel++) {
			incPanel[panel] = new AnglePanel(absOb.incTime[panel], absOb.incAngle[panel], absOb.incTag[panel], true);
			anglesPanel.add(incPanel[panel]);
			incPanel[panel].setType(unitsType);
			incPanel[panel].timeBox.addFocusListener(this);
			incPanel[panel].degreesBox.addFocusListener(this);
			incPanel[panel].minutesBox.addFocusListener(this);
			incPanel[panel].secondsBox.addFocusListener(this);
			incPanel[panel].gradiansBox.addFocusListener(this);
		}
		rsPanel = new AnglePanel(absOb.getMeanTime(absOb.incTime), absOb.getInclinationAngle(), "Inclination",
				false);
		rsPanel.setType(unitsType);
		anglesPanel.add(rsPanel);
		offsetPanel = new JPanel();
		offsetPanel.setLayout(new FlowLayout());
		offsetPanel.add(new JLabel("Theodolite Vertical Scale Offset (degrees):  "));
		// Shows the observatory's stored offset; editing it changes the observatory object the
		// observation refers to.
		offset = new JTextField(absOb.observatory.getTheoVertOffsetString(), 6);
		offset.setFocusable(true);
		offset.setEditable(true);
		offset.setHorizontalAlignment(JTextField.RIGHT);
		offset.addFocusListener(this);
		offsetPanel.add(offset);
		anglesPanel.add(offsetPanel);
		// Runs once so the derived angles, result row and baseline results are filled before the
		// panel is shown.
		calculate();
	}

	/**
	 *  Perform the absolute calulations
	 */
	public void calculate() {
		// calcPAngles must run first, as the rows then show incPAngle values from it.
		absOb.calcPAngles();
		for (int panel = 0; panel < 4; panel++) {
			incPanel[panel].setDecDegrees(absOb.incPAngle[panel]);
		}
		rsPanel.setTime(absOb.getMeanTime(absOb.incTime));
		rsPanel.setAngle(absOb.getInclinationAngle());
		// Rewriting the offset text from the stored value also replaces any text that failed to
		// parse in focusLost.
		offset.setText(absOb.observatory.getTheoVertOffsetString());
		// Chains into the results tab, so each change here also updates the baseline figures.
		basePanel.calculate();
	}

	/**
	 *  Set the angle units used for display.
	 *
	 *@param  UNITS  The units type
	 */
	public void setUnitsType(int UNITS) {
		unitsType = UNITS;
		for (int panel = 0; panel < 4; panel++) {
			incPanel[panel].setType(unitsType);
		}
		titlePanel.setType(unitsType);
		rsPanel.setType(unitsType);
		for (int panel = 0; panel < 4; panel++) {
			incPanel[panel].degreesBox.addFocusListener(this);
			incPanel[panel].minutesBox.addFocusListener(this);
			incPanel[panel].secondsBox.addFocusListener(this);
			incPanel[panel].gradiansBox.addFocusListener(this);
			incPanel[panel].timeBox.addFocusListener(this);
		}
		// Repaints the parent so the changed unit boxes are shown.
		getParent().repaint();
	}

	/**
	 *  A text box has regained focus.
	 *
	 *@param  evt  The focus event
	 */
	public void focusGained(FocusEvent evt) {
		// Selecting the whole box on focus lets a typed value replace the old one rather than
		// append to it.
		Object source = evt.getSource();
		for (int panel = 0; panel < 4; panel++) {
			if (source == incPanel[panel].timeBox)
				incPanel[panel].timeBox.selectAll();
			else if (source == incPanel[panel].degreesBox)
				incPanel[panel].degreesBox.selectAll();
			else if (source == incPanel[panel].minutesBox)
				incPanel[panel].minutesBox.selectAll();
			else if (source == incPanel[panel].secondsBox)
				incPanel[panel].secondsBox.selectAll();
			else if (source == incPanel[panel].gradiansBox)
				incPanel[panel].gradiansBox.selectAll();
		}
		if (source == offset)
			offset.selectAll();
	}

	/**
	 *  A text box has lost focus.
	 *
	 *@param  evt  The focus event
	 */
	public void focusLost(FocusEvent evt) {
		Object source = evt.getSource();
		for (int panel = 0; panel < 4; panel++) {
			if (source == incPanel[panel].timeBox) {
				// The row reads its own box; the observation is marked edited even if the value
				// did not change.
				incPanel[panel].getTime();
				absOb.edited = true;
			} else if ((source == incPanel[panel].degreesBox) || (source == incPanel[panel].minutesBox) ||
					(source == incPanel[panel].secondsBox) || (source == incPanel[panel].gradiansBox)) {
				incPanel[panel].getAngle();
				absOb.edited = true;
			}
		}
		if (source == offset) {
			try {
				// Text that is not a number is ignored, and the following calculate puts the
				// stored offset back in the box.
				Float offs = new Float(offset.getText());
				absOb.observatory.setTheoVertOffset(offs.floatValue());
				absOb.edited = true;
			} catch (NumberFormatException e) {
			}
		}

		// Runs on every focus loss handled here, whichever box it came from.
		calculate();
	}
}
