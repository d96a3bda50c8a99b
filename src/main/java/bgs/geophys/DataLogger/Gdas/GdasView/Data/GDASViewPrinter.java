/*
 * Prints an object through a Java Print Service dialog, using the orientation stored in this
 * object. Each print call first refreshes the default service and the list of services that accept
 * the printable flavour. It does this through an inner task that writes the enclosing object's
 * fields. The request attributes and the chosen service stay in the object, so a later print
 * starts from the previous printer and settings.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JOptionPane;

public class GDASViewPrinter {

	private DocPrintJob print_job;
	private DocAttributeSet doc_attr_set;
	private Doc document;
	private PrintService print_service;
	private DocFlavor print_doc_flavor;
	private PrintRequestAttributeSet print_request_attr_set;
	/**
	 * Once set, the lookup task keeps this value instead of querying the host default, so a
	 * printer used in a successful print is preselected next time.
	 */
	private PrintService default_print_service;
	private PrintService[] print_service_array;
	boolean defaultServiceValid = false;
	boolean serviceListValid = false;
	private PrintServiceTask printServiceTask;
	private OrientationRequested orientation;

	public static final int LANDSCAPE = 0;
	public static final int PORTRAIT = 1;

	public GDASViewPrinter() {
		super();
		// The SERVICE_FORMATTED.PRINTABLE flavour means the object given to print must implement
		// java.awt.print.Printable.
		print_doc_flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		print_request_attr_set = new HashPrintRequestAttributeSet();
		orientation = OrientationRequested.LANDSCAPE;
	}

	// Look up the print services on this host
	private void lookupPrintServices() {
		printServiceTask = new PrintServiceTask();
		// run() is called on the current thread, not on a new one, so both lookups have finished
		// when it returns.
		printServiceTask.run();
		do {
			if (serviceListValid == false && defaultServiceValid == true) {
				// Have default but have not found any services on this host so create a default array with 1 entry (this default)
				print_service_array = new PrintService[1];
				print_service_array[0] = default_print_service;
			}
		} while (printServiceTask.isRunning);
	}

	public void print(Object printObject) {
		lookupPrintServices();
		print_doc_flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		// The set holds one value per attribute category, so this replaces any earlier
		// orientation. Changes made to the set in the dialog carry into the next print.
		print_request_attr_set.add(orientation);
		// Returns null when the dialog is cancelled, and then nothing is printed.
		print_service = ServiceUI.printDialog(null, 200, 200, print_service_array, default_print_service, print_doc_flavor, print_request_attr_set);
		if (print_service != null) {
			print_job = print_service.createPrintJob();
			doc_attr_set = new HashDocAttributeSet();
			document = new SimpleDoc(printObject, print_doc_flavor, doc_attr_set);
			try {
				print_job.print(document, print_request_attr_set);
				// Save it for next time as default...
				default_print_service = print_service;
			}
			catch (PrintException pe) {
				JOptionPane.showMessageDialog(null, pe.toString());
			}
		}
	}

	public void setOrientation(int orientation) {
		// Values other than LANDSCAPE or PORTRAIT leave the current orientation unchanged.
		switch (orientation) {
		case LANDSCAPE: {
			this.orientation = OrientationRequested.LANDSCAPE;
			break;
		}
		case PORTRAIT: {
			this.orientation = OrientationRequested.PORTRAIT;
			break;
		}
		default: {
		}
		}
	}

	class PrintServiceTask implements Runnable {
		public boolean isRunning = false;

		@Override
		public void run() {
			isRunning = true;
			// Look up the default print service on this host, unless a print has chosen one
			if (default_print_service == null)
				default_print_service = PrintServiceLookup.lookupDefaultPrintService();
			defaultServiceValid = true;
			// Look up the print services available on this host
			print_service_array = PrintServiceLookup.lookupPrintServices(print_doc_flavor, print_request_attr_set);
			serviceListValid = true;
			isRunning = false;
		}
	}

}
