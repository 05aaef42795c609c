/*
 * Converts height, weight and girth readings from metric or imperial units and computes BMI,
 * waist-to-height ratio, body fat percentage, basal metabolic rate and daily energy ranges,
 * returning each as a formatted string. A static Context, set through setContext, supplies
 * string-array resources that hold the category thresholds. setAgeSex must run before any
 * classification or range-label method, because it loads those arrays for the chosen age and sex.
 * The get*Result methods classify the value stored by the last getBmi, getWth or
 * getBodyFatPercentage call, so each must follow its matching calculation. Ages outside 7 to 150
 * yield "0" or -1.
 */
package com.rennenia.bmicalculator;

import android.content.Context;

import java.text.DecimalFormat;

public class Calculator {
	/**
	 * Shared by every instance; setContext replaces it only while it is still null, so the first
	 * non-null context is the one kept.
	 */
	private static Context mContext;
	// Resolving units conversion of a size like meter
	public static final double CENTIMETER = 0.01;
	public static final double INCH = 0.0254;
	public static final double FOOT = 0.3048;
	// resolving units conversion of a mass like kilogram
	public static final double POUND = 0.453592;
	public static final double STONE = 6.35029;
	
	//unit identifiers
	public static final int CM =  0, IN = 1;
	public static final int KG = 0, LB = 1, ST = 2;
	/**
	 * FT has the same value as IN, so checkHeight's FT test matches the imperial height selection.
	 */
	public static final int FT = 1;
	//BMI indicators breaks
	public static final int UNDERWEIGHT = 0, NORMAL = 1, OVERWEIGHT = 2, OBESE = 3, MORBIDLY_OBESE = 4;
	public static final int LOW_FAT = 0, NORMAL_FAT = 1, HIGH_FAT = 2, VERY_HIGH_FAT = 3;
	/**
	 * getEnergyExpenditure maps each level to a pair of adjacent multipliers among activities[1]
	 * to activities[4].
	 */
	public static final int EXTREMELY_INACTIVE = 0, SEDENTARY = 1, MODERATELY_ACTIVE = 2, VIGOROUSLY_ACTIVE = 3, EXTREMELY_ACTIVE = 4; 
	
	/**
	 * Threshold strings loaded by setAgeSex and parsed on every comparison; they stay null until
	 * setAgeSex runs.
	 */
	private String[] bmiIndicators;
	private String[] wthRatio;
	private String[] fatIndicators;
	private String[] activities;
	/**
	 * The default 0 counts as out of range, so results are "0" or -1 until setAgeSex sets a real
	 * age.
	 */
	private int age = 0;
	private boolean isMale;
	public static void setContext(Context mcontext){
		if (mContext == null){
			 mContext = mcontext;
		}
	}
	
	//Calculating BMI, WTH and fatRate
	private double bmi;
	private double waistToHeight;
	private double bodyFatPercentage;

	
	 
	

	/**
	 * Example: 180 cm and 81 kg give 81 / (1.8 * 1.8) = 25, formatted as "25".
	 */
	public String getBmi(double heightSpace, double heightPlace, double weightSpace, double weightPlace, int heightMeasure, int weightMeasure){
		double height = convertToMeters(heightSpace, heightPlace, heightMeasure);
		double weight = convertToKilos(weightSpace, weightPlace, weightMeasure);
		// Stored before the range check, so getBmiResult still sees it even when "0" is returned.
		bmi = weight / ( height * height);
		return age > 150 || age < 7 || height < 0.8 || height > 3 ? "0" : fmt(bmi); 
	}

	public String getWth(double heightSpace, double heightPlace, double waistSpace, int heightMeasure, int waistMeasure){
		double height = convertToMeters(heightSpace, heightPlace, heightMeasure);
		// The waist is converted to meters so the ratio is unitless: a 90 cm waist at 1.8 m gives
		// 0.5.
		double waist = convertToCentimeters(waistSpace, waistMeasure) * CENTIMETER;
		waistToHeight = waist / height;		
		return  age > 150 || age < 7 || height < 0.8 || height > 3 ? "0" : fmt(waistToHeight);
	}
	
