/*
 * Records a break in the data on a given day, holding a day number, a date and a string of
 * component letters H, D, Z and S. setComponentCode accepts only those letters in either case, at
 * most N_COMPONENTS of them, while the constructor stores its string unchecked. The isIn methods
 * test for each letter in either case, and entryCmp orders records by date.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.util.Comparator;
import java.util.Date;

public class Discontinuity
{

	private int dayNo;
	private Date date;
	private String components;
	public static final int N_COMPONENTS = 4;

	public Discontinuity(int dayNo, Date date, String components)
	{
		this.dayNo = dayNo;
		this.date = date;
		this.components = components;
	}

	public int getDayNo()
	{
		return this.dayNo;
	}

	public Date getDate()
	{
		return this.date;
	}

	public String getComponentCodes()
	{
		return this.components;
	}

	public void setDayNo(int dayNo)
	{
		this.dayNo = dayNo;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	/**
	 * Longer strings or any other character are refused, keeping the old value; repeated letters
	 * and the empty string are accepted.
	 */
	public boolean setComponentCode(String components)
	{
		if (components.length() > N_COMPONENTS)
		{
			return false;
		}
		else
		{
			for (int n = 0; n < components.length(); n++)
			{
				if (components.substring(n, n + 1).equalsIgnoreCase("H") == false &&
					components.substring(n, n + 1).equalsIgnoreCase("D") == false &&
					components.substring(n, n + 1).equalsIgnoreCase("Z") == false &&
					components.substring(n, n + 1).equalsIgnoreCase("S") == false)
				{
					return false;
				}
			}
			this.components = components;
			return true;
		}
	}

	public boolean isInH()
	{
		if (this.components.indexOf("H") < 0 &&
			this.components.indexOf("h") < 0)
		{
			return false;
		}
		return true;
	}

	public boolean isInD()
	{
		if (this.components.indexOf("D") < 0 &&
			this.components.indexOf("d") < 0)
		{
			return false;
		}
		return true;
	}

	public boolean isInZ()
	{
		if (this.components.indexOf("Z") < 0 &&
			this.components.indexOf("z") < 0)
		{
			return false;
		}
		return true;
	}

	public boolean isInSD()
	{
		if (this.components.indexOf("S") < 0 &&
			this.components.indexOf("s") < 0)
		{
			return false;
		}
		return true;
	}

	public static final Comparator<Discontinuity> entryCmp = new Comparator<Discontinuity>()
	{
		@Override
		public int compare(Discontinuity object1, Discontinuity object2)
		{

			// Orders by date ascending; dayNo plays no part.
			return object1.getDate().compareTo(object2.getDate());
		}
	};

}
