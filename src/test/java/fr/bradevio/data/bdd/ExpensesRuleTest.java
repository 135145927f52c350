/*
 * Tests ExpensesRule against the database. Before each test, the expense tables are emptied, the
 * cached rule list is reset, and two rules are inserted: one active and one archived, each with
 * two dated amounts. One test covers the loaders, the cached list that holds only non-archived
 * rules, amount lookup by date and zone, and print. The other checks that compareAndUpdate adds a
 * TRACKING row only when something changes, and that delete also removes the rule's amounts.
 */
package fr.bradevio.data.bdd;

import static org.junit.Assert.*;

import fr.bradevio.exception.ExpensesNotFoundException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import transpo.system.BddTestCase;

public class ExpensesRuleTest extends BddTestCase
{
	private ExpensesRule a, b;

	private static Date d(String date) throws Exception
	{
		return new SimpleDateFormat("yyyy-MM-dd").parse(date);
	}

	private static ArrayList<ExpensesAmount> amounts(String d1, float f1, float e1, String d2, float f2, float e2) throws Exception
	{
		return new ArrayList<ExpensesAmount>(Arrays.asList(new ExpensesAmount(0, d(d1), f1, e1), new ExpensesAmount(0, d(d2), f2, e2)));
	}

	@Before
	public void twoRules() throws Exception
	{
		exec("DELETE FROM EXPENSE_RULE");
		exec("DELETE FROM EXPENSE_AMOUNT");
		// Resets the cached rule list so the list assertions see only the two rules inserted here.
		ExpensesRule.setList(null);
		a = new ExpensesRule(0, "Repas midi", "RM", 660, 1, 2, 3, 4, 8, 5, 2, 50, true, false, true, 0f, 0f, 10, 20, true, true, "2;3", "1;5", 1, 2, 1, false);
		// given out of order: they are read back in enactment order
		a.setMontants(amounts("2021-01-01", 11, 13, "2020-01-01", 10, 12));
		// Rule b comes back archived once reloaded, and it prints as auto off until
		// setActif(true).
		b = new ExpensesRule(0, "Grand deplacement", "GD", 0, 1, 2, 3, 4, 0, 0, 0, -1, false, true, false, 0f, 0f, 0, 0, false, false, null, null, 0, 0, 0, true);
		b.setMontants(amounts("2019-06-01", 30, 40, "2022-03-01", 35, 45));
		assertTrue(a.insert());
		assertTrue(b.insert());
		// The loadById and getExpenses checks need distinct non-zero keys, which insert gives each
		// rule.
		assertTrue(a.getCle() != 0 && b.getCle() != a.getCle());
	}

	@Test
	public void loadListsAmountsAndPrint() throws Exception
	{
		ExpensesRule byId = new ExpensesRule();
		assertTrue(byId.loadById(a.getCle()));
		assertEquals("RM", byId.getCode());
		assertEquals(660, byId.getHour());
		assertEquals(Arrays.asList(2, 3), byId.getQuencher());
		assertEquals(Arrays.asList(1, 5), byId.getEnabledDay());
		// The last enactment is the latest amount date, 2021-01-01, even though it was given first
		// of two out of order.
		assertEquals(d("2021-01-01"), byId.getLastEnactement());
		ExpensesRule byName = new ExpensesRule();
		assertTrue(byName.loadByName("Grand deplacement"));
		assertTrue(byName.isArchived());
		assertEquals(2, byName.getMontants().size());
		ExpensesRule byCode = new ExpensesRule();
		assertTrue(byCode.loadByCode("RM"));
		assertEquals(a.getCle(), byCode.getCle());
		assertFalse(new ExpensesRule().loadByCode("XX"));

		// getList holds only non-archived rules, so only a. loadListWithAmount(true) returns only
		// the archived b, with both its amounts.
		assertEquals(Arrays.asList(a), ExpensesRule.getList());
		assertEquals(Arrays.asList(b), ExpensesRule.loadListWithAmount(true));
		assertEquals(2, ExpensesRule.loadListWithAmount(true).get(0).getMontants().size());
		ExpensesRule listed = ExpensesRule.getExpenses(a.getCle());
		try
		{
			ExpensesRule.getExpenses(b.getCle());
			fail("archived rule found in the list");
		}
		catch (ExpensesNotFoundException ex)
		{
		}

		// before, between, on the day of and after the enactments, in France and abroad
		assertEquals(0f, listed.getMontant(d("2019-12-31"), ExpensesAmount.FRENCH), 0);
		// Before the first enactment on 2020-01-01 no amount applies, so both zones give 0.
		assertEquals(0f, listed.getMontant(d("2019-12-31"), 1), 0);
		assertEquals(10f, listed.getMontant(d("2020-06-01"), ExpensesAmount.FRENCH), 0);
		assertEquals(12f, listed.getMontant(d("2020-06-01"), 1), 0);
		// The enactment day itself already takes the new amount: on 2021-01-01 the French value is
		// 11, not 10.
		assertEquals(11f, listed.getMontant(d("2021-01-01"), ExpensesAmount.FRENCH), 0);
		assertEquals(13f, listed.getMontant(d("2030-01-01"), 1), 0);

		assertEquals("Repas midi (RM),  auto is on cumul 8 entre 2 et 5", listed.print());
		assertEquals("Grand deplacement (GD), auto is off", b.print());
		b.setActif(true);
		assertEquals("Grand deplacement (GD),  auto is on amplitude, debut 2 1, fin 4 3", b.print());
	}

