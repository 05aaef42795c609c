/*
 * Connects the BMI page's widgets to the Calculator taken from the shared CalcController and keeps
 * the shown values current as the user types or changes units. initBmiCalculatorPage has to run
 * first: it finds every view, attaches a text watcher to each edit text and a listener to each
 * unit spinner, then fills in the category ranges and ideal weight once. Later, each edit or unit
 * change stores the raw text or unit position on the controller, reruns the matching update
 * methods, and then calls the controller's synchronize methods. The edit texts and unit positions
 * live on the controller rather than in this class.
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

/**
 * Controller logic
 */
public class BmiController {

	/**
	 * Warning texts for an out-of-range age; they stay empty until initBmiCalculatorPage builds
	 * them from the localized age string.
	 */
	private String minAge = "";
	private String maxAge = "";

	protected Spinner heightSpinner, weightSpinner;
	protected RadioButton bmiIsMale, bmiIsFemale;

	private TextView wrongAgeText;
	private TextView wrongHeightText;

	private TextView bmiResult, idealWeight, idealWeightLabel, idealBmi;
	private TextView bmiNormalLabel, bmiOverweightLabel, bmiObeseLabel, bmiMorbidlyLabel, bmiUnderweightLabel;
	private TextView bmiNormal, bmiOverweight, bmiObese, bmiMorbidly, bmiUnderweight;

	CalcController controller;
	Calculator calc;

	/**
	 * Constructor
	 * @param _controller
	 */
	public BmiController(CalcController _controller) {
		controller = _controller;
		// The calculator is fetched once here, so every later update uses whatever instance
		// getCalculator returned at construction.
		calc = controller.getCalculator();
	}

	/**
	 * Sets-up whole page and field related objects
	 */
	protected void initBmiCalculatorPage(View view) {

		heightSpinner = (Spinner) view.findViewById(R.id.height_unit_spinner);
		weightSpinner = (Spinner) view.findViewById(R.id.weight_unit_spinner);
		wrongAgeText = (TextView) view.findViewById(R.id.wrong_age_text);
		// The limits 7 and 150 written into these messages must match the range checked in
		// updateBmiIndicators, so change both together.
		minAge = "min " + view.getContext().getString(R.string.age) + ": 7";
		maxAge = "max " + view.getContext().getString(R.string.age) + ": 150";
		wrongHeightText = (TextView) view.findViewById(R.id.wrong_height_text);

		// Each spinner gets its own BmiSpinnerListener, and the listener tells the two apart by
		// the spinner's view id.
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(controller.getContext(), R.array.height_units, R.layout.spinner_text);
		heightSpinner.setAdapter(spinnerAdapter);
		heightSpinner.setOnItemSelectedListener(new BmiSpinnerListener());
		spinnerAdapter = ArrayAdapter.createFromResource(controller.getContext(), R.array.weight_units, R.layout.spinner_text);
		weightSpinner.setAdapter(spinnerAdapter);
		weightSpinner.setOnItemSelectedListener(new BmiSpinnerListener());

		// Each field gets its own watcher holding that field, so afterTextChanged can dispatch on
		// the field's id.
		controller.ageEditText = (EditText) view.findViewById(R.id.age);
		controller.ageEditText.addTextChangedListener(new BmiGenericTextWatcher(controller.ageEditText));
		controller.heightEditText = (EditText) view.findViewById(R.id.height);
		controller.heightEditText.addTextChangedListener(new BmiGenericTextWatcher(controller.heightEditText));
		controller.weightEditText = (EditText) view.findViewById(R.id.weight);
		controller.weightEditText.addTextChangedListener(new BmiGenericTextWatcher(controller.weightEditText));
		controller.secHeightEditText = (EditText) view.findViewById(R.id.sec_height);
		controller.secHeightEditText.addTextChangedListener(new BmiGenericTextWatcher(controller.secHeightEditText));
		controller.secWeightEditText = (EditText) view.findViewById(R.id.sec_weight);
		controller.secWeightEditText.addTextChangedListener(new BmiGenericTextWatcher(controller.secWeightEditText));

		bmiIsMale = (RadioButton) view.findViewById(R.id.bmi_male);
		bmiIsFemale = (RadioButton) view.findViewById(R.id.bmi_female);
		// Female is the initial selection.
		bmiIsFemale.setChecked(true);

		bmiUnderweight = (TextView) view.findViewById(R.id.bmi_underweight);
		bmiNormal = (TextView) view.findViewById(R.id.bmi_normal);
		bmiOverweight = (TextView) view.findViewById(R.id.bmi_overweight);
		bmiObese = (TextView) view.findViewById(R.id.bmi_obese);
		bmiMorbidly = (TextView) view.findViewById(R.id.bmi_morbidly);

		bmiUnderweightLabel = (TextView) view.findViewById(R.id.underweight_label);
		bmiNormalLabel = (TextView) view.findViewById(R.id.normal_label);
		bmiOverweightLabel = (TextView) view.findViewById(R.id.overweight_label);
		bmiObeseLabel = (TextView) view.findViewById(R.id.obese_label);
		bmiMorbidlyLabel = (TextView) view.findViewById(R.id.morbidly_label);

		idealBmi = (TextView) view.findViewById(R.id.ideal_bmi);
		idealWeightLabel = (TextView) view.findViewById(R.id.ideal_weight_label);
		idealWeight = (TextView) view.findViewById(R.id.ideal_weight);

		bmiResult = (TextView) view.findViewById(R.id.bmi_result);

		// Called once during setup so the category ranges and ideal weight appear before the user
		// enters anything.
		updateBmiIndicators();
		updateIdealWeight();
	}

