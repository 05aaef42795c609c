/*
 * Runs the energy expenditure page. It binds the age, height, weight and secondary height and
 * weight fields, plus the unit and activity spinners. It then recomputes the BMR and energy
 * expenditure results on every edit or selection. Each callback first copies the new value or unit
 * index into the shared CalcController fields, then recomputes this page, then asks the controller
 * to synchronize. Age and sex are handed to the Calculator through setAgeSex before the BMR is
 * asked for. initEnergyExpenditiurePage must run before any update, because the update reads the
 * widgets it assigns.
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

public class EnergyExpenditureController
{
	CalcController controller;
	Calculator calc;
	
	/** EnergyExpenditure widgets **/
	protected EditText weightEnergyEditText;
	protected EditText heightEnergyEditText;
	protected EditText ageEnergyEditText;
	protected EditText secHeightEnergyEditText;
	protected EditText secWeightEnergyEditText;
	private TextView wrongAgeText;
	private TextView wrongHeightText;
	private String minAge = "";
	private String maxAge = "";
	protected RadioButton energyIsMale;
	protected RadioButton energyIsFemale;
	protected Spinner heightEnergySpinner;
	protected Spinner weightEnergySpinner;
	protected Spinner activitySpinner;
	private TextView bmrResult;
	private TextView energyResult;

	/**
	 * The Calculator is fetched once from the controller here and reused by every recalculation on
	 * this page.
	 */
	public EnergyExpenditureController(CalcController controller)
	{
		this.controller = controller;
		this.calc = controller.getCalculator();
	}
	
	/**
	 * Init page Energy Expenditure
	 */
	protected void initEnergyExpenditiurePage(View layout)
	{	
		heightEnergySpinner = (Spinner) layout.findViewById(R.id.height_unit_spinner);
		weightEnergySpinner = (Spinner) layout.findViewById(R.id.weight_unit_spinner);
		activitySpinner = (Spinner) layout.findViewById(R.id.activity_spinner);
		wrongAgeText = (TextView) layout.findViewById(R.id.wrong_age_text);
		// The age warning texts are built once from the localized age label; the bounds 7 and 150
		// match the checks in updateEnergyExpenditure.
		minAge = "min " + layout.getContext().getString(R.string.age) + ": 7";
		maxAge = "max " + layout.getContext().getString(R.string.age) + ": 150";
		wrongHeightText = (TextView) layout.findViewById(R.id.wrong_height_text);
		ArrayAdapter<CharSequence> energyAdapter;
		energyAdapter = ArrayAdapter.createFromResource(controller.getContext(), R.array.height_units, R.layout.spinner_text);
		heightEnergySpinner.setAdapter(energyAdapter);
		// Each spinner gets its own listener instance, but the listener picks its branch from the
		// spinner's id, not from the instance.
		heightEnergySpinner.setOnItemSelectedListener(new EnergySpinnerListener());
		energyAdapter = ArrayAdapter.createFromResource(controller.getContext(), R.array.weight_units, R.layout.spinner_text);
		weightEnergySpinner.setAdapter(energyAdapter);
		weightEnergySpinner.setOnItemSelectedListener(new EnergySpinnerListener());
		energyAdapter = ArrayAdapter.createFromResource(controller.getContext(), R.array.activity, R.layout.spinner_text);
		activitySpinner.setAdapter(energyAdapter);
		activitySpinner.setOnItemSelectedListener(new EnergySpinnerListener());
		
		ageEnergyEditText = (EditText) layout.findViewById(R.id.age);
		// The watcher is keyed by the controller's widget, not by this page's field, so that
		// widget must carry the same id (R.id.age here) or no case in afterTextChanged runs.
		ageEnergyEditText.addTextChangedListener(new EnergyGenericTextWatcher(controller.ageEditText));	
		heightEnergyEditText = (EditText) layout.findViewById(R.id.height);
		heightEnergyEditText.addTextChangedListener(new EnergyGenericTextWatcher(controller.heightEditText));
		weightEnergyEditText = (EditText) layout.findViewById(R.id.weight);
		weightEnergyEditText.addTextChangedListener(new EnergyGenericTextWatcher(controller.weightEditText));
		secHeightEnergyEditText = (EditText) layout.findViewById(R.id.sec_height);
		secHeightEnergyEditText.addTextChangedListener(new EnergyGenericTextWatcher(controller.secHeightEditText));
		secWeightEnergyEditText = (EditText) layout.findViewById(R.id.sec_weight);
		secWeightEnergyEditText.addTextChangedListener(new EnergyGenericTextWatcher(controller.secWeightEditText));
		energyIsMale = (RadioButton) layout.findViewById(R.id.energy_male);
		energyIsFemale = (RadioButton) layout.findViewById(R.id.energy_female);
		// Female is preselected only on this radio button; updateEnergyExpenditure reads
		// controller.isMale, not these buttons.
		energyIsFemale.setChecked(true);
		bmrResult = (TextView) layout.findViewById(R.id.bmr_result);
		energyResult = (TextView) layout.findViewById(R.id.energy_result);
		// Called last, after every widget and watcher is bound, so any text it pushes into these
		// fields fires watchers that find all fields assigned.
		controller.synchronizeAll();
	}
	
	/**
	 * This method calculates bmr and energy expenditure and sets them into the TextViews.
	 */
	protected void updateEnergyExpenditure()
	{
		// An empty age field leaves age at 0, which forces the zero-result branch below.
		int age = 0;
		if (!ageEnergyEditText.getText().toString().isEmpty())
		{
			age = Integer.parseInt(ageEnergyEditText.getText().toString());
			// The warning appears only outside 7..150: age 5 shows the min text, 200 shows the max
			// text, and 30 hides it. The age is still passed to the calculator either way.
			wrongAgeText.setVisibility(age >= 7 && age <= 150 ? View.GONE : View.VISIBLE);
			wrongAgeText.setText(age < 7 ? minAge : (age > 150) ? maxAge : "");
			calc.setAgeSex(age, controller.isMale);
		} else
		{
			wrongAgeText.setVisibility(View.GONE);
			calc.setAgeSex(0, controller.isMale);
		}
	
		int heightUnit;
		int weightUnit;
		double weight = controller.getEditTextValue(weightEnergyEditText);
		double secWeight = controller.getEditTextValue(secWeightEnergyEditText);
		double height = controller.getEditTextValue(heightEnergyEditText);
		double secHeight = controller.getEditTextValue(secHeightEnergyEditText);
		
		// Either part of a measurement is enough. Height 0 with secondary height 11 still
		// computes, while both height parts at 0, both weight parts at 0, or age 0 shows 0 kcal.
		if ((height == 0 && secHeight == 0) || (weight == 0 && secWeight == 0) || age == 0)
		{
			bmrResult.setText("0 kcal");
			energyResult.setText("0 kcal");
			wrongHeightText.setVisibility(View.GONE);
		} else
		{			
			// Unit values are spinner positions, so they follow the order of the height_units and
			// weight_units arrays.
			heightUnit = heightEnergySpinner.getSelectedItemPosition();
			weightUnit = weightEnergySpinner.getSelectedItemPosition();
			int activity = activitySpinner.getSelectedItemPosition();
			// The BMR is computed before the height check, so an out-of-range height still shows a
			// BMR next to its warning.
			String bmr = calc.getBmr(this.controller.isMale, age, height, secHeight, weight, secWeight, heightUnit, weightUnit);
			String msg = calc.checkHeight(height, secHeight, heightUnit);
			if (msg != null) {
				wrongHeightText.setText(msg);
				wrongHeightText.setVisibility(View.VISIBLE);
			} else {
				wrongHeightText.setVisibility(View.GONE);
			}
			bmrResult.setText(bmr + " kcal");
			// The BMR string is parsed back to an int, so getBmr must return plain integer text
			// here or parseInt throws.
			String energyexp = calc.getEnergyExpenditure(Integer.parseInt(bmr), activity);
			energyResult.setText(energyexp);
		}
	}
	
	/**
	 * One watcher class serves all five fields; the view given to the constructor decides which
	 * field's text is stored and which synchronize call follows.
	 */
	private class EnergyGenericTextWatcher implements TextWatcher
	{	
		private View view;

		private EnergyGenericTextWatcher(View view)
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
			// In every case the order is: store the text in the controller, recompute this page,
			// then synchronize the other pages from the stored value.
			switch (view.getId())
			{
			case R.id.age:
				controller.age = ageEnergyEditText.getText().toString();
				updateEnergyExpenditure();
				controller.synchronizeAge();
				break;
			case R.id.height:
				controller.height = heightEnergyEditText.getText().toString();
				updateEnergyExpenditure();
				controller.synchronizeHeight();
				break;
			case R.id.sec_height:
				controller.secHeight = secHeightEnergyEditText.getText().toString();				
				updateEnergyExpenditure();
				controller.synchronizeHeight();
				break;
			case R.id.weight:
				controller.weight = weightEnergyEditText.getText().toString();
				updateEnergyExpenditure();
				controller.synchronizeWeight();
				break;
			case R.id.sec_weight:
				controller.secWeight = secWeightEnergyEditText.getText().toString();
				updateEnergyExpenditure();
				controller.synchronizeWeight();
				break;
			}			
		}
	}

	private class EnergySpinnerListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			switch(parent.getId())
			{
			case R.id.activity_spinner:
				// The activity index is read straight from the spinner during the update and is
				// not stored on the controller.
				updateEnergyExpenditure();
				break;
			case R.id.height_unit_spinner:
				// The fields are switched before heightUnit is stored and before the recompute, so
				// the recompute sees the values as left by that call. The weight branch below
				// stores the unit first instead.
				controller.switchTwoUnitsLength(heightEnergyEditText, secHeightEnergyEditText,pos);
				controller.heightUnit = pos;
				updateEnergyExpenditure();
				controller.synchronizeHeightSpinners();
				break;
			case R.id.weight_unit_spinner:
				controller.weightUnit = pos;
				controller.switchTwoUnitsMass(weightEnergyEditText, secWeightEnergyEditText,pos);
				updateEnergyExpenditure();
				controller.synchronizeWeightSpinners();
				break;
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent){}
	}
}