	private static boolean change(ExpensesRule r, String designation, boolean actif, ArrayList<ExpensesAmount> m)
	{
		return r.compareAndUpdate(designation, r.getCode(), r.getHour(), r.getBeginBefore(), r.getBeginAfter(), r.getEndBefore(),
				r.getEndAfter(), r.getCumulService(), r.getCumulAvant(), r.getCumulApres(), r.getMaxDistance(), r.isFromHome(),
				r.isFromCompany(), r.isFromAgency(), r.isFastView(), r.getBeginView(), r.getEndView(), actif, r.getEnabledDay(),
				r.getQuencher(), r.getExport(), r.getEmployeeTypeId(), r.getDriverTypeId(), r.isArchived(), m);
	}

	@Test
	public void compareAndUpdateThenDelete() throws Exception
	{
		ExpensesRule rule = new ExpensesRule();
		assertTrue(rule.loadById(a.getCle()));
		String before = value("SELECT COUNT(*) FROM TRACKING");
		// The same values with the amounts in the other order still return true but add no
		// TRACKING row, so amount order does not count as a change.
		assertTrue(change(rule, "Repas midi", true, amounts("2020-01-01", 10, 12, "2021-01-01", 11, 13)));
		assertEquals(before, value("SELECT COUNT(*) FROM TRACKING"));

		assertTrue(change(rule, "Repas soir", false, amounts("2022-01-01", 20, 25, "2020-01-01", 10, 12)));
		assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(value("SELECT COUNT(*) FROM TRACKING")));
		// The new tracking row, selected by ACTION=2, names the old and new designation, the Actif
		// change and the amounts.
		String text = value("SELECT TEXT FROM TRACKING WHERE TABLE_NAME='EXPENSE_RULE' AND ACTION=2");
		assertTrue(text, text.contains("'Repas midi' => 'Repas soir'") && text.contains("Actif 'true' => 'false'")
				&& text.contains("Montants"));
		ExpensesRule reloaded = new ExpensesRule();
		assertTrue(reloaded.loadByName("Repas soir"));
		assertFalse(reloaded.isActif());
		assertEquals(Arrays.asList(2, 3), reloaded.getQuencher());
		assertEquals(20f, reloaded.getMontant(d("2022-06-01"), ExpensesAmount.FRENCH), 0);
		assertEquals(12f, reloaded.getMontant(d("2021-06-01"), 1), 0);

		reloaded.delete();
		assertFalse(new ExpensesRule().loadById(a.getCle()));
		// delete also removes the rule's amounts, leaving only b's two.
		assertEquals("0", value("SELECT COUNT(*) FROM EXPENSE_AMOUNT WHERE RULE_ID=" + a.getCle()));
		assertEquals("2", value("SELECT COUNT(*) FROM EXPENSE_AMOUNT"));
	}
}
