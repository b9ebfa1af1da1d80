package JalveZo;

import java.util.Locale;

import javax.swing.AbstractSpinnerModel;

/**
 * The model of DOOCSDial: the displayed number as text. The next and previous values add or
 * subtract the step of the selected digit, with precision decimals when the text has a point
 * (komma), else as a whole number.
 */
public class DOOCSDialNumberModel extends AbstractSpinnerModel {
  private String value = "0";
  private int precision = 0;
  private boolean komma = false;
  private double stepSize = 1;

  public void setPrecision(int precision) {
    this.precision = precision;
  }

  public void setKomma(boolean komma) {
    this.komma = komma;
  }

  public void setStepSize(double stepSize) {
    this.stepSize = stepSize;
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public void setValue(Object v) {
    if (v == null || v.toString().equals(value))
      return;
    value = v.toString();
    fireStateChanged();
  }

  private String step(double sign) {
    double v;
    try {
      v = Double.parseDouble(value) + sign * stepSize;
    } catch (NumberFormatException e) {
      return value;
    }
    if (komma)
      return String.format(Locale.ENGLISH, "%." + precision + "f", v);
    return Long.toString(Math.round(v));
  }

  @Override
  public Object getNextValue() {
    return step(1);
  }

  @Override
  public Object getPreviousValue() {
    return step(-1);
  }
}
