/*
 * Builds an AlertDialog around a single EditText whose input type follows the chosen InputType.
 * Callers add buttons, call show, and read the entered text through getText or getEditText. show
 * also toggles the soft keyboard.
 */
package yoga.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class TextInputDialog {

  private Context context;
  private AlertDialog.Builder builder;
  private final EditText editText;

  public enum InputType {
    TEXT, EMAIL
  }

  public TextInputDialog(Context context, String title, String text, InputType inputType) {
    this.context = context;
    builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    editText = new EditText(context);
    // TEXT gives a plain text field and EMAIL an email-address field; any other value, which here
    // can only be null, gives a password field.
    if (inputType == InputType.TEXT) {
      editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
    } else if (inputType == InputType.EMAIL) {
      editText.setInputType(android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
              | android.text.InputType.TYPE_CLASS_TEXT);
    } else {
      editText.setInputType(android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
              | android.text.InputType.TYPE_CLASS_TEXT);
    }
    editText.setText(text);
    builder.setView(editText);
  }

  public TextInputDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
    builder.setPositiveButton(text, listener);
    return this;
  }

  public TextInputDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
    builder.setNegativeButton(text, listener);
    return this;
  }

  public EditText getEditText() {
    return editText;
  }

  public String getText() {
    // Reads the field at call time, so it returns whatever has been typed so far.
    return editText.getText().toString();
  }

  public void show() {
    builder.show();
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Not forced, so the keyboard closes with the dialog.
    imm.toggleSoftInput(0, 0);
  }
}
