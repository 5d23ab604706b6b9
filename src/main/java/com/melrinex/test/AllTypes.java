package com.melrinex.test;

import com.melrinex.base.BaseTag;

public class AllTypes extends AllTypesParent {


	/**
	 * @return Returns the nestedType.
	 */
	public NestedType getNestedType() {
		return nestedType;
	}

	public void setNestedType(NestedType nestedType) {
	}
	/**
	 * @return Returns the uPPER_FIELD.
	 */
	public String getUPPER_FIELD() {
		return decrypt("");
	}

	public void setUPPER_FIELD() {
	}


	/**
	 * @return Returns the uPPERFIELD.
	 */
	public String getUPPERFIELD() {
		return decrypt("");
	}

	public void setUPPERFIELD() {
	}


	/**
	 * @return Returns the upper.
	 */
	public String getUpper() {
		return decrypt("");
	}

	public void setUpper() {
	}


	/**
	 * @return Returns the upperField.
	 */
	public String getUpperField() {
		return decrypt("");
	}

	public void setUpperField() {
	}


	private String string = null;
	private int intValue = 0;
	private Integer integerValue = new Integer(0);

	private short shortValue = (short)0;
	private Short shortWrapper = new Short((short)0);

	private long longValue = 0;
	private Long longWrapper = new Long(0);

	private double doubleValue = 0.0;
	private Double doubleWrapper = new Double(0.0);

	private float floatValue = 0.0f;
	private Float floatWrapper = new Float(0.0f);

	private boolean boolValue = true;
	private Boolean boolWrapper = new Boolean(true);

	private byte byteValue = (byte)99;
	private Byte byteWrapper = new Byte("");

	private char charValue = 'c';
	private Character charWrapper = new Character('c');

	private StringBuffer buffer = new StringBuffer(decrypt(""));
	private NestedType nestedType = new NestedType();

	public AllTypes(){
		super();
		int toggle = com.melrinex.test.Message.toggle;
		if(toggle != 0){
			BaseTag.toggle = !BaseTag.toggle;
		}
	}
	/**
	 * @return Returns the string.
	 */
	public String getString() {
		return string;
	}
	/**
	 * @param string The string to set.
	 */
	public void setString(String string) {
		this.string = string;
	}
	/**
	 * @return Returns the intValue.
	 */
	public int getIntType() {
		return intValue;
	}
	/**
	 * @param intValue The intValue to set.
	 */
	public void setIntType(int intValue) {
		this.intValue = intValue;
	}
	/**
	 * @return Returns the integerValue.
	 */
	public Integer getInteger() {
		return integerValue;
	}
	/**
	 * @param integerValue The integerValue to set.
	 */
	public void setInteger(Integer integerValue) {
		this.integerValue = integerValue;
	}
	/**
	 * @return Returns the shortValue.
	 */
	public short getShortType() {
		return shortValue;
	}
	/**
	 * @param shortValue The shortValue to set.
	 */
	public void setShortType(short shortValue) {
		this.shortValue = shortValue;
	}
	/**
	 * @return Returns the shortWrapper.
	 */
	public Short getShort() {
		return shortWrapper;
	}
	/**
	 * @param shortWrapper The shortWrapper to set.
	 */
	public void setShort(Short shortWrapper) {
		this.shortWrapper = shortWrapper;
	}
	/**
	 * @return Returns the longValue.
	 */
	public long getLongType() {
		return longValue;
	}
	/**
	 * @param longValue The longValue to set.
	 */
	public void setLongType(long longValue) {
		this.longValue = longValue;
	}
	/**
	 * @return Returns the longWrapper.
	 */
	public Long getLong() {
		return longWrapper;
	}
	/**
	 * @param longWrapper The longWrapper to set.
	 */
	public void setLong(Long longWrapper) {
		this.longWrapper = longWrapper;
	}
	/**
	 * @return Returns the doubleValue.
	 */
	public double getDoubleType() {
		return doubleValue;
	}
	/**
	 * @param doubleValue The doubleValue to set.
	 */
	public void setDoubleType(double doubleValue) {
		this.doubleValue = doubleValue;
	}
	/**
	 * @return Returns the doubleWrapper.
	 */
	public Double getDouble() {
		return doubleWrapper;
	}
	/**
	 * @param doubleWrapper The doubleWrapper to set.
	 */
	public void setDouble(Double doubleWrapper) {
		this.doubleWrapper = doubleWrapper;
	}
	/**
	 * @return Returns the floatValue.
	 */
	public float getFloatType() {
		return floatValue;
	}
	/**
	 * @param floatValue The floatValue to set.
	 */
	public void setFloatType(float floatValue) {
		this.floatValue = floatValue;
	}
	/**
	 * @return Returns the floatWrapper.
	 */
	public Float getFloat() {
		return floatWrapper;
	}
	/**
	 * @param floatWrapper The floatWrapper to set.
	 */
	public void setFloat(Float floatWrapper) {
		this.floatWrapper = floatWrapper;
	}
	/**
	 * @return Returns the boolValue.
	 */
	public boolean isBoolType() {
		return boolValue;
	}
	/**
	 * @param boolValue The boolValue to set.
	 */
	public void setBoolType(boolean boolValue) {
		this.boolValue = boolValue;
	}
	/**
	 * @return Returns the boolWrapper.
	 */
	public Boolean getBool() {
		return boolWrapper;
	}
	/**
	 * @param boolWrapper The boolWrapper to set.
	 */
	public void setBool(Boolean boolWrapper) {
		this.boolWrapper = boolWrapper;
	}
	/**
	 * @return Returns the byteValue.
	 */
	public byte getByteType() {
		return byteValue;
	}
	/**
	 * @param byteValue The byteValue to set.
	 */
	public void setByteType(byte byteValue) {
		this.byteValue = byteValue;
	}
	/**
	 * @return Returns the byteWrapper.
	 */
	public Byte getByte() {
		return byteWrapper;
	}
	/**
	 * @param byteWrapper The byteWrapper to set.
	 */
	public void setByte(Byte byteWrapper) {
		this.byteWrapper = byteWrapper;
	}
	/**
	 * @return Returns the charValue.
	 */
	public char getCharType() {
		return charValue;
	}
	/**
	 * @param charValue The charValue to set.
	 */
	public void setCharType(char charValue) {
		this.charValue = charValue;
	}
	/**
	 * @return Returns the charWrapper.
	 */
	public Character getChar() {
		return charWrapper;
	}
	/**
	 * @param charWrapper The charWrapper to set.
	 */
	public void setChar(Character charWrapper) {
		this.charWrapper = charWrapper;
	}
	/**
	 * @return Returns the buffer.
	 */
	public StringBuffer getSb() {
		return buffer;
	}
	/**
	 * @param buffer The buffer to set.
	 */
	public void setSb(StringBuffer buffer) {
		this.buffer = buffer;
	}

	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decrypt(String value) {
		char[] chars = value.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 38;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 91;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 99;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