	/**
	 * Function updates actual values and labels of Body Mass Indexes
	 */
	protected void updateBmiIndicators() {

		// An empty age is sent to the calculator as 0 and the warning is hidden. Otherwise the
		// text is parsed as an int. For example, 5 shows the min message, 200 shows the max
		// message, and 30 hides the warning. Out-of-range ages are still passed to setAgeSex.
		if(!controller.ageEditText.getText().toString().isEmpty()){
			int age = Integer.parseInt(controller.ageEditText.getText().toString());
			wrongAgeText.setVisibility(
					age < 7 || age > 150 ? View.VISIBLE : View.GONE);
			wrongAgeText.setText(age < 7 ? minAge : age > 150 ? maxAge : "");
			calc.setAgeSex(age, controller.isMale);
		}
		else {
			wrongAgeText.setVisibility(View.GONE);
			calc.setAgeSex(0, controller.isMale);
		}

		// These texts depend on the age and sex just given to setAgeSex, so they must be read
		// after it; idealBmi shows the same range as the normal category.
		bmiUnderweight.setText(calc.getUnderweightForAge());
		bmiNormal.setText(calc.getNormalForAge());
		bmiOverweight.setText(calc.getOverweightForAge());
		bmiObese.setText(calc.getObeseForAge());
		bmiMorbidly.setText(calc.getMorbidlyObeseForAge());
		idealBmi.setText(calc.getNormalForAge());
	}

	/**
	 * Function updates actual values of body ideal weight
	 */
	protected void updateIdealWeight() {

		// The selected weight unit's name is appended to the label, matching the weight spinner
		// position passed to getIdealWeight below.
		idealWeightLabel.setText(controller.getContext().getString(R.string.ideal_weight) + " " + weightSpinner.getSelectedItem().toString());
		// Height is read from a primary and a secondary field, and both are passed with the
		// positions of both spinners, so the calculator applies the unit conversions.
		double height = controller.getEditTextValue(controller.heightEditText);
		double secHeight = controller.getEditTextValue(controller.secHeightEditText);
		idealWeight.setText(calc.getIdealWeight(height, secHeight, heightSpinner.getSelectedItemPosition(), weightSpinner.getSelectedItemPosition()));
	}

	/**
	 * Function updates calculates actual BMI from all the data from BMI fields
	 */
	protected void updateBmi() {

		double weight = controller.getEditTextValue(controller.weightEditText);
		double secWeight = controller.getEditTextValue(controller.secWeightEditText);
		double height = controller.getEditTextValue(controller.heightEditText);
		double secHeight = controller.getEditTextValue(controller.secHeightEditText);

		// With both height parts at zero, the result shows "0", the height warning and
		// highlighting are cleared, and the method returns before the calculator is asked for a
		// BMI.
		if (height == 0 && secHeight == 0) {
			bmiResult.setText("0");
			wrongHeightText.setVisibility(View.GONE);
			setBmiDefaultTextColor();
			return;
		}
		int heightUnit = heightSpinner.getSelectedItemPosition();
		int weightUnit = weightSpinner.getSelectedItemPosition();

		// checkHeight returns null when the height is acceptable and a message otherwise. The BMI
		// is still computed and shown in both cases, but a category is highlighted only when there
		// is no message.
		String msg = calc.checkHeight(height, secHeight, heightUnit);
		if (msg != null) {
			wrongHeightText.setVisibility(View.VISIBLE);
			wrongHeightText.setText(msg);
		} else wrongHeightText.setVisibility(View.GONE);
		bmiResult.setText(calc.getBmi(height, secHeight, weight, secWeight, heightUnit, weightUnit));
		if(msg == null){
			setBmiResultColor(calc.getBmiResult());
		} else setBmiDefaultTextColor();
	}

