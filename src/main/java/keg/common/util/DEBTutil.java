/*
 * C-style text formatting and numeric helpers. The printf methods pad integers, strings and
 * fixed-point doubles to a width given as a decimal string. getfield splits a line into awk-like
 * fields, and availableMean averages a vector after dropping outliers. The double printf uses
 * getfield to split both its format and its own output at the decimal point. availableMean calls
 * doubleMean and calcVariance on each pass.
 */
package keg.common.util;

public class DEBTutil {

    /**
     * fmt is a signed width: positive pads on the left, negative on the right, and a leading 0
     * pads with zeros, placed after any minus sign. printf(-5, "04") gives -05 and then -005;
     * printf(7, "-3") gives "7  ". A width that will not parse returns the digits unpadded.
     */
    public static String printf(int value, String fmt) {
        String str;

        String blank = " ";
        str = new String();
        if (fmt.startsWith("0"))
            blank = "0";
        try {
            str = Integer.toString(value);
            int len1 = Integer.parseInt(fmt);
            boolean flag = (len1 >= 0);
            len1 = Math.abs(len1);

            for (int i = str.length(); i < len1; i++) {
                if (flag)
                    str = (blank.equals("0") && str.startsWith("-")) ? "-0" + str.substring(1) : blank + str;
                else
                    str += blank;
            }
        } catch (Exception e) {
        }

        return str;
    }

    /**
     * fmt is width.decimals, where the width counts only the digits before the point.
     * printf(3.14159, "5.2") scales to 314.159, adds 0.5 to get 314.659 and scales back to
     * 3.14659. The integer part 3 is padded to 5 characters, and the fraction is cut to 2 digits,
     * giving "    3.14". On an exception, the partly built string is returned.
     */
    public static String printf(double value, String fmt) {
        char FS[] = { '.' };
        String str;

        String blank = " ";
        str = new String();
        if (fmt.startsWith("0"))
            blank = "0";
        try {
            String wstr;
            int wlen, len1 = 0, len2 = 0;

            wstr = getfield(fmt, 1, FS);
            if (wstr != null)
                len1 = Integer.parseInt(wstr);
            wstr = getfield(fmt, 2, FS);
            if (wstr != null)
                len2 = Integer.parseInt(wstr);

            // The value is not truncated here; adding half a unit of the last kept decimal, then
            // cutting the string below, rounds half away from zero.
            for (int i = 0; i < len2; i++)
                value *= 10;
            if (value > 0)
                value += 0.5;
            if (value < 0)
                value -= 0.5;
            for (int i = 0; i < len2; i++)
                value /= 10;

            str = Double.toString(value);
            if (str.indexOf('E') >= 0)
                str = java.math.BigDecimal.valueOf(value).toPlainString();

            wstr = getfield(str, 1, FS);
            wlen = (wstr == null ? 0 : wstr.length());
            for (int i = wlen; i < len1; i++)
                str = blank + str;

            wstr = getfield(str, 2, FS);
            wlen = (wstr == null ? 0 : wstr.length());
            if (wlen == 0 && !str.endsWith(".")) {
                str += ".";
            }
            // With no decimals the point is dropped as well: 2.7 with "3.0" becomes 3.2, then "
            // 3." after the last character is removed, then "  3" after the cut below.
            if (len2 == 0)
                str = str.substring(0, str.length() - 1);
            if (wlen > len2) {
                str = str.substring(0, str.length() + len2 - wlen);
            } else {
                for (int i = wlen; i < len2; i++) {
                    str += "0";
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        return str;
    }

    public static String printf(String value, String fmt) {
        return printf(value, fmt, ' ');
    }

    /**
     * Same signed-width rule as the integer version, but the pad character is always c; a width
     * that will not parse returns value unpadded.
     */
    public static String printf(String value, String fmt, char c) {
        String str;

        str = new String();
        try {
            str = new String(value);
            int len1 = Integer.parseInt(fmt);
            boolean flag = (len1 >= 0);
            len1 = Math.abs(len1);

            for (int i = str.length(); i < len1; i++) {
                if (flag)
                    str = String.valueOf(c) + str;
                else
                    str += String.valueOf(c);
            }
        } catch (Exception e) {
        }

        return str;
    }

    public static String getfield(String str, int field) {
        char[] FS = { ' ', '\t' };
        return getfield(str, field, FS);
    }

    /**
     * Fields are 1-based, and NUL, \n and \r always count as delimiters too. Runs of delimiters
     * act as one, and leading delimiters are skipped, so getfield("  ab  cd", 2) gives cd. The
     * last field runs to the end of the string. Null is returned when the field does not exist,
     * including any field number below 1.
     */
    public static String getfield(String str, int field, char[] FS) {
        int sp, ep, fldno;
        boolean fldflag;
        String FSstr;

        // field > 0 : return the string of the 'field'-th position in
        // 'str' that is delimited by any of characters in 'FS'.
        // (the first field number is 1, not 0)
        sp = -1;
        ep = str.length();
        fldno = 0;
        fldflag = false;
        FSstr = new String(FS) + "\0\n\r";
        for (int i = 0; i < str.length(); i++) {
            if (fldflag) {
                if (FSstr.indexOf((int) str.charAt(i)) != -1) {
                    fldflag = false;
                    if (fldno == field) {
                        ep = i;
                        break;
                    }
                }
            } else {
                if (FSstr.indexOf((int) str.charAt(i)) == -1) {
                    fldflag = true;
                    if (++fldno == field)
                        sp = i;
                }
            }
        }

        if (sp >= 0) {
            return str.substring(sp, ep);
        } else {
            return null;
        }
    }

    /**
     * Removes non-Double entries from the caller's vector in place and returns 0 if none remain.
     * It then drops the value farthest from the mean, the first one on a tie, until the variance
     * is under 0.0001 or only (n+1)/2 values are left. For 1,2,3,10 the limit is 2: 10 goes, then
     * 1 ties with 3 and goes, and the result is 2.5.
     */
    public static double availableMean(java.util.Vector v) {
        for (int i = v.size() - 1; i >= 0; i--)
            if (!(v.elementAt(i) instanceof Double)) v.removeElementAt(i);
        if (v.size() == 0) return 0;
        int limit_count = (v.size() + 1) / 2;
        if (limit_count < 1) limit_count = 1;
        while (v.size() > limit_count) {
            double mean = doubleMean(v);
            double variance = calcVariance(v, mean);
            if (variance < 0.0001) return mean;

            // drop the value farthest from the mean
            double diff = Math.abs(((Double) v.elementAt(0)).doubleValue() - mean);
            int no = 0;
            for (int i = 1; i < v.size(); i++) {
                if (diff < Math.abs(((Double) v.elementAt(i)).doubleValue() - mean)) {
                    diff = Math.abs(((Double) v.elementAt(i)).doubleValue() - mean);
                    no = i;
                }
            }

			v.removeElementAt(no);
		}
		return doubleMean(v);
	}

	/**
	 * An empty vector gives 0/0, which is NaN.
	 */
	public static double doubleMean(java.util.Vector v) {
		double sum = 0;
		for (int i = 0; i < v.size(); i++) sum += ((Double) v
				.elementAt(i)).doubleValue();
		return sum / v.size();
	}
	
	/**
	 * Population variance: the squared deviations are divided by n, not n-1.
	 */
	public static double calcVariance(java.util.Vector v, double mean) {
		double sum = 0;
		for (int i = 0; i < v.size(); i++)
			sum += (((Double) v.elementAt(i)).doubleValue() - mean)
			* (((Double) v.elementAt(i)).doubleValue() - mean);
		return sum / v.size();
	}

}
