package com.rennenia.bmicalculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Class for connecting system with a calculator. Most of its methods are connected with layout.
 */
public class CalcController {

    /**
     * These are the preference file name and keys. Renaming any of them means earlier saved values
     * are no longer read back.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String AGE = "ageKey";
    public static final String HEIGHT = "heightKey";
    public static final String SEC_HEIGHT = "secHeightKey";
    public static final String WEIGHT = "weightKey";
    public static final String SEC_WEIGHT = "secWeightKey";
    public static final String WAIST = "waistKey";
    public static final String HIP = "hipKey";
    public static final String NECK = "neckKey";
    public static final String HEIGHT_UNIT = "heightUnitKey";
    public static final String WEIGHT_UNIT = "weightUnitKey";
    public static final String NECK_UNIT = "neckUnitKey";
    public static final String WAIST_UNIT = "waistUnitKey";
    public static final String HIP_UNIT = "hipUnitKey";
    public static final String GENDER = "genderKey";
    public static final String ACTIVITY = "activityKey";

    /**
     * Instance of Calculator class.
     */
    protected Calculator calc;
    /**
     * Children controllers
     */
    private BmiController bmiController;
    private WaistToHeightController wthController;
    private FatPercentageController fpController;
    private EnergyExpenditureController eeController;

    /**
     * Variables connected with layout fields.
     */
    protected EditText ageEditText;
    protected EditText heightEditText;
    protected EditText secHeightEditText;
    protected EditText weightEditText;
    protected EditText secWeightEditText;
    protected EditText waistEditText;

    /**
     * Inputs are kept as the raw text typed, shared by all pages, and saved as strings.
     */
    protected String age;
    protected String height;
    protected String secHeight;
    protected String weight;
    protected String secWeight;
    protected String waist;
    protected String hip;
    protected String neck;

    protected boolean isMale;

    /**
     * Units are stored as spinner item positions and compared against Calculator.FT and
     * Calculator.ST.
     */
    protected int heightUnit;
    protected int weightUnit;
    protected int waistUnit;
    protected int hipUnit;
    protected int neckUnit;

    private SharedPreferences sharedpreferences;
    private MainActivity activity;

    /**
     * Constructor.
     *
     * @param activity - activity of main layout
     */
    public CalcController(MainActivity activity){
        this.activity = activity;
        // calc is assigned before the child controllers are built, so getCalculator returns it
        // while they are constructed.
        calc = new Calculator();
        bmiController = new BmiController(this);
        wthController = new WaistToHeightController(this);
        fpController = new FatPercentageController(this);
        eeController = new EnergyExpenditureController(this);
    }

    /**
     * This method is used by children controllers to get the context.
     *
     * @return The main activity as context.
     */
    protected Context getContext() {
        return activity;
    }

    /**
     * This method is used by children controllers to get the calculator instance.
     *
     * @return Instance of Calculator class.
     */
    protected Calculator getCalculator(){
        return calc;
    }

    /**
     * Connects fields connected with layout on BMI calculator page.
     *
     * @param view from the calculator page
     */
    protected void initBmiCalculatorPage(View view){
        bmiController.initBmiCalculatorPage(view);
    }
    /**
     * Connects fields connected with layout on Waist to height page.
     *
     * @param view from the Waist to height page
     */
    protected void initWaistToHeightPage(View view){
        wthController.initWaistToHeightPage(view);
    }

    /**
     * Connects fields connected with layout on Fat percentage page.
     *
     * @param view from the Fat percentage page
     */
    protected void initFatPercentagePage(View view){
        fpController.initFatPercentagePage(view);
    }
    /**
     * Connects fields connected with layout on Energy expenditure page.
     *
     * @param view from the Energy expenditure page
     */
    protected void initEnergyExpenditiurePage(View view){
        eeController.initEnergyExpenditiurePage(view);
    }

    /**
     * Get Double value from EditText, set "0." or "0," if the string is "." or ",", and set a cursor position in the end of string.
     *
     * @param editText The input EditText
     * @return The double value from the EditText.
     */
    protected double getEditTextValue(EditText editText){
        // A lone "." or "," would make parseDouble throw. Prefixing a zero gives "0." or "0,",
        // which parse to 0.0 and keep the separator the user just typed.
        if(editText.getText().toString().equals(".")) {
            editText.setText("0.");
        } else if (editText.getText().toString().equals(",")) {
            editText.setText("0,");
        }
        // setText resets the cursor, so it is moved to the end to let typing continue after the
        // text.
        editText.setSelection(editText.getText().length());
        // Blank text counts as 0. A comma is read as a decimal point, so "1,5" gives 1.5. Any
        // other text that is not a number makes parseDouble throw NumberFormatException.
        return !editText.getText().toString().isEmpty() ? Double.parseDouble(editText.getText().toString().replace(',', '.')) : 0;
    }

