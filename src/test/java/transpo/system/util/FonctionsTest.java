/*
 * Calls Fonctions.isInFrance with points near the borders and in Corsica, and
 * Fonctions.shouldAddExpensesByBeginEnd with rules from rule(). The rule cases cover missing
 * bounds, a cumul rule, weekday lists, a begin window between two bounds, and a service ending
 * after midnight.
 */
package transpo.system.util;

import static org.junit.Assert.*;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ExpensesRule;

import java.util.Date;

import org.junit.Test;

public class FonctionsTest
{
	private static ExpensesRule rule(int beginBefore, int beginAfter, int endBefore, int endAfter, int cumul, String days)
	{
		// -1 leaves a bound unset, as the first assert relies on.
		return new ExpensesRule(1, "r", "R", beginBefore, beginAfter, endBefore, endAfter, cumul, 0, 0, -1, false, false, false, days, 0, 0);
	}

	@Test
	public void isInFranceWithCorsicaAndBorderCities()
	{
		// Arguments go longitude first, then latitude.
		assertTrue(Fonctions.isInFrance(3.06, 50.63)); // Lille
		assertTrue(Fonctions.isInFrance(7.75, 48.58)); // Strasbourg
		assertTrue(Fonctions.isInFrance(7.26, 43.70)); // Nice
		assertTrue(Fonctions.isInFrance(8.74, 41.92)); // Ajaccio
		assertFalse(Fonctions.isInFrance(4.35, 50.85)); // Bruxelles
		assertFalse(Fonctions.isInFrance(6.14, 46.20)); // Genève
		assertFalse(Fonctions.isInFrance(7.69, 45.07)); // Turin
		assertFalse(Fonctions.isInFrance(2.17, 41.39)); // Barcelone
	}

	@Test
	public void expensesByBeginAndEnd()
	{
		Date monday = ConversionTime.stringToDate("2026-03-02", "yyyy-MM-dd");
		// sans borne, ou règle de cumul : jamais
		assertFalse(Fonctions.shouldAddExpensesByBeginEnd(rule(-1, -1, -1, -1, 0, null), monday, 360, 900));
		// A non-zero cumul value alone turns the rule off here, even with a begin bound that would
		// match.
		assertFalse(Fonctions.shouldAddExpensesByBeginEnd(rule(660, -1, -1, -1, 60, null), monday, 360, 900));
		// jours de la règle (1 lundi)
		assertTrue(Fonctions.shouldAddExpensesByBeginEnd(rule(660, -1, -1, -1, 0, "1;2"), monday, 360, 900));
		assertFalse(Fonctions.shouldAddExpensesByBeginEnd(rule(660, -1, -1, -1, 0, "6;7"), monday, 360, 900));
		// début entre les bornes
		assertFalse(Fonctions.shouldAddExpensesByBeginEnd(rule(660, 400, -1, -1, 0, null), monday, 360, 900));
		// fin à 2h le lendemain : 1560 minutes depuis le jour de début
		assertTrue(Fonctions.shouldAddExpensesByBeginEnd(rule(-1, -1, -1, 1500, 0, null), monday, 1080, 120));
		// Against the same 1560, endAfter 1500 holds but endBefore 1500 fails.
		assertFalse(Fonctions.shouldAddExpensesByBeginEnd(rule(-1, -1, 1500, -1, 0, null), monday, 1080, 120));
	}
}