	/**
	 * Highlights the value and label of the given BMI category in green
	 * @param bmiResult BMI category index, 0 (underweight) to 4 (morbidly obese)
	 */
	private void setBmiResultColor(int bmiResult){

		// All colors are reset first so only the matched category ends up green; a value that
		// matches none of the five cases leaves every category in the default color.
		setBmiDefaultTextColor();
		int green = controller.getContext().getResources().getColor(R.color.green);

		switch(bmiResult){
		case Calculator.UNDERWEIGHT:
			controller.changeTextColor(bmiUnderweight, green);
			controller.changeTextColor(bmiUnderweightLabel, green);
			break;
		case Calculator.NORMAL:
			controller.changeTextColor(bmiNormal, green);
			controller.changeTextColor(bmiNormalLabel, green);
			break;
		case Calculator.OVERWEIGHT:
			controller.changeTextColor(bmiOverweight, green);
			controller.changeTextColor(bmiOverweightLabel, green);
			break;
		case Calculator.OBESE:
			controller.changeTextColor(bmiObese, green);
			controller.changeTextColor(bmiObeseLabel, green);
			break;
		case Calculator.MORBIDLY_OBESE:
			controller.changeTextColor(bmiMorbidly, green);
			controller.changeTextColor(bmiMorbidlyLabel, green);
			break;
		}
	}

	/**
	 * Resets all BMI category values and labels to the default font color
	 */
	private void setBmiDefaultTextColor(){
		// Every value and label gets the same font color, which undoes any earlier green
		// highlight.
		int font = controller.getContext().getResources().getColor(R.color.font);

		controller.changeTextColor(bmiUnderweight, font);
		controller.changeTextColor(bmiNormal, font);
		controller.changeTextColor(bmiOverweight, font);
		controller.changeTextColor(bmiObese, font);
		controller.changeTextColor(bmiMorbidly, font);
		controller.changeTextColor(bmiUnderweightLabel, font);
		controller.changeTextColor(bmiNormalLabel, font);
		controller.changeTextColor(bmiOverweightLabel, font);
		controller.changeTextColor(bmiObeseLabel, font);
		controller.changeTextColor(bmiMorbidlyLabel, font);
	}

	/**
	 * Inner class which handles all changes in text editing
	 */
	private class BmiGenericTextWatcher implements TextWatcher {

		/**
		 * The field this watcher was attached to; afterTextChanged switches on its id.
		 */
		private View view;
		private BmiGenericTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable text) {

			// Each case stores the raw text on the controller, recomputes the affected results,
			// and only then calls synchronize. Age changes the ranges, ideal weight and BMI;
			// height changes the ideal weight and BMI; weight changes only the BMI.
			switch (view.getId()){
			case R.id.age:
				controller.age = ((EditText)view).getText().toString();
				updateBmiIndicators();
				updateIdealWeight();
				updateBmi();
				controller.synchronizeAge();
				break;
			case R.id.height:
				controller.height = ((EditText)view).getText().toString();
				updateIdealWeight();
				updateBmi();
				controller.synchronizeHeight();
				break;
			case R.id.weight:
				controller.weight = ((EditText)view).getText().toString();
				updateBmi();
				controller.synchronizeWeight();
				break;
			case R.id.sec_height:
				controller.secHeight = ((EditText)view).getText().toString();
				updateIdealWeight();
				updateBmi();
				controller.synchronizeHeight();
				break;
			case R.id.sec_weight:
				controller.secWeight = ((EditText)view).getText().toString();
				updateBmi();
				controller.synchronizeWeight();
				break;
			}
		}
	}

	private class BmiSpinnerListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

			// The update methods read the new position directly from the spinner. They run before
			// switchTwoUnitsLength or switchTwoUnitsMass converts the fields and before the
			// controller's unit position is updated.
			switch (parent.getId()) {
			case R.id.height_unit_spinner:
				updateIdealWeight();
				updateBmi();
				// The new position is passed so the controller converts the two height fields into
				// the newly selected unit.
				controller.switchTwoUnitsLength(controller.heightEditText, controller.secHeightEditText, position);
				controller.heightUnit = position;
				controller.synchronizeHeightSpinners();
				break;
			case R.id.weight_unit_spinner:
				updateIdealWeight();
				updateBmi();
				// Same step for the two weight fields, using the newly selected mass unit.
				controller.switchTwoUnitsMass(controller.weightEditText, controller.secWeightEditText, position);
				controller.weightUnit = position;
				controller.synchronizeWeightSpinners();
				break;
			}
		}

		/**
		 * Nothing to do when the selection clears, because both spinners always keep a unit
		 * selected after their adapters are set.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
