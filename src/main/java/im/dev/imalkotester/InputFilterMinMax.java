package im.dev.imalkotester;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit when the whole resulting text is empty or a whole number within [min, max].
 */
public class InputFilterMinMax implements InputFilter {

	private int min, max;

	public InputFilterMinMax(String min, String max) {
		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Judge the text as it would read after the edit: "80" with "0" appended is checked as
		// "800", not as "0".
		String result = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		// Empty passes so the field can be cleared; callers must handle an empty value themselves.
		if (result.length() == 0) {
			return null;
		}
		try {
			int input = Integer.parseInt(result);
			if (input >= min && input <= max) {
				return null;
			}
		} catch (NumberFormatException e) {
		}
		// keep the replaced part of the old text: the edit is undone
		return dest.subSequence(dstart, dend);
	}
}
