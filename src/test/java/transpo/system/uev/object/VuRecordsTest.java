/*
 * Builds binary records byte by byte and checks what the card number, border crossing, GNSS, load
 * and unload, and place daily work period parsers extract. Private fields are read through
 * reflection. Coordinates are checked as whole degrees from the thousands plus tenths of minutes
 * from the rest. One test captures log4j output around parsing to check the printed lines.
 */
package transpo.system.uev.object;

import static org.junit.Assert.*;

import fr.bradevio.conversion.ConversionTime;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import transpo.system.TimsLogger;
import transpo.system.Transport;

public class VuRecordsTest
{
	/** byte[] as is, String one byte per char, Integer one byte, long[]{value, len} big-endian */
	private static byte[] cat(Object... parts)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object p : parts)
		{
			if (p instanceof String) p = ((String) p).getBytes(StandardCharsets.ISO_8859_1);
			// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so 0xFD fits in one
			// byte; n(0xABCDEF, 3) writes AB CD EF, and a negative value such as -1 writes FF FF
			// FF because >> keeps the sign.
			if (p instanceof Integer) out.write((Integer) p);
			else if (p instanceof long[]) for (long i = ((long[]) p)[1] - 1; i >= 0; i--) out.write((int) (((long[]) p)[0] >> (8 * i)));
			else out.write((byte[]) p, 0, ((byte[]) p).length);
		}
		return out.toByteArray();
	}

	private static long[] n(long value, int len)
	{
		return new long[] {value, len};
	}

	/** type 1, member state 0xFD, number padded with 0, replacement and renewal chars, generation */
	private static byte[] card(String number, String rr, int gen)
	{
		// A card is 19 bytes: type, state, the number padded with zeros or cut to 14 bytes by
		// copyOf, two characters and the generation.
		return cat(1, 0xFD, Arrays.copyOf(number.getBytes(), 14), rr, gen);
	}

	/** 11-byte GNSS record and 3 bytes not read */
	private static byte[] gnss(long time, int lat, int lon)
	{
		// 14 bytes in all, with lat and lon as signed 3-byte values.
		return cat(n(time, 4), 7, n(lat, 3), n(lon, 3), "\u0099\u0099\u0099");
	}

	private static Object f(Object o, String name) throws Exception
	{
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones.
		Field field = o.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(o);
	}

	private static void check(Object rec, String field, String card, int gen) throws Exception
	{
		FullCardNumberAndGeneration c = (FullCardNumberAndGeneration) f(rec, field);
		assertEquals(card, c.toString());
		assertEquals(gen, c.getGeneration());
	}

	private static void check(GNSSPlace p, long time, double lat, double lon)
	{
		assertEquals(new Date(time * 1000), p.getTime());
		assertEquals(lat, p.getLatitude(), 1e-9);
		assertEquals(lon, p.getLongitude(), 1e-9);
	}

	@Test
	public void fullCardNumber()
	{
		FullCardNumber c = new FullCardNumber(card("D123", "12", 0));
		assertEquals(1, c.getCardType());
		assertEquals(0xFD, c.getCardIssuingMemberState());
		// The two trailing characters form the suffix, so "12" gives D123-1-2; the next asserts
		// fix the results for characters that are not digits.
		assertEquals("D123-1-2", c.toString());
		assertEquals("F9-0-0", new FullCardNumber(card("F9", "\u00FF ", 0)).toString());
		assertEquals("F9-0-0", new FullCardNumber(card("F9", "A3", 0)).toString());
		assertEquals("F9-4-0", new FullCardNumber(card("F9", "4B", 0)).toString());
	}

	@Test
	public void borderCrossingsGnssAndLoads() throws Exception
	{
		// Each crossing is 57 bytes: two cards of 19, the country left, the country entered, 14
		// GNSS bytes and a 3-byte odometer.
		byte[] crossings = cat(card("DRV1", "10", 1), card("CO1", "\u00FF\u00FF", 2), 0x11, 0xFD, gnss(1700000000, 48514, 2211), n(0xABCDEF, 3),
				card("DRV2", "23", 2), card("CO2", "  ", 1), 0x01, 0x02, gnss(1700003600, -33522, -70305), n(42, 3));
		List<VuBorderCrossing> b = VuBorderCrossing.parse(crossings, VuBorderCrossing.RECORD_SIZE);
		assertEquals(2, b.size());
		check(b.get(0), "driver", "DRV1-1-0", 1);
		check(b.get(0), "codriver", "CO1-0-0", 2);
		assertEquals(0x11, f(b.get(0), "countryLeft"));
		assertEquals(0xFD, f(b.get(0), "countryEntered"));
		// 48514 reads as 48 + 514/600 degrees and 2211 as 2 + 211/600.
		check((GNSSPlace) f(b.get(0), "place"), 1700000000, 48 + 514 / 600.0, 2 + 211 / 600.0);
		assertEquals(0xABCDEF, f(b.get(0), "odometerValue"));
		check(b.get(1), "codriver", "CO2-0-0", 1);
		// -33522 stored in three bytes reads back negative, as -(33 + 522/600).
		check((GNSSPlace) f(b.get(1), "place"), 1700003600, -(33 + 522 / 600.0), -(70 + 305 / 600.0));
		assertEquals(42, f(b.get(1), "odometerValue"));

		// 3000000000 is above Integer.MAX_VALUE, so the expected Date checks that the 4-byte time
		// is read unsigned; each record is 56 bytes: time, two cards and GNSS.
		byte[] positions = cat(n(3000000000L, 4), card("DRV1", "10", 1), card("CO1", "11", 2), gnss(3000000060L, 1, -1),
				n(1700000000, 4), card("DRV2", "23", 2), card("CO2", "22", 1), gnss(1700000060, 600, 0));
		List<VuGNSS> g = VuGNSS.parse(positions, VuGNSS.RECORD_SIZE);
		assertEquals(2, g.size());
		assertEquals(new Date(3000000000000L), f(g.get(0), "time"));
		check(g.get(0), "codriver", "CO1-1-1", 2);
		check((GNSSPlace) f(g.get(0), "place"), 3000000060L, 1 / 600.0, -1 / 600.0);
		check(g.get(1), "driver", "DRV2-2-3", 2);
		// 600 tenths of a minute make a whole degree, so 600 reads as 1.
		check((GNSSPlace) f(g.get(1), "place"), 1700000060, 1, 0);

		// Each record is 60 bytes: time, an operation type byte, two cards, GNSS and odometer;
		// this parse takes no size argument.
		byte[] loads = cat(n(1700000000, 4), 1, card("DRV1", "10", 1), card("CO1", "11", 2), gnss(1700000100, 48514, 2211), n(123456, 3),
				n(1700007200, 4), 2, card("DRV2", "23", 2), card("CO2", "22", 1), gnss(1700007300, 45000, 4300), n(0xFFFFFF, 3));
		List<VuLoadUnload> l = VuLoadUnload.parse(loads);
		assertEquals(2, l.size());
		assertEquals(new Date(1700000000000L), f(l.get(0), "time"));
		assertEquals(1, f(l.get(0), "operationType"));
		check(l.get(0), "driver", "DRV1-1-0", 1);
		check(l.get(0), "codriver", "CO1-1-1", 2);
		check((GNSSPlace) f(l.get(0), "place"), 1700000100, 48 + 514 / 600.0, 2 + 211 / 600.0);
		assertEquals(123456, f(l.get(0), "odometerValue"));
		assertEquals(2, f(l.get(1), "operationType"));
		check(l.get(1), "codriver", "CO2-2-2", 1);
		check((GNSSPlace) f(l.get(1), "place"), 1700007300, 45, 4.5);
		// 0xFFFFFF comes back as 16777215: the odometer is read unsigned, whereas coordinates are
		// signed.
		assertEquals(0xFFFFFF, f(l.get(1), "odometerValue"));
	}

	@Test
	public void placeDailyWorkPeriodsAreLogged() throws Exception
	{
		// Each record is 41 bytes: card, 4-byte time, three single bytes with the country in the
		// middle, odometer, the 11 GNSS bytes left by copyOf, and a closing 0.
		byte[] places = cat(card("DRV1", "10", 1), n(1700000000, 4), 1, 0x11, 3, n(98765, 3), Arrays.copyOf(gnss(1700000000, 48514, 2211), 11), 0,
				card("DRV2", "\u00FF4", 2), n(1700090000, 4), 0, 0xFD, 0, n(0xABCDEF, 3), Arrays.copyOf(gnss(1700090000, -33522, 0), 11), 0);
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		Logger.getLogger(TimsLogger.class).addAppender(appender);
		// Debug is raised only around parse, and the appender on the TimsLogger logger collects
		// the lines checked at the end.
		Transport.debug = 1;
		List<VuPlaceDailyWorkPeriod> p = VuPlaceDailyWorkPeriod.parse(places, VuPlaceDailyWorkPeriod.RECORD_SIZE);
		Transport.debug = 0;
		Logger.getLogger(TimsLogger.class).removeAppender(appender);
		assertEquals(2, p.size());
		assertEquals("DRV2-0-4", p.get(1).getCard().toString());
		assertEquals(2, p.get(1).getCard().getGeneration());
		PlaceRecord r = p.get(1).getPlace();
		assertEquals(new Date(1700090000000L), f(r, "entryTime"));
		assertEquals(0xFD, f(r, "country"));
		assertEquals(0xABCDEF, f(r, "odometerValue"));
		check(r.getGnss(), 1700090000, -(33 + 522 / 600.0), 0);
		assertEquals(0x11, f(p.get(0).getPlace(), "country"));
		assertEquals(98765, f(p.get(0).getPlace(), "odometerValue"));
		// The expected text is card, entry time as dd/MM/yyyy HH:mm, then latitude, and for the
		// second record the longitude; contains() lets the first line go on after its latitude.
		String[] want = {"DRV1-1-0 " + ConversionTime.dateToString(new Date(1700000000000L), "dd/MM/yyyy HH:mm") + " " + (48 + 514 / 600.0),
				"DRV2-0-4 " + ConversionTime.dateToString(new Date(1700090000000L), "dd/MM/yyyy HH:mm") + " " + -(33 + 522 / 600.0) + " 0.0"};
		String out = log.toString();
		for (String w : want)
			assertTrue(out, out.contains("#VuPlaceDailyWorkPeriod.print# " + w));
	}
}