	public String getBodyFatPercentage(boolean isMale, double heightSpace, double heightPlace, double waistSpace, double neckSpace, double hipSpace, int heightMeasure, int waistMeasure, int neckMeasure, int hipMeasure ){
		// The fat formulas take centimeters, so height goes through the centimeter converter, not
		// convertToMeters.
		double height = convertHeightToCentimeters(heightSpace, heightPlace, heightMeasure);
		double waist = convertToCentimeters(waistSpace, waistMeasure);
		double neck = convertToCentimeters(neckSpace, neckMeasure);
		double hip = convertToCentimeters(hipSpace, hipMeasure);
		// The helper also writes the bodyFatPercentage field that getFatResult reads; the local
		// String only carries the display text.
		String bodyFatPercentage = isMale ? getMaleFatPercentage(height, waist, neck) : getFemaleFatPercentage(height, waist, neck, hip); 
		return  age > 150 || age < 7 ? "0" : bodyFatPercentage;
	}
	
	/**
	 * Uses the age argument, not the stored field. Example for a 30-year-old male, 180 cm, 80 kg:
	 * 800 + 1125 - 150 + 5 = 1780.
	 */
	public String getBmr(boolean isMale, int age, double heightSpace, double heightPlace, double weightSpace, double weightPlace, int heightMeasure, int weightMeasure){
		double height = convertHeightToCentimeters(heightSpace, heightPlace, heightMeasure);
		double weight = convertToKilos(weightSpace, weightPlace, weightMeasure);
		String bmr = isMale ? getMaleBmr(age, height, weight) : getFemaleBmr(age, height, weight); 
		return  age > 150 || age < 7 ? "0" : bmr;
	}
	
	/**
	 * The two extreme levels return an open-ended bound; an unrecognised activity falls through
	 * with min and max at 0, giving "0 - 0 kcal". Results are rounded to whole kilocalories.
	 */
	public String getEnergyExpenditure(int bmr, int activity){

		double max = 0, min = 0;
		switch(activity){
		case EXTREMELY_INACTIVE:max = bmr * Double.parseDouble(activities[1]); return "< " + new DecimalFormat("#").format(max) + " kcal";				
		case SEDENTARY:		min = bmr * Double.parseDouble(activities[1]); 
							max = bmr * Double.parseDouble(activities[2]); break;
		case MODERATELY_ACTIVE: min = bmr * Double.parseDouble(activities[2]); 
							max = bmr * Double.parseDouble(activities[3]); break;
		case VIGOROUSLY_ACTIVE: min = bmr * Double.parseDouble(activities[3]); 
							max = bmr * Double.parseDouble(activities[4]); break;
		case EXTREMELY_ACTIVE: max = bmr * Double.parseDouble(activities[4]); return "> " + new DecimalFormat("#").format(max) + " kcal";
		}
		return new DecimalFormat("#").format(min) + " - " + new DecimalFormat("#").format(max) + " kcal";				
	}
	
	/**
	 * Each threshold is an exclusive upper bound; the first one the ratio stays below decides the
	 * category.
	 */
	public int getWthResult() {
		int result;
		if (age > 150 || age < 7)
			result = -1;
		else if (waistToHeight < Double.parseDouble(wthRatio[UNDERWEIGHT]))
			result = UNDERWEIGHT;
		else if (waistToHeight < Double.parseDouble(wthRatio[NORMAL]))
			result = NORMAL;
		else if (waistToHeight < Double.parseDouble(wthRatio[OVERWEIGHT]))
			result = OVERWEIGHT;
		else if (waistToHeight < Double.parseDouble(wthRatio[OBESE]))
			result = OBESE;
		else 
			result = MORBIDLY_OBESE;
		
		return result;
	}
	
	/**
	 * Child arrays may hold only three thresholds; then any BMI at or above the third is OBESE.
	 * With four, a BMI exactly equal to the fourth also ends in the final OBESE branch.
	 */
	public int getBmiResult() {
		int result;
		if (age > 150 || age < 7)
			result = -1;
		else if (bmi < Double.parseDouble(bmiIndicators[UNDERWEIGHT]))
			result = UNDERWEIGHT;
		else if (bmi < Double.parseDouble(bmiIndicators[NORMAL]))
			result = NORMAL;
		else if (bmi < Double.parseDouble(bmiIndicators[OVERWEIGHT]))
			result = OVERWEIGHT;
		else if (bmiIndicators.length > 3  && bmi < Double.parseDouble(bmiIndicators[OBESE]))
			result = OBESE;
		else if (bmiIndicators.length > 3 && bmi > Double.parseDouble(bmiIndicators[OBESE])) 
			result = MORBIDLY_OBESE;
		else
			result = OBESE;
			
		
		return result;
	}
	/**
	 * Compares the raw value, which can be negative while the displayed text is clamped to 0; such
	 * a value counts as LOW_FAT.
	 */
	public int getFatResult() {
		int result;
		if (age > 150 || age < 7)
			result = -1;
		else if (bodyFatPercentage < Double.parseDouble(fatIndicators[LOW_FAT]))
			result = LOW_FAT;
		else if (bodyFatPercentage < Double.parseDouble(fatIndicators[NORMAL_FAT]))
			result = NORMAL_FAT;
		else if (bodyFatPercentage < Double.parseDouble(fatIndicators[HIGH_FAT]))
			result = HIGH_FAT;
		else 
			result = VERY_HIGH_FAT;
		
		return result;
	}

