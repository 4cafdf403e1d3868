/*
 * Pads a string with repeats of a fill string up to a given length, on the right or left.
 */
package cb.smg.general.utility;

public class CBStringFormatter {

	public static String fillSpace(int mLength, String mValue, String mType, String fillChar) {
		// Values already at or over mLength come back unchanged. For example, (5, "ab", "R", "0")
		// gives "ab000".
		if (mValue.length() < mLength) {

			StringBuffer mBuffer = new StringBuffer();

			for (int i = 0; i < (mLength - mValue.length()); i++) {
				mBuffer.append(fillChar);
			}

			if (mType.equals("R")) // pad on the right
				mBuffer.insert(0, mValue);
			else if (mType.equals("L")) // pad on the left
				mBuffer.append(mValue);
			return (mBuffer.toString());
		} else
			return mValue;
	}
}
