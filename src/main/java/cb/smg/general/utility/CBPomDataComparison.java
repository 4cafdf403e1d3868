package cb.smg.general.utility;

import cb.smg.pom.POMData;
import cb.smg.pom.POMDataPool;

import java.lang.reflect.Field;

public class CBPomDataComparison {
	/**
	 * Lists the fields whose string forms differ between two objects of the same class. Each one
	 * becomes a row under 5933 with the field name, old value and new value.
	 */
	public static CBBag compare(POMData oldData, POMData newData )
		throws CBException {

		if (!oldData.getClass().getName().equals(newData.getClass().getName()))
			throw new CBException(CBSMGExceptions.DIFFERENT_POM_TYPE_COMPARISON_ERROR, null);

		CBBag returnBag = CBBagFactory.createBag();//sonuc bag'i burada tutulur.!!!!

		Field[] fields;

		fields = POMDataPool.getPOMDataFieldInfo(oldData);

		for (int i = 0, j = 0; i < fields.length; i++) {
			Field field = fields[i]; //hangi Field degerine bakilacagi belirlenir.
			String fieldName = field.getName();
			// The identity and timestamp fields are skipped because they differ between copies of
			// the same record.
			if (fieldName.equals("oid") || fieldName.equals("lastUpdated"))
				continue;

			try {
				Object sourceValue = field.get(oldData);//Veri karsilastirmasinda kullanilacak eski veri
				Object destinationValue = field.get(newData);//Veri karsilastirmasinda kullanilacak yeni veri

				//Null degerler icin veri tipinin sorunsuz karsilastirmasi icin bosluk (empty) ifade sebebiyle konuluyor.
				if (sourceValue == null)
					sourceValue = "";
				if (destinationValue == null)
					destinationValue = "";

				// Values are compared by toString, so a null and an empty string count as equal. j
				// counts only differing fields, so the rows run densely from 0.
				if (!sourceValue.toString().equals(destinationValue.toString())) {
					returnBag.put(5933, j, 101, fieldName).put(5933, j, 6838,
							sourceValue.toString()).put(5933, j, 6845,
							destinationValue.toString());
					j++;
				} //end if
			} catch (Exception e) {
			}
		} //end for

		return returnBag;
	}

}
