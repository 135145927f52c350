package fr.bradevio.conversion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Conversions de dates et d'heures
 */
public class ConversionTime
{
	/** semaine commençant le dimanche (getWeek) */
	public static final int SUNDAY_START = Calendar.SUNDAY;

	/**
	 * @param seconds secondes depuis le 01/01/1970
	 */
	public static Date getDate(int seconds)
	{
		return new Date((seconds & 0xFFFFFFFFL) * 1000L);
	}

	public static String dateToString(Date date, String pattern)
	{
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String dateToStringFr(Date date)
	{
		return dateToString(date, "dd/MM/yyyy");
	}

	/**
	 * @return la date + nb jours, au format pattern
	 */
	public static String addDay(String date, String pattern, int nb)
	{
		return dateToString(addDay(stringToDate(date, pattern), nb), pattern);
	}

	public static Date addDay(Date date, int nb)
	{
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.add(Calendar.DATE, nb);
		return cal.getTime();
	}

	/**
	 * @return la date lue, null si elle ne suit pas le pattern
	 */
	public static Date stringToDate(String date, String pattern)
	{
		try
		{
			return new SimpleDateFormat(pattern).parse(date);
		}
		catch (ParseException ex)
		{
			return null;
		}
	}

	/**
	 * @param withTime true : "yyyy-MM-dd HH:mm:ss", false : "yyyy-MM-dd"
	 */
	public static Date stringToDateDb(String date, boolean withTime)
	{
		return stringToDate(date, withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
	}

	/**
	 * @param minutes minutes du jour
	 * @return "HH" sep "mm"
	 */
	public static String heureIntToString(int minutes, String sep)
	{
		return String.format("%02d%s%02d", minutes / 60, sep, minutes % 60);
	}

	/**
	 * @return le nombre de jours de begin à end
	 */
	public static int getNbJourBetween(String begin, String end, String pattern)
	{
		return (int) Math.round((stringToDate(end, pattern).getTime() - stringToDate(begin, pattern).getTime()) / 86400000.0);
	}

	public static Date clearSeconds(Date date)
	{
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * @param mondayFirst true : lundi 1 ... dimanche 7, false : dimanche 1 ... samedi 7
	 */
	public static int getDayOfWeek(Date date, boolean mondayFirst)
	{
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		int day = cal.get(Calendar.DAY_OF_WEEK);
		if (mondayFirst)
			return day == Calendar.SUNDAY ? 7 : day - 1;
		return day;
	}

	/**
	 * @param firstDay premier jour de la semaine (SUNDAY_START)
	 * @return le numéro de la semaine de la date
	 */
	public static int getWeek(Date date, int firstDay)
	{
		Calendar cal = new GregorianCalendar();
		cal.setFirstDayOfWeek(firstDay);
		cal.setTime(date);
		return cal.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * @return le nombre de jours ouvrés (lundi à vendredi) après begin jusqu'à end compris
	 */
	public static int getWorkday(Date begin, Date end)
	{
		int nb = 0;
		for (Date day = addDay(begin, 1); day.compareTo(end) <= 0; day = addDay(day, 1))
		{
			if (getDayOfWeek(day, true) <= 5)
				nb++;
		}
		return nb;
	}
}
