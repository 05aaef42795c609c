/*
 * Drives the calculator pages of MainActivity under Robolectric by clicking gender buttons, typing
 * into fields and picking spinner items, then reading result texts, visibilities and label colors.
 * Each test builds a fresh activity in start and reaches a page through page(position). The small
 * helpers then act on views found by id within that page, or read them. Text typed with type is
 * checked at once, while spinner choices go through select, which drains the main looper first.
 * The last tests check that values entered on one page show on the others and survive destroying
 * and rebuilding the activity.
 */
package com.rennenia.bmicalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The four calculator pages, their shared values and the tabs, used as a person would. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorPagesTest {

	/**
	 * Kept so a test can take the activity through pause, stop and destroy before building another
	 * one.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() {
		// setup() runs create, start, postCreate, resume and visible, so the pages exist before
		// any test touches them.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Treats the pager child at this index as the page of that position, which holds only while
	 * all four pages stay attached in order; getChildAt gives null for an index with no child.
	 */
	private View page(int position) {
		return ((ViewPager) activity.findViewById(R.id.customviewpager)).getChildAt(position);
	}

	/**
	 * No looper drain follows, so the assertions right after each call show that results update
	 * within setText itself.
	 */
	private static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static void select(View page, int spinnerId, int position) {
		((Spinner) page.findViewById(spinnerId)).setSelection(position);
		// A Spinner delivers its item-selected callback through a posted message, so the main
		// looper runs until idle before anything is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the color the text is drawn in now, which the pages change to mark the category a
	 * result falls in.
	 */
	private int color(View page, int id) {
		return ((TextView) page.findViewById(id)).getCurrentTextColor();
	}

	/**
	 * Resolves a color resource to the same int form getCurrentTextColor returns, so the two
	 * compare with assertEquals.
	 */
	private int resColor(int id) {
		return activity.getResources().getColor(id);
	}

	@Test
	public void bmiPageGivesBmiCategoryBoundsAndIdealWeight() {
		View bmi = page(0);
		bmi.findViewById(R.id.bmi_female).performClick();
		type(bmi, R.id.age, "30");
		type(bmi, R.id.height, "170");
		type(bmi, R.id.weight, "65");
		// 65 kg over 1.70 m squared is 65 / 2.89 = 22.49.
		assertEquals("22.49", text(bmi, R.id.bmi_result));
		assertEquals(resColor(R.color.green), color(bmi, R.id.normal_label));
		assertEquals(resColor(R.color.green), color(bmi, R.id.bmi_normal));
		assertEquals(resColor(R.color.font), color(bmi, R.id.overweight_label));
		assertEquals("18.5 - 25", text(bmi, R.id.bmi_normal));
		assertEquals("> 40", text(bmi, R.id.bmi_morbidly));
		// The expected range matches 18.5 × 2.89 = 53.465 and 25 × 2.89 = 72.25, the normal bounds
		// above applied to this height.
		assertEquals("53.46 - 72.25", text(bmi, R.id.ideal_weight));
		assertEquals("Ideal weight kg", text(bmi, R.id.ideal_weight_label));
		// A comma is taken as the decimal mark: 64.5 / 2.89 = 22.318, shown as 22.32.
		type(bmi, R.id.weight, "64,5");
		assertEquals("22.32", text(bmi, R.id.bmi_result));
	}

	@Test
	public void bmiPageTakesFeetInchesAndStonesPounds() {
		View bmi = page(0);
		type(bmi, R.id.age, "30");
		// Choosing feet and stones makes the second fields, for inches and pounds, appear.
		select(bmi, R.id.height_unit_spinner, Calculator.FT);
		select(bmi, R.id.weight_unit_spinner, Calculator.ST);
		assertEquals(View.VISIBLE, bmi.findViewById(R.id.sec_height).getVisibility());
		assertEquals(View.VISIBLE, bmi.findViewById(R.id.sec_weight).getVisibility());
		type(bmi, R.id.height, "5");
		type(bmi, R.id.sec_height, "7");
		type(bmi, R.id.weight, "10");
		type(bmi, R.id.sec_weight, "3");
		// 5 ft 7 in is 67 in or 170.18 cm, and 10 st 3 lb is 143 lb or about 64.86 kg, so the BMI
		// is 64.86 / 1.7018² ≈ 22.40.
		assertEquals("22.4", text(bmi, R.id.bmi_result));
		// Ideal weight reads as stones+pounds: 18.5 × 1.7018² ≈ 53.58 kg ≈ 118.12 lb = 8 st 6.12
		// lb, and 25 × 1.7018² ≈ 72.40 kg ≈ 159.62 lb = 11 st 5.62 lb.
		assertEquals("8+6.12 - 11+5.62", text(bmi, R.id.ideal_weight));
		select(bmi, R.id.weight_unit_spinner, Calculator.KG);
		// Back on kilograms the pounds field turns INVISIBLE, not GONE, so it still holds its
		// place in the layout.
		assertEquals(View.INVISIBLE, bmi.findViewById(R.id.sec_weight).getVisibility());
	}

	@Test
	public void bmiPageWarnsOfAgeAndHeightOutOfRange() {
		View bmi = page(0);
		// Age is checked alone, before height or weight are typed.
		type(bmi, R.id.age, "5");
		assertEquals(View.VISIBLE, bmi.findViewById(R.id.wrong_age_text).getVisibility());
		assertEquals("min Age: 7", text(bmi, R.id.wrong_age_text));
		type(bmi, R.id.age, "151");
		assertEquals("max Age: 150", text(bmi, R.id.wrong_age_text));
		type(bmi, R.id.age, "40");
		// An age inside the range hides the warning with GONE, which frees its space.
		assertEquals(View.GONE, bmi.findViewById(R.id.wrong_age_text).getVisibility());
		type(bmi, R.id.weight, "60");
		// Weight is typed first so that only the height is out of order when the result reads 0
		// below.
		type(bmi, R.id.height, "50");
		assertEquals(View.VISIBLE, bmi.findViewById(R.id.wrong_height_text).getVisibility());
		assertEquals("min Height: 80cm", text(bmi, R.id.wrong_height_text));
		type(bmi, R.id.height, "310");
		assertEquals("max Height: 300cm", text(bmi, R.id.wrong_height_text));
		// With height outside 80 to 300 cm no BMI is given, only 0.
		assertEquals("0", text(bmi, R.id.bmi_result));
	}

	@Test
	public void bmiBoundsFollowAgeAndGenderForChildren() {
		View bmi = page(0);
		bmi.findViewById(R.id.bmi_male).performClick();
		type(bmi, R.id.age, "10");
		// For a 10-year-old boy the bounds follow age and gender, and the morbid band has none,
		// shown as a dash.
		assertEquals("14.2 - 19.4", text(bmi, R.id.bmi_normal));
		assertEquals("> 22.1", text(bmi, R.id.bmi_obese));
		assertEquals("-", text(bmi, R.id.bmi_morbidly));
		type(bmi, R.id.height, "140");
		type(bmi, R.id.weight, "40");
		// 40 / 1.40² = 40 / 1.96 = 20.41, which lies between 19.4 and 22.1, so the overweight
		// label is the one colored.
		assertEquals("20.41", text(bmi, R.id.bmi_result));
		assertEquals(resColor(R.color.green), color(bmi, R.id.overweight_label));
		bmi.findViewById(R.id.bmi_female).performClick();
		// Switching gender alone, with the age kept, changes the bounds.
		assertEquals("14.0 - 19.9", text(bmi, R.id.bmi_normal));
	}

	@Test
	public void waistToHeightPageGivesRatioCategoryAndIdealWaist() {
		View wth = page(1);
		wth.findViewById(R.id.waist_female).performClick();
		// The hint on where to measure the waist follows the chosen gender.
		assertEquals(activity.getString(R.string.narrowest), text(wth, R.id.waist_info));
		type(wth, R.id.age, "30");
		type(wth, R.id.height, "170");
		type(wth, R.id.waist, "80");
		// An 80 cm waist over a 170 cm height is 0.4706, shown as 0.47.
		assertEquals("0.47", text(wth, R.id.bmi_result));
		assertEquals(resColor(R.color.red), color(wth, R.id.normal_label));
		assertEquals("0.42 - 0.49", text(wth, R.id.bmi_normal));
		// The ideal waist matches half the height, 0.5 × 170 = 85 cm, in line with the ratio bound
		// below.
		assertEquals("< 85", text(wth, R.id.ideal_waist));
		assertEquals("< 0.5", text(wth, R.id.ideal_value));
		wth.findViewById(R.id.waist_male).performClick();
		assertEquals(activity.getString(R.string.navel), text(wth, R.id.waist_info));
	}

	@Test
	public void waistInInchesGivesTheSameRatio() {
		View wth = page(1);
		type(wth, R.id.age, "30");
		type(wth, R.id.height, "170");
		select(wth, R.id.waist_unit_spinner, Calculator.IN);
		// 31.5 in is 80.01 cm, so the ratio matches the centimetre case.
		type(wth, R.id.waist, "31.5");
		assertEquals("0.47", text(wth, R.id.bmi_result));
		// The ideal waist is given in the chosen unit: 85 cm is about 33.46 in, shown as 33.
		assertEquals("< 33", text(wth, R.id.ideal_waist));
	}

	@Test
	public void bodyFatPageGivesFatAndCategoryWithHipForWomenOnly() {
		View fat = page(2);
		fat.findViewById(R.id.fat_male).performClick();
		// The hip field is disabled for men, so the male result comes from height, waist and neck.
		assertFalse(fat.findViewById(R.id.hip).isEnabled());
		type(fat, R.id.age, "30");
		type(fat, R.id.height, "178");
		type(fat, R.id.waist, "85");
		type(fat, R.id.neck, "38");
		assertEquals("16.5", text(fat, R.id.bmi_result));
		assertEquals("8 - 20 %", text(fat, R.id.fat_normal));
		assertEquals(resColor(R.color.blue), color(fat, R.id.fat_normal_label));

		fat.findViewById(R.id.fat_female).performClick();
		assertTrue(fat.findViewById(R.id.hip).isEnabled());
		// After switching to female with the hip still empty, the result drops to 0 instead of
		// keeping the male value.
		assertEquals("0", text(fat, R.id.bmi_result));
		type(fat, R.id.height, "165");
		type(fat, R.id.waist, "75");
		type(fat, R.id.neck, "33");
		type(fat, R.id.hip, "95");
		assertEquals("27.2", text(fat, R.id.bmi_result));
		assertEquals("21 - 33 %", text(fat, R.id.fat_normal));
		assertEquals(resColor(R.color.blue), color(fat, R.id.fat_normal_label));
	}

	@Test
	public void energyPageGivesBmrAndDailyRangeForTheActivityLevel() {
		View energy = page(3);
		energy.findViewById(R.id.energy_female).performClick();
		type(energy, R.id.age, "30");
		type(energy, R.id.height, "170");
		type(energy, R.id.weight, "65");
		assertEquals("1402 kcal", text(energy, R.id.bmr_result));
		// Before any level is picked only an upper bound shows, and it is the lower bound of the
		// sedentary range checked next.
		assertEquals("< 1963 kcal", text(energy, R.id.energy_result));
		select(energy, R.id.activity_spinner, Calculator.SEDENTARY);
		assertEquals("1963 - 2383 kcal", text(energy, R.id.energy_result));
		select(energy, R.id.activity_spinner, Calculator.EXTREMELY_ACTIVE);
		// The most active level shows only a lower bound.
		assertEquals("> 3365 kcal", text(energy, R.id.energy_result));
		// Clearing a needed field resets the BMR to 0 instead of leaving the old value.
		type(energy, R.id.age, "");
		assertEquals("0 kcal", text(energy, R.id.bmr_result));
	}

	@Test
	public void valuesFollowAcrossPagesAndComeBackAfterARestart() {
		View bmi = page(0);
		bmi.findViewById(R.id.bmi_male).performClick();
		type(bmi, R.id.age, "42");
		type(bmi, R.id.height, "180");
		type(bmi, R.id.weight, "80");
		// The unit chosen here is checked on the energy page, which has its own weight spinner.
		select(bmi, R.id.weight_unit_spinner, Calculator.LB);
		for (int position = 1; position < 4; position++) {
			assertEquals("42", text(page(position), R.id.age));
			assertEquals("180", text(page(position), R.id.height));
		}
		// Gender follows to pages whose buttons have other ids.
		assertTrue(((CompoundButton) page(1).findViewById(R.id.waist_male)).isChecked());
		assertTrue(((CompoundButton) page(3).findViewById(R.id.energy_male)).isChecked());
		assertEquals(Calculator.LB, ((Spinner) page(3).findViewById(R.id.weight_unit_spinner)).getSelectedItemPosition());

		// The old activity is ended and start builds a new one, so these values must be kept
		// outside the activity instance to come back.
		controller.pause().stop().destroy();
		start();
		// Runs the messages the new activity posted while starting before any field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("42", text(page(0), R.id.age));
		assertEquals("80", text(page(3), R.id.weight));
		// The body-fat page gets the gender back too, though it was only set on the BMI page.
		assertTrue(((CompoundButton) page(2).findViewById(R.id.fat_male)).isChecked());
		assertEquals(Calculator.LB, ((Spinner) page(0).findViewById(R.id.weight_unit_spinner)).getSelectedItemPosition());
	}

	@Test
	public void tabsSwitchPages() {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.customviewpager);
		int[] tabs = { R.id.first_button, R.id.second_button, R.id.third_button, R.id.fourth_button };
		// The order jumps between pages that are not neighbours and ends on the first, so each
		// click must move the pager by itself.
		for (int position : new int[] { 2, 1, 3, 0 }) {
			activity.findViewById(tabs[position]).performClick();
			assertEquals(position, pager.getCurrentItem());
		}
	}
}
