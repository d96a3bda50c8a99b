package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.util.ArrayList;

/**
 * Locates the numbers held in a string, so that callers can cut each one out with substring.
 * A number is an optional sign ('+' or '-') followed by digits that contain at most one '.',
 * and it must hold at least one digit. Any other character separates numbers. A sign straight
 * after a digit starts a new number, so "2002-01-05" holds "2002", "-01" and "-05"; callers that
 * read such dates skip the first character of the later fields. A second '.' ends a number.
 * A number that runs to the end of the string is counted.
 */
public class NumberString
{

	/** Start index of each number found, in order */
	private ArrayList<Integer> startIndex;
	/** End index (exclusive) of each number found, in order */
	private ArrayList<Integer> endIndex;

	/**
	 * Scans the string for numbers.
	 * @param string the text to scan
	 */
	public NumberString(String string)
	{
		startIndex = new ArrayList<Integer>();
		endIndex = new ArrayList<Integer>();

		int length = string.length();
		int pos = 0;
		while (pos < length)
		{
			int start = pos;
			int index = pos;
			int digits = 0;
			boolean point = false;

			char c = string.charAt(index);
			if (c == '+' || c == '-')
				index++;
			while (index < length)
			{
				c = string.charAt(index);
				if (c >= '0' && c <= '9')
					digits++;
				else if (c == '.' && !point)
					point = true;
				else
					break;
				index++;
			}

			if (digits > 0)
			{
				// The character that ended this number is looked at again, as it may be the
				// sign of the next one.
				startIndex.add(start);
				endIndex.add(index);
				pos = index;
			}
			else
			{
				pos = start + 1;
			}
		}
	}

	/**
	 * Gets where the n-th number starts (its sign, if it has one).
	 * @param n number to find, counting from 1
	 * @return index of the first character of the number, or -1 if there is no n-th number
	 */
	public int getNthNumberStartIndex(int n)
	{
		if (n < 1 || n > startIndex.size())
			return -1;
		return startIndex.get(n - 1);
	}

	/**
	 * Gets where the n-th number ends.
	 * @param n number to find, counting from 1
	 * @return index just past the last character of the number, or -1 if there is no n-th number
	 */
	public int getNthNumberEndIndex(int n)
	{
		if (n < 1 || n > endIndex.size())
			return -1;
		return endIndex.get(n - 1);
	}
}
