/*
 * Runs the waist-to-height page: it binds the page's inputs, unit spinners and category views,
 * then recomputes through the Calculator shared with CalcController whenever a field or unit
 * changes. Each edit is copied into a CalcController field and pushed to the other pages through
 * its synchronize methods. The ideal-waist line and the ratio result are refreshed, and the
 * category row matching the result turns red while the rest keep the default font color. Age
 * limits of 7 to 150 and the calculator's height check control the warning texts.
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

public class WaistToHeightController {
	protected EditText ageWaistEditText;
	protected EditText heightWaistEditText;
	protected EditText secHeightWaistEditText;

	protected RadioButton waistIsMale;
	protected RadioButton waistIsFemale;
	protected Spinner waistSpinner;
	protected Spinner heightWaistSpinner;
	protected TextView waistInfo;
	private TextView waistUnderweight;
	private TextView waistNormal;
	private TextView waistOverweight;
	private TextView waistObese;
	private TextView waistMorbidly;
	private TextView waistUnderweightLabel;
	private TextView waistNormalLabel;
	private TextView waistOverweightLabel;
	private TextView waistObeseLabel;
	private TextView waistMorbidlyLabel;
	private TextView idealValue;
	private TextView idealWaistLabel;
	private TextView idealWaist;
	private TextView waistResult;
	private TextView wrongAgeText;
	/**
	 * Warning texts shown for an age below 7 or above 150; they stay empty until
	 * initWaistToHeightPage builds them.
	 */
	private String minAge = "";
	private String maxAge = "";
	private TextView wrongHeightText;

	CalcController controller;
	Calculator calc;

	/**
	 * The Calculator is taken once from the controller, so age and sex set here also affect the
	 * other pages using it.
	 */
	public WaistToHeightController(CalcController controller) {
		this.controller = controller;
		this.calc = controller.getCalculator();
	}

	/**
	 * Must run before any update method, because those use the views looked up here. Spinners
	 * report their first selection after layout, which calls updateWth once every view is found.
	 */
	protected void initWaistToHeightPage(View view) {
		heightWaistSpinner = (Spinner) view
				.findViewById(R.id.height_unit_spinner);
		waistSpinner = (Spinner) view.findViewById(R.id.waist_unit_spinner);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(controller.getContext(),
						R.array.height_units, R.layout.spinner_text);
		// Apply the adapter to the spinner
		heightWaistSpinner.setAdapter(adapter);
		heightWaistSpinner.setOnItemSelectedListener(new WaistSpinnerListener());

		adapter = ArrayAdapter.createFromResource(controller.getContext(),
				R.array.length_units, R.layout.spinner_text);
		waistSpinner.setAdapter(adapter);
		waistSpinner.setOnItemSelectedListener(new WaistSpinnerListener());

		ageWaistEditText = (EditText) view.findViewById(R.id.age);
		ageWaistEditText
				.addTextChangedListener(new WaistGenericTextWatcher(controller.ageEditText));
		wrongAgeText = (TextView) view.findViewById(R.id.wrong_age_text);
		// For example "min <age label>: 7", with the label taken from the string resources.
		minAge = "min " + view.getContext().getString(R.string.age) + ": 7";
		maxAge = "max " + view.getContext().getString(R.string.age) + ": 150";

		wrongHeightText = (TextView) view.findViewById(R.id.wrong_height_text);

		heightWaistEditText = (EditText) view.findViewById(R.id.height);
		heightWaistEditText.addTextChangedListener(new WaistGenericTextWatcher(
				controller.heightEditText));
		// The waist field is stored on the controller itself, so other code reads the same widget.
		controller.waistEditText = (EditText) view.findViewById(R.id.waist);
		controller.waistEditText.addTextChangedListener(new WaistGenericTextWatcher(
				controller.waistEditText));

		secHeightWaistEditText = (EditText) view.findViewById(R.id.sec_height);
		secHeightWaistEditText
				.addTextChangedListener(new WaistGenericTextWatcher(
						controller.secHeightEditText));

		waistIsMale = (RadioButton) view.findViewById(R.id.waist_male);
		waistIsFemale = (RadioButton) view.findViewById(R.id.waist_female);
		// Female is checked by default, but the calculations read controller.isMale, not these
		// buttons.
		waistIsFemale.setChecked(true);

		waistUnderweight = (TextView) view.findViewById(R.id.bmi_underweight);
		waistNormal = (TextView) view.findViewById(R.id.bmi_normal);
		waistOverweight = (TextView) view.findViewById(R.id.bmi_overweight);
		waistObese = (TextView) view.findViewById(R.id.bmi_obese);
		waistMorbidly = (TextView) view.findViewById(R.id.bmi_morbidly);

		waistUnderweightLabel = (TextView) view
				.findViewById(R.id.underweight_label);
		waistNormalLabel = (TextView) view.findViewById(R.id.normal_label);
		waistOverweightLabel = (TextView) view
				.findViewById(R.id.overweight_label);
		waistObeseLabel = (TextView) view.findViewById(R.id.obese_label);
		waistMorbidlyLabel = (TextView) view.findViewById(R.id.morbidly_label);

		idealValue = (TextView) view.findViewById(R.id.ideal_value);
		idealWaistLabel = (TextView) view.findViewById(R.id.ideal_waist_label);
		idealWaist = (TextView) view.findViewById(R.id.ideal_waist);

		waistResult = (TextView) view.findViewById(R.id.bmi_result);

		waistInfo = (TextView) view.findViewById(R.id.waist_info);

		// Fills the category thresholds once so the table shows before any input.
		updateWaistIndicators();
	}

	protected void updateWaistIndicators() {
		// This reads the controller's age field; an empty field counts as age 0.
		if (!controller.ageEditText.getText().toString().isEmpty()){
			int age = Integer.parseInt(controller.ageEditText.getText().toString());
			calc.setAgeSex(age, controller.isMale);
		}else{
			calc.setAgeSex(0, controller.isMale);
		}
		// The five threshold texts come from the calculator after setAgeSex, so they change with
		// age and sex.
		waistUnderweight.setText(calc.getWthUnderweight());
		waistNormal.setText(calc.getWthNormal());
		waistOverweight.setText(calc.getWthOverweight());
		waistObese.setText(calc.getWthObese());
		waistMorbidly.setText(calc.getWthMorbidlyObese());
	}

	private void updateIdealWthValue() {
		if (!ageWaistEditText.getText().toString().isEmpty()){
			int age = Integer.parseInt(ageWaistEditText.getText().toString());
			// accepted age range is 7 to 150
			wrongAgeText
					.setVisibility((age >= 7 && age <= 150) ? View.GONE
							: View.VISIBLE);
			// Age 5 shows the minimum text, age 200 the maximum text, and age 30 an empty, hidden
			// warning.
			wrongAgeText.setText(age < 7 ? minAge
					: (age > 150 ? maxAge : ""));

			// The age reaches the calculator even when it is outside the accepted range.
			calc.setAgeSex(age, controller.isMale);
		}else{
			wrongAgeText.setVisibility(View.GONE);
			calc.setAgeSex(0, controller.isMale);
		}
		// The label ends with the text of the selected waist unit.
		idealWaistLabel.setText(controller.getContext().getResources()
				.getString(R.string.ideal_waist)
				+ " " + waistSpinner.getSelectedItem().toString());
		// Height is split over a main and a secondary field; the calculator combines them using
		// the height unit position.
		double height = controller.getEditTextValue(heightWaistEditText);
		double secHeight = controller.getEditTextValue(secHeightWaistEditText);
		idealWaist.setText(calc.getIdealWaist(height, secHeight,
				heightWaistSpinner.getSelectedItemPosition(),
				waistSpinner.getSelectedItemPosition()));
		idealValue.setText(calc.getWthIdealValue());

	}

	private void updateWth() {
		double waist = controller.getEditTextValue(controller.waistEditText);
		double height = controller.getEditTextValue(heightWaistEditText);
		double secHeight = controller.getEditTextValue(secHeightWaistEditText);
		// With no height entered, the result is shown as "0", the warning is hidden and the
		// calculator is not called.
		if (height == 0 && secHeight == 0) {
			waistResult.setText("0");
			wrongHeightText.setVisibility(View.GONE);
			setWthDefaultTextColor();
		} else {
			int heightUnit = heightWaistSpinner.getSelectedItemPosition();
			int waistUnit = waistSpinner.getSelectedItemPosition();
			waistResult.setText(calc.getWth(height, secHeight, waist,
					heightUnit, waistUnit));
			// checkHeight returns null for an accepted height and a message otherwise.
			String msg = calc.checkHeight(height, secHeight,
					heightUnit);
			if (msg != null) {

				wrongHeightText.setText(msg);
				wrongHeightText.setVisibility(View.VISIBLE);
			} else {

				wrongHeightText.setVisibility(View.GONE);
			}
			// A category is highlighted only when the height passed the check.
			if (msg == null) {
				setWthResultColor(calc.getWthResult());
			} else {
				setWthDefaultTextColor();
			}
		}
	}

	private void setWthResultColor(int result) {
		// Everything is reset first so that only one category is red; an unknown result leaves all
		// rows in the default color.
		setWthDefaultTextColor();
		int red = controller.getContext().getResources().getColor(R.color.red);
		// result: 0 underweight, 1 normal, 2 overweight, 3 obese, 4 morbidly obese
		switch (result) {
		case Calculator.UNDERWEIGHT:
			controller.changeTextColor(waistUnderweight, red);
			controller.changeTextColor(waistUnderweightLabel, red);
			break;
		case Calculator.NORMAL:
			controller.changeTextColor(waistNormal, red);
			controller.changeTextColor(waistNormalLabel, red);
			break;
		case Calculator.OVERWEIGHT:
			controller.changeTextColor(waistOverweight, red);
			controller.changeTextColor(waistOverweightLabel, red);
			break;
		case Calculator.OBESE:
			controller.changeTextColor(waistObese, red);
			controller.changeTextColor(waistObeseLabel, red);
			break;
		case Calculator.MORBIDLY_OBESE:
			controller.changeTextColor(waistMorbidly, red);
			controller.changeTextColor(waistMorbidlyLabel, red);
			break;
		}
	}

	private void setWthDefaultTextColor() {
		// Both the value and the label of each of the five rows get the default font color.
		int font = controller.getContext().getResources().getColor(R.color.font);

		controller.changeTextColor(waistUnderweight, font);
		controller.changeTextColor(waistNormal, font);
		controller.changeTextColor(waistOverweight, font);
		controller.changeTextColor(waistObese, font);
		controller.changeTextColor(waistMorbidly, font);

		controller.changeTextColor(waistUnderweightLabel, font);
		controller.changeTextColor(waistNormalLabel, font);
		controller.changeTextColor(waistOverweightLabel, font);
		controller.changeTextColor(waistObeseLabel, font);
		controller.changeTextColor(waistMorbidlyLabel, font);
	}

	private class WaistGenericTextWatcher implements TextWatcher {
		private View view;

		private WaistGenericTextWatcher(View view) {
			this.view = view;
		}

		public void afterTextChanged(Editable s) {
			switch (view.getId()) {

			// Age is stored, the ideal values are recalculated (which also sets age and sex on the
			// calculator), then the age is synced before the ratio is recomputed.
			case R.id.age:
				controller.age = ageWaistEditText.getText().toString();
				updateIdealWthValue();
				controller.synchronizeAge();
				updateWth();
				break;
			// Waist only changes the ratio, since the ideal waist does not use the entered waist.
			case R.id.waist:
				controller.waist = controller.waistEditText.getText().toString();
				updateWth();
				controller.synchronizeWaist();
				break;
			// Either height field recomputes the ideal waist and the ratio, then pushes the height
			// to the other pages.
			case R.id.sec_height:
				controller.secHeight = secHeightWaistEditText.getText()
						.toString();
				updateIdealWthValue();
				updateWth();
				controller.synchronizeHeight();

				break;
			case R.id.height:
				controller.height = heightWaistEditText.getText().toString();
				updateIdealWthValue();
				updateWth();
				controller.synchronizeHeight();
				break;

			}

		}

		/**
		 * Only afterTextChanged does work; the other two callbacks are empty.
		 */
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

	private class WaistSpinnerListener implements
			Spinner.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			switch (parent.getId()) {
			// The two height fields are converted for the new unit before the ratio is recomputed
			// and the unit is synced.
			case R.id.height_unit_spinner:
				controller.switchTwoUnitsLength(heightWaistEditText, secHeightWaistEditText,
						pos);
				controller.heightUnit=pos;
				updateWth();
				controller.synchronizeHeightSpinners();
				
				break;
			// The waist unit changes both the ideal-waist label and the ratio, so both are
			// recomputed before syncing.
			case R.id.waist_unit_spinner:
				controller.waistUnit=pos;
				updateIdealWthValue();
				updateWth();
				controller.synchronizeWaistSpinners();
				break;
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}
}
