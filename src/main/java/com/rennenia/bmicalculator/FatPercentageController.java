/*
 * Runs the body fat page. It binds the age, height, waist, neck and hip fields, their unit
 * spinners, and the four fat-range labels. updateFatIndicators passes age and sex to the
 * Calculator and fills the range texts. updateBodyFatPercentage computes the percentage and
 * highlights the matching range in blue, or resets all ranges to the default colour. Edits are
 * stored in shared CalcController fields; age, height and waist text are also synchronized to
 * other pages, while neck and hip text are not. setMaleFatInfo and setFemaleFatInfo switch the hip
 * field and the waist hint for the chosen sex.
 */
package com.rennenia.bmicalculator;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

public class FatPercentageController
{
	CalcController controller;
	Calculator calc;
	
	/** Fat percentage widgets **/
	protected EditText heightFatEditText;
	protected EditText secHeightFatEditText;
	protected EditText ageFatEditText;
	protected EditText waistFatEditText;
	protected EditText hipEditText;
	protected EditText neckEditText;
	protected RadioButton fatIsMale;
	protected RadioButton fatIsFemale;
	protected Spinner heightFatSpinner;
	protected Spinner waistFatSpinner;
	protected Spinner neckSpinner;
	protected Spinner hipSpinner;
	private TextView wrongHeightText;
	private TextView wrongAgeText;
	private String minAge = "";
	private String maxAge = "";
	private TextView fatResult;	
	private TextView fatLowLabel;
	private TextView fatNormalLabel;
	private TextView fatHighLabel;
	private TextView fatVeryHighLabel;
	private TextView fatLow;
	private TextView fatNormal;
	private TextView fatHigh;
	private TextView fatVeryHigh;
	private TextView waistFatInfo;
	
	/**
	 * Fetches the Calculator from the controller once, for all later calculations on this page.
	 */
	public FatPercentageController(CalcController controller)
	{
		this.controller = controller;
		this.calc = controller.getCalculator();
	}
	
	/**
	 * Init page Fat Percentage
	 */
	protected void initFatPercentagePage(View layout)
	{
		heightFatSpinner = (Spinner) layout.findViewById(R.id.height_unit_spinner);
		waistFatSpinner = (Spinner) layout.findViewById(R.id.waist_unit_spinner);
		neckSpinner = (Spinner) layout.findViewById(R.id.neck_unit_spinner);
		hipSpinner = (Spinner) layout.findViewById(R.id.hip_unit_spinner);
		wrongAgeText = (TextView) layout.findViewById(R.id.wrong_age_text);
		// The age warning texts are built once here; 7 and 150 are the same bounds tested in
		// updateFatIndicators.
		minAge = "min " + layout.getContext().getString(R.string.age) + ": 7";
		maxAge = "max " + layout.getContext().getString(R.string.age) + ": 150";
		wrongHeightText = (TextView) layout.findViewById(R.id.wrong_height_text);
		ArrayAdapter<CharSequence> fatAdapter;
		fatAdapter = ArrayAdapter.createFromResource(controller.getContext(), R.array.height_units, R.layout.spinner_text);
		heightFatSpinner.setAdapter(fatAdapter);
		heightFatSpinner.setOnItemSelectedListener(new FatSpinnerListener());		
		fatAdapter = ArrayAdapter.createFromResource(controller.getContext(), R.array.length_units, R.layout.spinner_text);
		neckSpinner.setAdapter(fatAdapter);
		neckSpinner.setOnItemSelectedListener(new FatSpinnerListener());
		fatAdapter = ArrayAdapter.createFromResource(controller.getContext(), R.array.length_units, R.layout.spinner_text);
		hipSpinner.setAdapter(fatAdapter);
		hipSpinner.setOnItemSelectedListener(new FatSpinnerListener());
		fatAdapter = ArrayAdapter.createFromResource(controller.getContext(), R.array.length_units, R.layout.spinner_text);
		waistFatSpinner.setAdapter(fatAdapter);
		waistFatSpinner.setOnItemSelectedListener(new FatSpinnerListener());
		
		ageFatEditText = (EditText) layout.findViewById(R.id.age);
		ageFatEditText.addTextChangedListener(new FatGenericTextWatcher(controller.ageEditText));
		heightFatEditText = (EditText) layout.findViewById(R.id.height);
		heightFatEditText.addTextChangedListener(new FatGenericTextWatcher(controller.heightEditText));
		waistFatEditText = (EditText) layout.findViewById(R.id.waist);
		waistFatEditText.addTextChangedListener(new FatGenericTextWatcher(controller.waistEditText));
		neckEditText = (EditText) layout.findViewById(R.id.neck);
		// Neck and hip watchers are keyed by this page's own fields, unlike the others, which are
		// keyed by the controller's widgets. Their ids match the R.id.neck and R.id.hip cases.
		neckEditText.addTextChangedListener(new FatGenericTextWatcher(neckEditText));
		hipEditText = (EditText) layout.findViewById(R.id.hip);
		hipEditText.addTextChangedListener(new FatGenericTextWatcher(hipEditText));
		secHeightFatEditText = (EditText) layout.findViewById(R.id.sec_height);
		secHeightFatEditText.addTextChangedListener(new FatGenericTextWatcher(controller.secHeightEditText));
		fatIsMale = (RadioButton) layout.findViewById(R.id.fat_male);
		fatIsFemale = (RadioButton) layout.findViewById(R.id.fat_female);		
		// Female is preselected, which keeps the hip field in its enabled state from the layout.
		fatIsFemale.setChecked(true);		
		fatLow = (TextView) layout.findViewById(R.id.fat_low);
		fatNormal = (TextView) layout.findViewById(R.id.fat_normal);
		fatHigh = (TextView) layout.findViewById(R.id.fat_high);
		fatVeryHigh = (TextView) layout.findViewById(R.id.fat_very_high);
		// The percentage is written into the view with id bmi_result.
		fatResult = (TextView) layout.findViewById(R.id.bmi_result);
		fatLowLabel = (TextView) layout.findViewById(R.id.fat_low_label);
		fatNormalLabel = (TextView) layout.findViewById(R.id.fat_normal_label);
		fatHighLabel = (TextView) layout.findViewById(R.id.fat_high_label);
		fatVeryHighLabel = (TextView) layout.findViewById(R.id.fat_very_high_label);
		waistFatInfo = (TextView) layout.findViewById(R.id.waist_info);
		// Init refreshes only the range texts; the percentage itself is produced by the text and
		// spinner callbacks.
		updateFatIndicators();
	}
	