	/**
	 * The range labels join the raw threshold strings, so they show exactly as written in the
	 * resources.
	 */
	public String getUnderweightForAge() {
		return "< " + bmiIndicators[UNDERWEIGHT];
	}

	public String getNormalForAge() {
		return bmiIndicators[UNDERWEIGHT] + " - " + bmiIndicators[NORMAL];
	}

	public String getOverweightForAge() {
		return bmiIndicators[NORMAL] + " - " + bmiIndicators[OVERWEIGHT];
	}

	public String getObeseForAge() {
		// Only adults over 18 get a bounded obese band and a morbidly obese band; children get an
		// open-ended obese band and "-".
		return age > 18 ? bmiIndicators[OVERWEIGHT] + " - "	+ bmiIndicators[OBESE] : "> " + bmiIndicators[OVERWEIGHT];
	}

	public String getMorbidlyObeseForAge() {
		return age > 18 ? "> " + bmiIndicators[OBESE] : "-";
	}
	
	public String getWthUnderweight() {
		return "< " +  wthRatio[UNDERWEIGHT];
	}
	
	public String getWthNormal() {
		return wthRatio[UNDERWEIGHT] + " - " +  wthRatio[NORMAL];
	}
	
	public String getWthOverweight() {
		return wthRatio[NORMAL] + " - " + wthRatio[OVERWEIGHT];
	}
	
	public String getWthObese() {
		return wthRatio[OVERWEIGHT] + " - " + wthRatio[OBESE]; 
	}
	
	public String getWthMorbidlyObese() {
		return "> " +  wthRatio[OBESE];
	}
	
	public String getWthIdealValue(){
		// Depends only on age; 0 means setAgeSex has not run.
		return age == 0 ? " - " : (age < 40 ? "< 0.5" : (age < 60 ? "0.5 - 0.6" : "< 0.6"));
	}
	
	public String getFatLow(){
		// Under 7 fatIndicators is null, so the age test must come before the array is indexed.
		return age < 7 ? " - " : "< " +  fatIndicators[LOW_FAT] + " %";
	}
	
	public String getFatNormal(){
		return age < 7 ? " - " : fatIndicators[LOW_FAT] + " - " +  fatIndicators[NORMAL_FAT] + " %";
	}
	
	public String getFatHigh(){
		return age < 7 ? " - " : fatIndicators[NORMAL_FAT] + " - " +  fatIndicators[HIGH_FAT] + " %";
	}
	public String getFatVeryHigh(){
		return age < 7 ? " - " : "> " +  fatIndicators[HIGH_FAT] + " %";
	}

	
	//Calculating ideal weight and waist
	public String getIdealWeight(double heightSpace, double heightPlace, int heightMeasure, int weightMeasure){
		// The range is BMI thresholds 0 and 1 times height squared; with thresholds of 18.5 and 25
		// at 1.8 m (3.24 m²) it gives "59.94 - 81" kg.
		double height = convertToMeters(heightSpace, heightPlace, heightMeasure);
		String bmi;
		if (height < 0.8 || height > 3){
			// Out-of-range heights get the zero stone-and-pound pattern whatever the weight unit.
			bmi = "0+0 - 0+0";
		} else {
			height *= height;
			double underWeight = Double.parseDouble(bmiIndicators[UNDERWEIGHT]);
			double normalWeight = Double.parseDouble(bmiIndicators[NORMAL]);
			underWeight *= height;
			normalWeight *= height;
			// A null result means the unit is not KG, so the weights are converted to pounds and
			// tried against LB; failing that, the stone form is built from the pounds.
			bmi = KG == weightMeasure ? fmt(underWeight) + " - " + fmt(normalWeight) : null;
			if (bmi == null){
				underWeight = convertFromKilos(underWeight, LB);
				normalWeight = convertFromKilos(normalWeight, LB);
				bmi = LB == weightMeasure ? fmt(underWeight) + " - " + fmt(normalWeight) : null;
				if (bmi == null){
					// The cast happens before the division, so this is integer division; the
					// remainder below keeps the fraction. Example: 132.15 lb gives 9 st and 6.15
					// lb.
					int underWeightSt = (int)underWeight / 14;
					int normalWeightSt = (int)normalWeight / 14;
					if (underWeight == 0 || normalWeight == 0 || underWeightSt == 0 || normalWeightSt == 0)
						bmi = "0+0 - 0+0";
					else {
						// stones plus the remaining pounds
						bmi = fmt(underWeightSt) + "+" + fmt(underWeight % 14) + " - " + fmt(normalWeightSt) + "+" + fmt(normalWeight % 14);
					}
				}
			}
		}
		return bmi;
	}
	
