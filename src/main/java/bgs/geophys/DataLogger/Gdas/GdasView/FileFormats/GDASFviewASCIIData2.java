/*
 * Wraps GDASFviewASCIIData, passing reading and text output through to it but naming output files
 * obs + yymmdd + "." + log. The name parts come from an identifier of the form log_obs. Its file
 * write runs the GDASVarHMeanData read, update and write after the wrapped write succeeds.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.FileFormats;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;

import java.io.File;
import java.text.DecimalFormat;

import javax.swing.JOptionPane;

public class GDASFviewASCIIData2 {
	/**
	 * One wrapped instance serves every call, and each call resets its GDASdata field.
	 */
	GDASFviewASCIIData fviewData=new GDASFviewASCIIData();
		
	public boolean readData(File GDASFile,GDASData data) {		
		return fviewData.readData(GDASFile,data);
	}
	public boolean readData(String dataString,GDASData data) {
		return fviewData.readData(dataString,data);
	}
	/**
	 * Returns false if the wrapped write fails. Otherwise it runs the means step on the written
	 * file, in addition to the one the wrapped method already ran.
	 */
	public boolean writeData(File GDASFile,GDASData data) {
		if (!fviewData.writeData(GDASFile,data))
			return false;
	    GDASVarHMeanData GDASMeans=new GDASVarHMeanData();
	    GDASMeans.readData(GDASFile,data);
		GDASMeans.updateData(data);
		GDASMeans.writeData(GDASFile,data);
		return true;
	}
	public String writeData(GDASData data) { return fviewData.writeData(data); }
	public String getHeader() { return fviewData.getHeader(); }
	/**
	 * The identifier is split at its first underscore, so "gd1_abc" with 7 March 2005 gives
	 * "abc050307.gd1". With no underscore, a modal error dialog is shown and an empty name is
	 * returned.
	 */
	public String getOutputFileName(String identifier,GDASData gdasdata) {
		DecimalFormat dateFormat = new DecimalFormat("00");
		
		String filename;
		int day=gdasdata.getDay();
		int month=gdasdata.getMonth();
		int year=gdasdata.getYear()%100; // names in the format obsyymmdd.log
		int index=identifier.indexOf('_');
		if (index<0) {
			JOptionPane.showMessageDialog(null,"Data cannot be saved in this format using this\nlogger name. The name must be in the format \"log_obs\"\nwhere log is the logger name in the format gd1, gd2 etc.\nand obs is the observatory code.","Error",JOptionPane.ERROR_MESSAGE);
			filename="";
		} else {
			String log=identifier.substring(0,index);
			String obs=identifier.substring(index+1);
			filename=obs;
			filename+=dateFormat.format(year);
			filename+=dateFormat.format(month);
			filename+=dateFormat.format(day);
			filename+="."+log;
		}
		return filename;
	}

	/**
	 * Uses the same naming without any dialog; the year is reduced modulo 100 only when it is
	 * above 100.
	 */
	public static String getOutputFileName(String logger,int year,int month,int day) {
		DecimalFormat dateFormat = new DecimalFormat("00");
		String filename;
		if (year>100)
			year=year%100;
		int index=logger.indexOf('_');
		if (index<0) {
			filename="";
		} else {
			String log=logger.substring(0,index);
			String obs=logger.substring(index+1);
			filename=obs;
			filename+=dateFormat.format(year);
			filename+=dateFormat.format(month);
			filename+=dateFormat.format(day);
			filename+="."+log;
		}
		return filename;
	}
}