	/**
	 * This method updates the Fat Percentage indicators.
	 * It sets them by using calculator methods.
	 */
	protected void updateFatIndicators()
	{
		int age = 0;
		if (!ageFatEditText.getText().toString().isEmpty())
		{		
			// An empty age leaves age at 0, which is passed as such to setAgeSex.
			age = Integer.parseInt(ageFatEditText.getText().toString());
			// Age 5 shows the min text, 200 shows the max text, and 30 hides the warning; the age
			// still reaches the calculator either way.
			wrongAgeText.setVisibility(age >= 7 && age <= 150 ? View.GONE : View.VISIBLE);
			wrongAgeText.setText(age < 7 ? minAge : (age > 150) ? maxAge : "");
			calc.setAgeSex(age, this.controller.isMale);
		} else
		{
			wrongAgeText.setVisibility(View.GONE);
			calc.setAgeSex(0, this.controller.isMale);
		}
		// These range strings are read after setAgeSex, so they reflect the age and sex just
		// handed over.
		fatLow.setText(calc.getFatLow());
		fatNormal.setText(calc.getFatNormal());
		fatHigh.setText(calc.getFatHigh());
		fatVeryHigh.setText(calc.getFatVeryHigh());
	}
	
	/**
	 * This method calculates Body Fat Percentage and sets it into the TextView.
	 */
	protected void updateBodyFatPercentage()
	{
		int heightUnit;
		int waistUnit;
		int neckUnit;
		int hipUnit;
		
		double waist = controller.getEditTextValue(waistFatEditText);
		double neck = controller.getEditTextValue(neckEditText);
		double hip = controller.getEditTextValue(hipEditText);
		double height = controller.getEditTextValue(heightFatEditText);
		double secHeight = controller.getEditTextValue(secHeightFatEditText);		
		
		// Hip is required only when controller.isMale is false. A man with hip 0 still gets a
		// result, while a woman with hip 0 gets "0". Height counts as present if either part is
		// nonzero.
		if ( ((height == 0 && secHeight == 0) || neck == 0 || (hip == 0 && controller.isMale == false) || waist == 0))
		{
			fatResult.setText("0");
			wrongHeightText.setVisibility(View.GONE);
			setFatDefaultTextColor();
		} else
		{
			heightUnit = heightFatSpinner.getSelectedItemPosition();
			waistUnit = waistFatSpinner.getSelectedItemPosition();
			neckUnit = neckSpinner.getSelectedItemPosition();
			hipUnit = hipSpinner.getSelectedItemPosition();
			// The percentage is shown even when the height check below fails, but in that case no
			// range is highlighted.
			fatResult.setText(calc.getBodyFatPercentage(controller.isMale, height, secHeight, waist, neck, hip, heightUnit, waistUnit, neckUnit, hipUnit));
			String msg = calc.checkHeight(height, secHeight, heightUnit);
			if (msg != null) {
				wrongHeightText.setText(msg);
				wrongHeightText.setVisibility(View.VISIBLE);
			} else {
				wrongHeightText.setVisibility(View.GONE);
			}
			if (msg != null) {
				setFatDefaultTextColor();
			} else {
				// The result code read after getBodyFatPercentage selects which of the four ranges
				// turns blue.
				setFatResultColor(calc.getFatResult());
			}
		}
	}
	
