package bgs.geophys.library.Magnetogram;

/** Placeholder for one trace of a magnetogram plot; only used as a field type. */
public class MagnetogramTrace {
}
