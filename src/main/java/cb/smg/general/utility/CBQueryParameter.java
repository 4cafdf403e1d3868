package cb.smg.general.utility;

/**
 * This class contains parameter informaiton provided in .qry file
 */
public class CBQueryParameter{
		private String parameterName;
		private int parameterType;
		private int parameterOrder;
		/**
		 * Object values are kept here; long and double values live in their own fields, which are
		 * 0 until set.
		 */
		private Object value;
		private long longValue=0;
		private double doubleValue=0;
		/**
		 * Chain link. CBQueryInfo keeps the chain ordered by parameterOrder.
		 */
		private CBQueryParameter nextParameter=null;
		private boolean array = false;
		private boolean ignored;
		private boolean dynamic;
		private boolean numericLike=false;
		private boolean nullValue=false;
		/**
		 * nullSet records that setNull was called at all, and nullValue holds what it was given.
		 * An explicit non-null (true, false) can thus be told apart from an untouched parameter
		 * (false, false).
		 */
		private boolean nullSet=false;
		private boolean numericLikeValueSet=false;//change for null values in numericlike types 
		private boolean inParameter=false;
		private boolean valueSet=false;
		
		
		/**
		 * Method getLongValue.
		 * @return long
		 */
		public long getLongValue() {
			return longValue;
		}
		/**
		 * Sets the inParameter.
		 * @param inParameter The inParameter to set
		 */
		public void setInParameter(boolean inParameter) {
			this.inParameter = inParameter;
		}
		/**
		 * Sets the isNumericLike.
		 * @param isNumericLike The isNumericLike to set
		 */
		public void setNumericLike(boolean isNumericLike) {
			this.numericLike = isNumericLike;
		}
		/**
		 * Sets the parameterName.
		 * @param parameterName The parameterName to set
		 */
		public void setParameterName(String parameterName) {
			this.parameterName = parameterName;
		}
		/**
		 * Method getDoubleValue.
		 * @return double
		 */
		public double getDoubleValue() {
			return doubleValue;
		}
		/**
		 * Sets the ignored.
		 * @param ignored The ignored to set
		 */
		public void setIgnored(boolean ignored) {
			this.ignored = ignored;
		}
		/**
		 * Sets the parameterOrder.
		 * @param parameterOrder The parameterOrder to set
		 */
		public void setParameterOrder(int parameterOrder) {
			// Decides the position when added to a CBQueryInfo; changing it later does not reorder
			// the chain.
			this.parameterOrder = parameterOrder;
		}
		/**
		 * Sets the numericLikeValueSet.
		 * @param numericLikeValueSet The numericLikeValueSet to set
		 */
		public void setNumericLikeValueSet(boolean numericLikeValueSet) {
			this.numericLikeValueSet = numericLikeValueSet;
		}
		/**
		 * Method isDynamic.
		 * @return boolean
		 */
		public boolean isDynamic() {
			return dynamic;
		}
		/**
		 * Method getNextParameter.
		 * @return CBQueryParameter
		 */
		public CBQueryParameter getNextParameter() {
			return nextParameter;
		}
		/**
		 * Returns the numericLikeValueSet.
		 * @return boolean
		 */
		public boolean isNumericLikeValueSet() {
			return numericLikeValueSet;
		}
		/**
		 * Sets the longValue.
		 * @param longValue The longValue to set
		 */
		public void setLongValue(long longValue) {
			// Leaves valueSet unchanged; callers set that flag themselves.
			this.longValue = longValue;
		}
		/**
		 * Sets the valueSet.
		 * @param valueSet The valueSet to set
		 */
		public void setValueSet(boolean valueSet) {
			this.valueSet = valueSet;
		}
		/**
		 * Sets the doubleValue.
		 * @param doubleValue The doubleValue to set
		 */
		public void setDoubleValue(double doubleValue) {
			this.doubleValue = doubleValue;
		}
		/**
		 * Method setNull.
		 * @param b
		 */
		public void setNull(boolean b) {
			// nullSet is set even when b is false, and nothing here resets it.
			nullSet=true;
			nullValue=b;			
		}
		/**
		 * Method getParameterName.
		 * @return String
		 */
		public String getParameterName() {
			return parameterName;
		}
		/**
		 * Method isIgnored.
		 * @return boolean
		 */
		public boolean isIgnored() {
			return ignored;
		}
		/**
		 * Method isNullValue.
		 * @return boolean
		 */
		public boolean isNullValue() {
			return nullValue;
		}
		/**
		 * Method getParameterType.
		 * @return int
		 */
		public int getParameterType() {
			return parameterType;
		}
		/**
		 * Sets the nextParameter.
		 * @param nextParameter The nextParameter to set
		 */
		public void setNextParameter(CBQueryParameter nextParameter) {
			// Overwrites the link, so parameters that followed this one are no longer reached
			// through it.
			this.nextParameter = nextParameter;
		}
		/**
		 * Method setArray.
		 * @param newArray
		 */
		public void setArray(boolean newArray) {
			array = newArray;
		}
		/**
		 * Returns the isNumericLike.
		 * @return boolean
		 */
		public boolean isNumericLike() {
			return numericLike;
		}
		/**
		 * Returns the inParameter.
		 * @return boolean
		 */
		public boolean isInParameter() {
			return inParameter;
		}
		/**
		 * Method getValue.
		 * @return Object
		 */
		public Object getValue() {
			return value;
		}
		/**
		 * Method isNullSet.
		 * @return boolean
		 */
		public boolean isNullSet() {
			return nullSet;
		}
		/**
		 * Sets the parameterType.
		 * @param parameterType The parameterType to set
		 */
		public void setParameterType(int parameterType) {
			this.parameterType = parameterType;
		}
		/**
		 * Returns the parameterOrder.
		 * @return int
		 */
		public int getParameterOrder() {
			return parameterOrder;
		}
		/**
		 * Method isArray.
		 * @return boolean
		 */
		public boolean isArray() {
			return array;
		}
		/**
		 * Method isValueSet.
		 * @return boolean
		 */
		public boolean isValueSet() {
			return valueSet;
		}
		/**
		 * Sets the dynamic.
		 * @param dynamic The dynamic to set
		 */
		public void setDynamic(boolean dynamic) {
			this.dynamic = dynamic;
		}
		/**
		 * Sets the value.
		 * @param value The Object to set
		 */
		public void setValue(Object value) {
			// Leaves valueSet and the null flags unchanged.
			this.value = value;
		}
		
	}