	public String getIdealWaist(double heightSpace, double heightPlace, int heightMeasure, int waistMeasure){
		// The ideal waist is half the height: 1.8 m gives 0.9 m, shown as "< 90" in centimeters or
		// "< 35" in inches.
		double height = convertToMeters(heightSpace, heightPlace, heightMeasure);
		String waist;
		if (height < 0.8 || height > 3){
			waist = " - ";
		} else {
			height /= 2;
			height = convertFromMeters(height, waistMeasure);
			waist = height > 0 ? "< " + new DecimalFormat("#").format(height) : " - ";
		}
		return waist;
	}
	
	//setting parameters
	
	public void setAgeSex(int age, boolean isMale){
		// Age and sex are stored first because the waist and fat loaders read the fields; mContext
		// must already be set.
		this.age = age;
		this.isMale = isMale;
		bmiIndicators = getBmiIndicators(age, isMale);
		wthRatio = getWaistIndicators();
		fatIndicators = getFatIndicators();
		activities = getActivities();
	}
	
	//get indicators from xml
	
	private String[] getWaistIndicators() {
		return isMale ? mContext.getResources().getStringArray(R.array.male_waist_to_height) : mContext.getResources().getStringArray(R.array.female_waist_to_height);
	}
	
	private String[] getBmiIndicators(int age, boolean isMale) {
		return isMale ? getMaleBmiIndicators(age) : getFemaleBmiIndicators(age);
	}
	
	private String[] getFatIndicators() {
		return isMale ? getMaleFatIndicators(age) : getFemaleFatIndicators(age);
	}
	
	private String[] getActivities() {
		return mContext.getResources().getStringArray(R.array.tdee);
	}

	private String[] getMaleBmiIndicators(int age) {
		// Ages 7 to 18 resolve the array by building the resource name from the sex and the age at
		// run time.
		return age > 18 ? mContext.getResources().getStringArray(R.array.male_indicators)
				: age < 7 ? mContext.getResources().getStringArray(R.array.younger)
						: mContext.getResources().getStringArray(mContext.getResources().getIdentifier("male_" + age, "array", mContext.getPackageName()));
	}

	private String[] getFemaleBmiIndicators(int age) {
		return age > 18 ? mContext.getResources().getStringArray(R.array.female_indicators)
				: age < 7 ? mContext.getResources().getStringArray(R.array.younger)
						: mContext.getResources().getStringArray(mContext.getResources().getIdentifier("female_" + age, "array", mContext.getPackageName()));
	}
	
	private String[] getMaleFatIndicators(int age){
		// Bands are chosen from the oldest down; under 7 there is no array and null is returned.
		return age > 60 ? mContext.getResources().getStringArray(R.array.male_fat_over_60) :
				age > 40 ? mContext.getResources().getStringArray(R.array.male_fat_over_40) :
				age > 20 ? mContext.getResources().getStringArray(R.array.male_fat_over_20) :
				age > 15 ? mContext.getResources().getStringArray(R.array.male_fat_over_15) :
				age > 9 ? mContext.getResources().getStringArray(R.array.male_fat_over_9) :
				age > 6 ? mContext.getResources().getStringArray(R.array.male_fat_over_6) : null;
		
	}
	
	private String[] getFemaleFatIndicators(int age){
		return age > 60 ? mContext.getResources().getStringArray(R.array.female_fat_over_60) :
			   age > 40 ? mContext.getResources().getStringArray(R.array.female_fat_over_40) :
			   age > 20 ? mContext.getResources().getStringArray(R.array.female_fat_over_20) :
			   age > 17 ? mContext.getResources().getStringArray(R.array.female_fat_over_17) :
			   age > 9 ? mContext.getResources().getStringArray(R.array.female_fat_over_9) :
			   age > 6 ? mContext.getResources().getStringArray(R.array.female_fat_over_6) : null;
	}
	
	
	