    /**
     * Change the text color.
     *
     * @param textView The input TextView.
     * @param color The color value.
     */
    protected void changeTextColor(TextView textView, int color){
        textView.setTextColor(color);
    }

    /**
     * Switch the view of EditText, depending on the spinner item position.
     *
     * @param field1 The first field which will become small because of two values.
     * @param field2 The second field which will stand in a layout for some time.
     * @param position The position of spinner item.
     */
    protected void switchTwoUnitsLength(EditText field1, EditText field2, int position){
        // In feet mode, field1 gets zero width and weight 1 so it shares the row with field2,
        // which becomes visible. Both branches refill field1 from height.
        if(position == Calculator.FT) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            params.setMargins(0, 0, 10, 0);
            field1.setLayoutParams(params);
            field1.setText(height);
            field1.setHint("FT");
            field2.setVisibility(View.VISIBLE);
        } else {
            // Otherwise field1 takes the full width and field2 is hidden. INVISIBLE still keeps
            // its space. field2 is then refilled from secHeight.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 2.0f;
            params.setMargins(0, 0, 0, 0);
            field1.setLayoutParams(params);
            field1.setText(height);
            field1.setHint(R.string.placeholder);
            field2.setVisibility(View.INVISIBLE);
            field2.setText(secHeight);
        }
    }

    /**
     * Switch the view of EditText, depending on the spinner item position.
     *
     * @param field1 The first field which will become small because of two values.
     * @param field2 The second field which will stand in a layout for some time.
     * @param position The position of spinner item.
     */
    protected void switchTwoUnitsMass(EditText field1, EditText field2, int position){
        // In stone mode, field1 gets zero width and weight 1 so it shares the row with field2,
        // which becomes visible. Both branches refill field1 from weight.
        if(position == Calculator.ST) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            params.setMargins(0, 0, 10, 0);
            field1.setLayoutParams(params);
            field1.setText(weight);
            field1.setHint("ST");
            field2.setVisibility(View.VISIBLE);
        } else {
            // Otherwise field1 takes the full width and field2 is hidden but keeps its space.
            // field2 is then refilled from secWeight.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 2.0f;
            params.setMargins(0, 0, 0, 0);
            field1.setLayoutParams(params);
            field1.setText(weight);
            field1.setHint(R.string.placeholder);
            field2.setVisibility(View.INVISIBLE);
            field2.setText(secWeight);
        }
    }

    /**
     * Synchronize units and values.
     */
    protected void synchronizeAll(){
        // Pushes the shared values and unit positions out to every page. Fields on pages not yet
        // set up are skipped by the helpers. synchronizeSex still calls into fpController
        // directly.
        synchronizeAge();
        synchronizeSex();
        synchronizeHeight();
        synchronizeWeight();
        synchronizeWaist();
        synchronizeNeck();
        synchronizeHip();
        synchronizeHeightSpinners();
        synchronizeWeightSpinners();
        synchronizeWaistSpinners();
        synchronizeNeckSpinners();
        synchronizeHipSpinners();
    }

    /**
     * Sets this controller's own age field first, then each child page's age field, all from the
     * one shared value.
     */
    protected void synchronizeAge(){
        synchronizeEditText(ageEditText, age);
        synchronizeEditText(wthController.ageWaistEditText, age);
        synchronizeEditText(fpController.ageFatEditText, age);
        synchronizeEditText(eeController.ageEnergyEditText, age);
    }

    protected void synchronizeSex(){
        synchronizeRadioButtons(bmiController.bmiIsMale, bmiController.bmiIsFemale, isMale);
        synchronizeRadioButtons(wthController.waistIsMale, wthController.waistIsFemale, isMale);
        synchronizeRadioButtons(fpController.fatIsMale, fpController.fatIsFemale, isMale);
        synchronizeRadioButtons(eeController.energyIsMale, eeController.energyIsFemale, isMale);
        // The fat info text follows the gender even on pages not currently shown.
        if(isMale) fpController.setMaleFatInfo();
        else fpController.setFemaleFatInfo();
    }

    protected void synchronizeHeightSpinners(){
        synchronizeSpinner(bmiController.heightSpinner, heightUnit);
        synchronizeSpinner(wthController.heightWaistSpinner, heightUnit);
        synchronizeSpinner(fpController.heightFatSpinner, heightUnit);
        synchronizeSpinner(eeController.heightEnergySpinner, heightUnit);
    }

    protected void synchronizeWeightSpinners(){
        synchronizeSpinner(bmiController.weightSpinner, weightUnit);
        synchronizeSpinner(eeController.weightEnergySpinner, weightUnit);
    }

    protected void synchronizeWaistSpinners(){
        synchronizeSpinner(wthController.waistSpinner, waistUnit);
        synchronizeSpinner(fpController.waistFatSpinner, waistUnit);
    }

    protected void synchronizeNeckSpinners(){
        synchronizeSpinner(fpController.neckSpinner, neckUnit);
    }

    protected void synchronizeHipSpinners(){
        synchronizeSpinner(fpController.hipSpinner, hipUnit);
    }

    protected void synchronizeHeight(){
        synchronizeEditText(heightEditText, height);
        synchronizeEditText(wthController.heightWaistEditText, height);
        synchronizeEditText(fpController.heightFatEditText, height);
        synchronizeEditText(eeController.heightEnergyEditText, height);
        // The second height field is kept in step too, so feet-and-inches input matches across
        // pages.
        synchronizeEditText(secHeightEditText, secHeight);
        synchronizeEditText(wthController.secHeightWaistEditText, secHeight);
        synchronizeEditText(fpController.secHeightFatEditText, secHeight);
        synchronizeEditText(eeController.secHeightEnergyEditText, secHeight);
    }

    protected void synchronizeWeight(){
        synchronizeEditText(weightEditText, weight);
        synchronizeEditText(eeController.weightEnergyEditText, weight);
        synchronizeEditText(secWeightEditText, secWeight);
        synchronizeEditText(eeController.secWeightEnergyEditText, secWeight);
    }

    protected void synchronizeWaist(){
        synchronizeEditText(waistEditText, waist);
        synchronizeEditText(fpController.waistFatEditText, waist);
    }

    protected void synchronizeHip(){
        synchronizeEditText(fpController.hipEditText, hip);
    }

    protected void synchronizeNeck(){
        synchronizeEditText(fpController.neckEditText, neck);
    }

    /**
     * Synchronize spinner values.
     *
     * @param spinner The Spinner which will be synchronized.
     * @param pos The current item position in the Spinner.
     */
    private void synchronizeSpinner(Spinner spinner, int pos){
        // A null spinner, such as one on a page not yet set up, is skipped. The selection is only
        // set when it differs from the stored position.
        if(spinner != null && spinner.getSelectedItemPosition() != pos){
            spinner.setSelection(pos);
        }
    }

    /**
     * Synchronize EditText values.
     *
     * @param editText The EditText which will be synchronized.
     * @param value The value which will be set in EditText.
     */
    private void synchronizeEditText(EditText editText, String value){
        // Text is only rewritten when it differs, so a field that already matches keeps its cursor
        // and does not fire its text listeners again. A null field, such as one on a page not yet
        // set up, is skipped. A null value leaves the field as it is.
        if(editText != null && value != null && !value.equals(editText.getText().toString())){
            editText.setText(value, TextView.BufferType.EDITABLE);
        }
    }

    /**
     * Synchronize RadioButtons.
     *
     * @param radio1 The one radioButton.
     * @param radio2 Another radioButton.
     * @param state Shows if radioButtons are on or off.
     */
    private void synchronizeRadioButtons(RadioButton radio1, RadioButton radio2, boolean state){
        // Only one button of the pair is set checked. Nothing here unchecks the other one.
        if(radio1 != null && radio2 != null) {
            if (state) radio1.setChecked(true);
            else radio2.setChecked(true);
        }
    }

    /**
     * Update the view on the main layout after user clicks the gender radio button.
     *
     * @param view The view from the main layout which was clicked.
     */
    public void onChangeGenderClicked(View view) {
        // The clicked view must be a RadioButton, or this cast throws. isMale only changes when
        // the button ends up checked, but the clicked page's update still runs either way.
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.bmi_female:
                if (checked)
                    isMale = false;
                bmiController.updateBmiIndicators();
                bmiController.updateIdealWeight();
                break;
            case R.id.bmi_male:
                if (checked)
                    isMale = true;
                bmiController.updateBmiIndicators();
                bmiController.updateIdealWeight();
                break;
            case R.id.waist_female:
                if (checked)
                    isMale = false;
                wthController.updateWaistIndicators();
                break;
            case R.id.waist_male:
                if (checked)
                    isMale = true;
                wthController.updateWaistIndicators();
                break;
            case R.id.fat_female:
                if (checked)
                    isMale = false;
                fpController.updateBodyFatPercentage();
                fpController.updateFatIndicators();
                break;
            case R.id.fat_male:
                if (checked)
                    isMale = true;
                fpController.updateBodyFatPercentage();
                fpController.updateFatIndicators();
                break;
            case R.id.energy_female:
                if (checked)
                    isMale = false;
                eeController.updateEnergyExpenditure();
                break;
            case R.id.energy_male:
                if (checked)
                    isMale = true;
                eeController.updateEnergyExpenditure();
                break;
        }
        // This uses the gender after the switch, whichever page was clicked.
        // wthController.waistInfo must already be set when this runs.
        if(isMale) {
            wthController.waistInfo.setText(R.string.navel);
            fpController.setMaleFatInfo();
        }
        else {
            wthController.waistInfo.setText(R.string.narrowest);
            fpController.setFemaleFatInfo();
        }
        // Carries the new gender to the radio buttons on every other page.
        synchronizeSex();
    }

    /**
     * Getting saved settings from SharedPreferences.
     */
    public void getSavedValues() {
        // This is where sharedpreferences is assigned. saveValues relies on it, so getSavedValues
        // has to run before any save.
        sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        age = getStringFromSharedPreferences(AGE, sharedpreferences);
        height = getStringFromSharedPreferences(HEIGHT, sharedpreferences);
        secHeight = getStringFromSharedPreferences(SEC_HEIGHT, sharedpreferences);
        weight = getStringFromSharedPreferences(WEIGHT, sharedpreferences);
        secWeight = getStringFromSharedPreferences(SEC_WEIGHT, sharedpreferences);
        waist = getStringFromSharedPreferences(WAIST, sharedpreferences);
        hip = getStringFromSharedPreferences(HIP, sharedpreferences);
        neck = getStringFromSharedPreferences(NECK, sharedpreferences);
        heightUnit = getIntFromSharedPreferences(HEIGHT_UNIT, sharedpreferences);
        weightUnit = getIntFromSharedPreferences(WEIGHT_UNIT, sharedpreferences);
        waistUnit = getIntFromSharedPreferences(WAIST_UNIT, sharedpreferences);
        neckUnit = getIntFromSharedPreferences(NECK_UNIT, sharedpreferences);
        hipUnit = getIntFromSharedPreferences(HIP_UNIT, sharedpreferences);
        // With no saved gender, isMale is false.
        isMale = sharedpreferences.getBoolean(GENDER, false);
    }

    /**
     * Saving settings in SharedPreferences.
     */
    public void saveValues() {
        // Every shared value and unit is written in one edit, so they are stored together.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(AGE, age);
        editor.putString(HEIGHT, height);
        editor.putString(SEC_HEIGHT, secHeight);
        editor.putString(WEIGHT, weight);
        editor.putString(SEC_WEIGHT, secWeight);
        editor.putString(WAIST, waist);
        editor.putString(HIP, hip);
        editor.putString(NECK, neck);
        editor.putInt(HEIGHT_UNIT, heightUnit);
        editor.putInt(WEIGHT_UNIT, weightUnit);
        editor.putInt(NECK_UNIT, neckUnit);
        editor.putInt(WAIST_UNIT, waistUnit);
        editor.putInt(HIP_UNIT, hipUnit);
        editor.putBoolean(GENDER, isMale);
        // commit writes to storage synchronously before returning.
        editor.commit();
    }

    /**
     * Getting string value from SharedPreferences.
     *
     * @param key The key for which the value will be get.
     * @param sharedpreferences The SharedPreferences handler.
     * @return Value related with the proper key.
     */
    private String getStringFromSharedPreferences(String key, SharedPreferences sharedpreferences){
        // An absent key gives "" rather than null.
        return sharedpreferences.contains(key) ? sharedpreferences.getString(key, "") : "";
    }

    /**
     * Getting integer value from SharedPreferences.
     *
     * @param key The key for which the value will be get.
     * @param sharedpreferences The SharedPreferences handler.
     * @return Value related with the proper key.
     */
    private int getIntFromSharedPreferences(String key, SharedPreferences sharedpreferences){
        // An absent key gives 0, which selects the first spinner item.
        return sharedpreferences.contains(key) ? sharedpreferences.getInt(key, 0) : 0;
    }
}
