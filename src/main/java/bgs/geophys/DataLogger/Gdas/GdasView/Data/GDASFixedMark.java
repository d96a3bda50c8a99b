package bgs.geophys.DataLogger.Gdas.GdasView.Data;

/**
 * A fixed mark of an observatory: a named target whose bearing from the absolute pillar is known.
 * The name is held trimmed and is never null. The bearing is held as a copy of the Angle it is
 * given, so later changes to the caller's Angle do not reach the mark.
 */
public class GDASFixedMark
{

	private String name;
	private Angle bearing;

	/**
	 * Creates a mark with the given name and an unset (invalid) bearing.
	 * @param name name of the mark; surrounding white space is removed
	 */
	public GDASFixedMark(String name)
	{
		this.name = "";
		this.bearing = new Angle();
		setName(name);
	}

	/**
	 * Creates a mark with the given name and bearing.
	 * @param name name of the mark; surrounding white space is removed
	 * @param bearing bearing of the mark, which is copied
	 */
	public GDASFixedMark(String name, Angle bearing)
	{
		this(name);
		setBearing(bearing);
	}

	/**
	 * @return the name of the mark, never null
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the name of the mark. A null name leaves the name unchanged.
	 * @param name new name; surrounding white space (such as a trailing '\r') is removed
	 * @return true if the name was set and is not empty
	 */
	public boolean setName(String name)
	{
		if (name == null)
			return false;
		this.name = name.trim();
		return this.name.length() > 0;
	}

	/**
	 * @return the bearing of the mark
	 */
	public Angle getBearing()
	{
		return bearing;
	}

	/**
	 * Sets the bearing of the mark to a copy of the given angle. A null angle leaves the bearing
	 * unchanged.
	 * @param bearing new bearing
	 * @return true if the new bearing is valid
	 */
	public boolean setBearing(Angle bearing)
	{
		if (bearing == null)
			return false;
		// A new object is made rather than setting the held one, so that passing in the Angle
		// this mark handed out (as AnglePanel does) copies it instead of clearing it.
		this.bearing = new Angle(bearing);
		return this.bearing.isValid();
	}
}
