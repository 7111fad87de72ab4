/*
 * Formats the current local time as hour, minute, second, month, day and year in that order, each
 * of the first five zero-padded to two digits. For example, 9:05:03 gives the prefix "090503".
 */
import java.util.Calendar;

public final class Timestamp {
	public static synchronized String getTimestamp() {
		final StringBuffer sb = new StringBuffer();
		final Calendar now = Calendar.getInstance();
		String hr = "" + now.get(Calendar.HOUR_OF_DAY);
		if (hr.length() < 2) {
			hr = "0" + hr;
		}
		sb.append(hr);
		String min = "" + now.get(Calendar.MINUTE);
		if (min.length() < 2) {
			min = "0" + min;
		}
		sb.append(min);
		String sec = "" + now.get(Calendar.SECOND);
		if (sec.length() < 2) {
			sec = "0" + sec;
		}
		sb.append(sec);
		// Calendar months start at 0, so 1 is added; month index 2 becomes "03".
		String mon = "" + (now.get(Calendar.MONTH) + 1);
		if (mon.length() < 2) {
			mon = "0" + mon;
		}
		sb.append(mon);
		String day = "" + now.get(Calendar.DATE);
		if (day.length() < 2) {
			day = "0" + day;
		}
		sb.append(day);
		String year = "" + now.get(Calendar.YEAR);
		if (year.length() < 4) {
			year = "20" + year;
		}
		sb.append(year);
		return sb.toString();
	}
}