	//calculate actual fat fraction and metabolic rate
	
	private String getFemaleFatPercentage(double height, double waist, double neck, double hip) {
		// All inputs are in centimeters; the field keeps the raw result, and only the returned
		// text is clamped at 0.
		bodyFatPercentage = 163.205 * Math.log10(waist + hip - neck);
		bodyFatPercentage -= 97.684 * Math.log10(height);
		bodyFatPercentage -= 104.912;
		return bodyFatPercentage > 0 ? fmt(bodyFatPercentage) : fmt(0);
	}

	private String getMaleFatPercentage(double height, double waist, double neck) {
		// The male formula omits the hip measurement and uses waist minus neck.
		bodyFatPercentage = 86.01 * Math.log10(waist - neck);
		bodyFatPercentage -= 70.041 * Math.log10(height);
		bodyFatPercentage += 30.3;
		return bodyFatPercentage > 0 ? fmt(bodyFatPercentage) : fmt(0);

	}

	private String getMaleBmr(int age, double height, double weight) {
		double bmr = 10 * weight + 6.25 * height - 5 * age + 5;
		return new DecimalFormat("#").format(bmr);
	}

	private String getFemaleBmr(int age, double height, double weight) {
		double bmr = 10 * weight + 6.25 * height - 5 * age - 161;
		return new DecimalFormat("#").format(bmr);
	}
	
	
//units conversion functions
	private double convertToMeters(double heightSpace, double heightPlace, int heightMeasure) {
		// An unknown unit leaves 0, which later fails the 0.8 to 3 m height check.
		double height = 0;
		switch(heightMeasure){
		case CM: height = heightSpace * CENTIMETER; break;
		// Feet come in heightSpace and inches in heightPlace: 5 ft 11 in gives 1.524 + 0.2794 =
		// 1.8034 m.
		case IN: height =  heightSpace * FOOT + heightPlace * INCH; break;
		}
		return height;
	}

	private double convertToCentimeters(double space, int measure) {
		double height = 0;
		switch(measure){
		case CM: height = space; break;
		// Example: 35 in gives 35 * 0.0254 * 100 = 88.9 cm.
		case IN: height = space * INCH * 100; break;
		}
		return height;
	}

	private double convertHeightToCentimeters(double heightSpace, double heightPlace, int heightMeasure) {
		double height = 0;
		switch(heightMeasure){
		case CM: height = heightSpace; break;
		case IN: height =  (heightSpace * FOOT + heightPlace * INCH) * 100; break;
		}
		return height;
	}
	
	private double convertToKilos(double weightSpace, double weightPlace, int weightMeasure) {
		double result = 0;
		switch(weightMeasure){
		case KG: result = weightSpace; break;
		case LB: result = weightSpace * POUND; break;
		// Stones come in weightSpace and pounds in weightPlace: 12 st 10 lb gives 76.2 + 4.536 =
		// 80.74 kg.
		case ST: result = weightSpace * STONE + weightPlace * POUND; break;
		}
		return result;
	}

	private double convertFromKilos(double kilos, int weightMeasure) {
		double result = 0;
		switch(weightMeasure){
		case KG: result = kilos; break;
		case LB: result = kilos / POUND; break;
		case ST: result = kilos / STONE; break;
		}
		return result;
	}
	
	

	private double convertFromMeters(double height, int measure) {
		double result = 0;
		switch(measure){
		case CM: result = height / CENTIMETER; break;
		case IN: result = height / INCH; break;
		}
		return result;
	}
	
	
	public static String fmt(double d){
		// At most two decimals with no trailing zeros, so 25.0 becomes "25".
		return new DecimalFormat("#.##").format(d);
	}
	
	public int getAge(){
		return age;
	}
	
	
	/**
	 * Returns null when the height is within 0.8 to 3 m; otherwise returns a max or min message
	 * with the limit in the selected unit system.
	 */
	public String checkHeight(double heightSpace, double heightPlace, int heightMeasure){
		double height = convertToMeters(heightSpace, heightPlace, heightMeasure);
		String result = null;
		if (height > 3){
			result = "max ";
			// Without a context the localized height label is left out and only a space is added.
			result += mContext != null ? mContext.getString(R.string.height) + ": " : " ";
			result += heightMeasure == FT ? "9ft 10.2in" : "300cm";
		} else if (height < 0.8){
			result = "min ";
			result += mContext != null ? mContext.getString(R.string.height) + ": " : " ";
			result += heightMeasure == FT ? "2ft 7.5in" : "80cm";
		}
		
		return result;
	}
}