	/**
	 * This method sets fat color according to the result.
	 *
	 * @param result		result from Calculator class indicating which color should be set
	 */
	private void setFatResultColor(int result)
	{
		// Everything is reset first, so at most one range stays blue; a code matching no case
		// leaves all eight views in the default colour.
		setFatDefaultTextColor();
		int blue = controller.getContext().getResources().getColor(R.color.blue);
		switch (result)
		{
		case Calculator.LOW_FAT:
			controller.changeTextColor(fatLow, blue);
			controller.changeTextColor(fatLowLabel, blue);
			break;
		case Calculator.NORMAL_FAT:
			controller.changeTextColor(fatNormal, blue);			
			controller.changeTextColor(fatNormalLabel, blue);
			break;
		case Calculator.HIGH_FAT:
			controller.changeTextColor(fatHigh, blue);			
			controller.changeTextColor(fatHighLabel, blue);
			break;
		case Calculator.VERY_HIGH_FAT:
			controller.changeTextColor(fatVeryHigh, blue);
			controller.changeTextColor(fatVeryHighLabel, blue);
			break;
		}
	}
	
	/**
	 * This method sets fat default color.
	 */
	private void setFatDefaultTextColor()
	{
		// The default font colour is applied to all four values and all four labels together.
		int font = controller.getContext().getResources().getColor(R.color.font);
		controller.changeTextColor(fatLow, font);
		controller.changeTextColor(fatLowLabel, font);
		controller.changeTextColor(fatNormal, font);		
		controller.changeTextColor(fatNormalLabel, font);
		controller.changeTextColor(fatHigh, font);
		controller.changeTextColor(fatHighLabel, font);
		controller.changeTextColor(fatVeryHigh, font);
		controller.changeTextColor(fatVeryHighLabel, font);
	}
		
	/**
	 * One watcher class serves all six fields and dispatches on the id of the view given to its
	 * constructor.
	 */
	private class FatGenericTextWatcher implements TextWatcher
	{	
		private View view;
		
		private FatGenericTextWatcher(View view)
		{
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count){}

		@Override
		public void afterTextChanged(Editable s)
		{
			switch (view.getId())
			{
			// The indicators run first, passing the new age to calc through setAgeSex, then the
			// age is synchronized, and the percentage is recomputed last.
			case R.id.age:
				controller.age = ageFatEditText.getText().toString();
				updateFatIndicators();
				controller.synchronizeAge();
				updateBodyFatPercentage();
				break;
			case R.id.height:
				controller.height = heightFatEditText.getText().toString();
				updateBodyFatPercentage();
				controller.synchronizeHeight();
				break;
			case R.id.sec_height:
				controller.secHeight = secHeightFatEditText.getText().toString();
				updateBodyFatPercentage();
				controller.synchronizeHeight();
				break;
			// Hip and neck text is stored on the controller but, unlike age, height and waist, not
			// synchronized to other pages.
			case R.id.hip:
				controller.hip = hipEditText.getText().toString();
				updateBodyFatPercentage();
				break;
			case R.id.neck:
				controller.neck = neckEditText.getText().toString();
				updateBodyFatPercentage();
				break;
			case R.id.waist:
				controller.waist = waistFatEditText.getText().toString();
				updateBodyFatPercentage();
				controller.synchronizeWaist();
			break;
			}
			
			
		}
	}

	private class FatSpinnerListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			switch(parent.getId())
			{
			case R.id.height_unit_spinner:
				// Only height converts field values on a unit change; the hip, neck and waist
				// branches just store the new index and recompute.
				controller.switchTwoUnitsLength(heightFatEditText, secHeightFatEditText,pos);
				controller.heightUnit = pos;
				updateBodyFatPercentage();
				controller.synchronizeHeightSpinners();
				break;
			case R.id.hip_unit_spinner:
				controller.hipUnit = pos;
				updateBodyFatPercentage();
				controller.synchronizeHipSpinners();
				break;
			case R.id.neck_unit_spinner:
				controller.neckUnit = pos;
				updateBodyFatPercentage();
				controller.synchronizeNeckSpinners();
				break;
			case R.id.waist_unit_spinner:
				controller.waistUnit = pos;
				updateBodyFatPercentage();
				controller.synchronizeWaistSpinners();
				break;
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent){}
	}

	/**
	 * Clearing the hip text fires its watcher, so controller.hip becomes empty and the percentage
	 * is recomputed without a hip value. The field stays disabled until setFemaleFatInfo runs.
	 */
	protected void setMaleFatInfo() {
		hipEditText.setEnabled(false);
		hipEditText.setText(null);
		hipEditText.setHintTextColor(controller.getContext().getResources().getColor(R.color.font));
		hipEditText.setHint("Women only");
		waistFatInfo.setText(R.string.navel);
	}
	
	/**
	 * The hip field is re-enabled but its text is not restored, so the user must enter hip again
	 * after switching from male.
	 */
	protected void setFemaleFatInfo() {
		hipEditText.setEnabled(true);
		hipEditText.setHintTextColor(controller.getContext().getResources().getColor(R.color.beige));
		hipEditText.setHint(R.string.placeholder);
		waistFatInfo.setText(R.string.narrowest);
	}
}
