package bgs.geophys.library.Magnetogram;

/** Placeholder for a magnetogram plot; only used as a field type, nothing is drawn with it. */
public class Magnetogram {
}
